package kd.fi.gl.voucher.validate;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.math.NumberUtils;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.util.GLApp;

/**
 * What the vouchers of one validation share: accounts, assist values and their names, the org
 * switches, the stored entry rows and their reconciliation statuses, each read once.
 */
public class VoucherContext {
    /** The columns of a stored entry row, by the positions VoucherRowWrapper and ReciEntryValidator read. */
    static final String ROW_SELECT = "id, entries.id, bizdate, entries.eperiod, entries.maincfitem, entries.maincfamount,"
            + " entries.suppcfitem, entries.account, entries.suppcfamount, entries.seq, entries.creditlocal, entries.creditori,"
            + " entries.debitlocal, entries.debitori, entries.maincfassgrp, entries.entrydc, entries.quantity, entries.measureunit,"
            + " org, booktype, entries.businessnum, entries.expiredate, period, billno, entries.assgrp, entries.eorg,"
            + " entries.currency, entries.edescription";

    private final Map<Long, AccountWrapper> accounts = lazy(id -> new AccountWrapper(BusinessDataServiceHelper.loadSingle(id, "bd_accountview")));
    private final Map<Long, String> flexIdValueCache = lazy(id -> field("gl_assist", id, "value"));
    private final Map<Long, Boolean> offSheetAccountValidateConfig = lazy(org -> config(org, "offsheetaccount"));
    private final Map<Long, Boolean> oriAmountValidateConfig = lazy(org -> config(org, "oriamount"));
    private final Map<String, String> assistValueNames = lazy(key -> field(key.split(",")[0], NumberUtils.toLong(key.split(",")[1]), "name"));
    private final Map<Long, String> reciStatus = new HashMap<>();
    private final Map<Long, Map<Long, VoucherRowWrapper>> storedRows = new HashMap<>();
    private final FlexValueValidateService flexValueValidateService = new FlexValueValidateService();

    /** A map that loads a missing value on get. */
    @SuppressWarnings({"unchecked", "serial"})
    private static <K, V> Map<K, V> lazy(Function<K, V> loader) {
        return new HashMap<K, V>() {
            @Override
            public V get(Object key) {
                return computeIfAbsent((K) key, loader);
            }
        };
    }

    private static String field(String entity, long id, String field) {
        DynamicObject row = QueryServiceHelper.queryOne(entity, field, new QFilter("id", "=", id).toArray());
        return row == null ? null : row.getString(field);
    }

    /** An org's validation switch (gl_validateconfig); off when the org has none. */
    private static Boolean config(long orgId, String field) {
        DynamicObject row = QueryServiceHelper.queryOne("gl_validateconfig", field, new QFilter("org", "=", orgId).toArray());
        return row != null && row.getBoolean(field);
    }

    public AccountWrapper getAccount(long accountId) {
        return accounts.get(accountId);
    }

    /** Assist group id to its values as JSON. */
    public Map<Long, String> getFlexIdValueCache() {
        return flexIdValueCache;
    }

    /** Org id to whether the totals are checked on vouchers with off-balance-sheet accounts. */
    public Map<Long, Boolean> getOffSheetAccountValidateConfigCache() {
        return offSheetAccountValidateConfig;
    }

    /** Org id to whether original amounts must balance. */
    public Map<Long, Boolean> getOriAmountValidateConfigCache() {
        return oriAmountValidateConfig;
    }

    /** "valueSource,valueId" to the value's name. */
    public Map<String, String> getAssistValueNameCache() {
        return assistValueNames;
    }

    /** Entry id to the reconciliation status of its stored rows read so far ("0": not written off). */
    public Map<Long, String> getReciStatusMapFromDb() {
        return reciStatus;
    }

    public FlexValueValidateService getFlexValueValidateService() {
        return flexValueValidateService;
    }

    /**
     * The stored rows of the voucher's entries by entry id (a row is found by the entry's id, so it
     * may belong to another voucher); reading them also reads their reconciliation statuses.
     */
    public Map<Long, VoucherRowWrapper> getStoredRows(VchExtDataEntityWrapper voucher) {
        return storedRows.computeIfAbsent(voucher.getVoucherId(), k -> {
            StringBuilder select = new StringBuilder(ROW_SELECT);
            voucher.getAccountTable().getCommonAssists().forEach(a -> select.append(", entries.").append(a.key).append(' ').append(a.key));
            QFilter ids = new QFilter("entries.id", "in", voucher.getVchDynWrapper().getDyn().getDynamicObjectCollection("entries")
                    .stream().map(e -> e.getLong("id")).collect(Collectors.toList()));
            Map<Long, VoucherRowWrapper> rows = new HashMap<>();
            for (Row row : QueryServiceHelper.queryDataSet(getClass().getName(), "gl_voucher", select.toString(), ids.toArray(), null)) {
                rows.put(row.getLong(1), new VoucherRowWrapper(row, this));
            }
            for (DynamicObject s : QueryServiceHelper.query("gl_acccurrent", "voucherentry, status",
                    new QFilter("voucherentry", "in", rows.keySet()).toArray())) {
                reciStatus.merge(s.getLong("voucherentry"), s.getString("status"), (a, b) -> "0".equals(a) ? b : a);
            }
            return rows;
        });
    }

    /** Checks of assist values; an empty result means no error. */
    public class FlexValueValidateService {
        public Optional<String> validateMustInput(FlexOwnerWrapper owner, VchEntryWrapper entry) {
            return validateMustInput(owner, flexIdValueCache.get(entry.getEntryDyn().getLong("assgrp")));
        }

        public Optional<String> validateMustInput(FlexOwnerWrapper owner, String json) {
            return owner.missingFlex(json).map(name -> String.format(ResManager.loadKDString("核算维度%s必须录入",
                    "VoucherContext_0", GLApp.instance.oppluginModule(), new Object[0]), name));
        }

        public Optional<String> validateAvailable(FlexOwnerWrapper owner, VchEntryWrapper entry, String field, boolean strict) {
            return validateAvailable(owner, flexIdValueCache.get(entry.getEntryDyn().getLong(field)), strict);
        }

        /**
         * The first value that is not a record of its assist type's value source; when strict, a
         * value of an assist the owner does not keep is not available either.
         */
        public Optional<String> validateAvailable(FlexOwnerWrapper owner, String json, boolean strict) {
            for (Map.Entry<String, Object> value : FlexOwnerWrapper.parse(json).entrySet()) {
                DynamicObject type = owner.getFlexType(value.getKey());
                if (type == null ? strict : !QueryServiceHelper.exists(type.getString("valuesource"),
                        new QFilter("id", "=", NumberUtils.toLong(String.valueOf(value.getValue()))).toArray())) {
                    return Optional.of(String.format(ResManager.loadKDString("核算维度%1$s的值%2$s不可用",
                            "VoucherContext_1", GLApp.instance.oppluginModule(), new Object[0]),
                            type == null ? value.getKey() : type.getString("name"), value.getValue()));
                }
            }
            return Optional.empty();
        }
    }
}
