package kd.fi.gl.reciprocal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.util.DimensionIsolatedAmountMap;
import kd.fi.gl.util.GLApp;

/**
 * Between an account's balances (gl_balance, by account master id) and its reciprocal
 * initialization records (gl_initacccurrent). Amounts on both sides are debit minus credit.
 */
public class TransBalToReciUtil {

    /**
     * Compares the account's opening balance in the period with its initialization records, in local
     * amounts per currency. Gives "" when they match, else the first currency that differs.
     */
    public String compareBalanceWithReciprocal(DynamicObject account, Long periodId, AccountBookInfo book) {
        long masterId = account.getLong("masterid");
        DimensionIsolatedAmountMap<Long> balance = sumByCurrency("gl_balance", "currency, beginlocal amount",
                bookFilter(book).and("period", "=", periodId).and("account", "=", masterId));
        DimensionIsolatedAmountMap<Long> init = sumByCurrency("gl_initacccurrent", "currency, amount",
                bookFilter(book).and("account.masterid", "=", masterId));
        return balance.differenceWith(init).map(d -> String.format(ResManager.loadKDString(
                "%1$s %2$s：币别%4$s的期初余额%3$s与往来初始化合计%5$s不一致。", "TransBalToReciUtil_0", GLApp.instance.oppluginModule(),
                new Object[0]), account.getString("number"), account.getString("name"),
                plain(d.getMiddle()), d.getLeft(), plain(d.getRight()))).orElse("");
    }

    private static DimensionIsolatedAmountMap<Long> sumByCurrency(String entity, String select, QFilter filter) {
        DimensionIsolatedAmountMap<Long> sums = new DimensionIsolatedAmountMap<>();
        for (DynamicObject row : QueryServiceHelper.query(entity, select, filter.toArray())) {
            if (row.getBigDecimal("amount").signum() != 0) {
                sums.accumulate(row.getLong("currency"), row.getBigDecimal("amount"));
            }
        }
        return sums;
    }

    private static String plain(BigDecimal amount) {
        return amount.stripTrailingZeros().toPlainString();
    }

    private static QFilter bookFilter(AccountBookInfo book) {
        return new QFilter("org", "=", book.getOrgId()).and("booktype", "=", book.getBookTypeId());
    }

    /**
     * Saves the account's non-zero opening balances of the period as initialization records, limited
     * to these assist groups (null: any) and currencies (null: any). Gives the errors, empty when it
     * saved: an account that is not reciprocal gets none.
     */
    public StringBuilder transBalanceToReciprocalAndSave(DynamicObject account, Set<Long> assgrpIds, long periodId, Long[] currencyIds,
                                                         AccountBookInfo book) {
        StringBuilder errors = new StringBuilder();
        if (!account.getBoolean("accheck")) {
            return errors.append(String.format(ResManager.loadKDString("%1$s %2$s：不是往来科目。",
                    "TransBalToReciUtil_1", GLApp.instance.oppluginModule(), new Object[0]),
                    account.getString("number"), account.getString("name")));
        }
        QFilter filter = bookFilter(book).and("period", "=", periodId).and("account", "=", account.getLong("masterid"));
        if (assgrpIds != null) {
            filter.and("assgrp", "in", assgrpIds);
        }
        if (currencyIds != null) {
            filter.and("currency", "in", currencyIds);
        }
        List<DynamicObject> records = new ArrayList<>();
        for (DynamicObject balance : QueryServiceHelper.query("gl_balance", "assgrp, currency, beginfor, beginlocal", filter.toArray())) {
            if (balance.getBigDecimal("beginfor").signum() != 0 || balance.getBigDecimal("beginlocal").signum() != 0) {
                DynamicObject record = BusinessDataServiceHelper.newDynamicObject("gl_initacccurrent");
                record.set("org", book.getOrgId());
                record.set("booktype", book.getBookTypeId());
                record.set("account", account);
                record.set("assgrp", balance.get("assgrp"));
                record.set("currency", balance.get("currency"));
                record.set("amountfor", balance.get("beginfor"));
                record.set("amount", balance.get("beginlocal"));
                records.add(record);
            }
        }
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
        return errors;
    }
}
