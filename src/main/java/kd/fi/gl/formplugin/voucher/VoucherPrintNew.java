/*
 * Rebuilds the entry rows of each voucher after the print engine has loaded its data. For every
 * voucher row it reloads the full voucher and, depending on the user's print setting, may merge
 * entries. It then replaces the "entries" collection with new rows that hold rounded amounts, a
 * fresh sequence, formatted assist-accounting text and the other entry fields the template asks
 * for. afterLoadData drives the whole flow and calls the private helpers in order. When the
 * template asks for "assgrp", cacheAssist fills ThreadCache tables keyed by org and booked date,
 * and it skips voucher ids already recorded in the same thread cache.
 */
package kd.fi.gl.formplugin.voucher;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintContext;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.field.BigIntegerField;
import kd.bos.print.core.data.field.CollectionField;
import kd.bos.print.core.data.field.DateTimeField;
import kd.bos.print.core.data.field.DecimalField;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.data.field.LongField;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import org.apache.commons.collections4.CollectionUtils;
import kd.fi.gl.util.CommonAssistUtil;
import kd.fi.gl.util.GLUtil;

/**
 * Print plugin hooked into the after-load event; only afterLoadData is overridden, and every other
 * method here serves it.
 */
public class VoucherPrintNew extends AbstractPrintPlugin {
    /**
     * User-setting key read in getPrintConfig for the current user; its stored value holds the
     * merge mode and the zero-row rule.
     */
    private static final String CONFIG_CUSTOM = "gl_voucher_customprintsetting";
    /**
     * Accepted sumfilter values: merge by account, by account plus assist group, or by account
     * plus main cash-flow item; sumDataByConfig treats any other value as no merging.
     */
    private static final String SUMBYACCT = "1";
    private static final String SUMBYACCTWITHASSGRP = "2";
    private static final String SUMBYACCTWTIHCF = "3";

    /*
        金额、序号和辅助核算字段单独处理，不在这里取值
     */
    private final static Set<String> excludeFields = new HashSet<String>() {
        {
            add("creditlocal");
            add("debitlocal");
            add("creditori");
            add("debitori");
            add("oriamount");
            add("seq");

            // Assist ids are stripped so putOtherFieldsValue cannot overwrite the formatted assgrp
            // text with a plain string form; afterLoadData checks for "assgrp" before this set is
            // removed.
            add("assgrp");
            add("assgrp.id");
            add("entries.id");
            add("entries.seq");
        }
    };

    /**
     * 缓存基础资料对应的名称和编码属性
     */
    private static final String FORMID_2_NAME_AND_NUMBER_PROP_CACHEKEY = "formId2nameAndNumberPropCacheKey";

    /**
     * 辅助核算的缓存根据id关联dynamicObject
     */
    private static final String VALUEID_2_DYN_CACHEKEY = "valueId2DynCacheKey";
    /**
     * 查询业务库辅助核算中的assgrpid的sql
     */
    private static final String ASSGRP_ID_SQL = "select a.forgid orgid,a.fbookeddate bookeddate,v.fassgrpid assgrpid from t_gl_voucher a inner join t_gl_voucherentry v on a.fid=v.fid where v.fassgrpid <> 0 and v.fid in (?";
    private static final Log log = LogFactory.getLog(VoucherPrintNew.class);
    @Override
    public void afterLoadData(AfterLoadDataEvent evt) {
        super.afterLoadData(evt);

        // 凭证数据集
        List<DataRowSet> voucherdataRowSets = evt.getDataRowSets();
        // With no voucher rows, the method returns before any setting, metadata or database
        // access.
        if (voucherdataRowSets == null || voucherdataRowSets.isEmpty()) {
            return;
        }

        // The print setting is read once per event and applied to every voucher in it.
        PrintConfig printConfig = getPrintConfig();
        // 所有的凭证的id
        List<Object> voucherIdList = voucherdataRowSets.stream().map(voucher -> voucher.getField("id").getValue())
                .collect(Collectors.toList());

        // Field names come from the template's first child data source; the list is mutable so the
        // removals below work on it.
        List<String> entryFields = getEntryFields(evt.getDataSource());
        // 本轮打印是否包含辅助核算,我们需要把entryFields里面辅助核算相关的去除
        boolean containAssgrp = checkContainAssgrp(entryFields);
        // This must run after checkContainAssgrp, because "assgrp" is one of the removed names.
        entryFields.removeAll(excludeFields);

        // Shared per-thread map of base-data form id to its display properties; cacheAssist passes
        // it to GLUtil and then reads the property names back from it.
        Map<String, String[]> formId2nameAndNumberProp = getCachedFormDisplayPropMap();

        // 第一层是orgId，第二层是bookedDate，第三层是基础资料formId,得到的是dyn的id和dyn的Map形式，值是dyn
        Table<Long, Date, Map<String, Map<Object, DynamicObject>>> valueId2Dyn = cacheAssistIfNecessary(containAssgrp,
                voucherIdList, formId2nameAndNumberProp);

        // Any requested field whose name starts with "comassist" makes buildVoucherId2DynMap
        // resolve common assist references.
        boolean containsCommonAssist = entryFields.stream().anyMatch(field -> field.startsWith("comassist"));

        // All vouchers are loaded in one batch and looked up by id inside the loop, instead of one
        // load per row.
        Map<Long, DynamicObject> voucherId2Dyn = buildVoucherId2DynMap(voucherIdList, containsCommonAssist);

        for (DataRowSet voucherData : voucherdataRowSets) {
            // 获取凭证id信息
            Field id = voucherData.getField("id");
            // The cast assumes the engine stores the id as a Long.
            long voucherId = (long) id.getValue();
            // 凭证id为0时直接返回
            if (voucherId == 0) {
                // A zero id ends the whole event, so this row and any rows after it keep the
                // entries the engine loaded.
                return;
            }

            DynamicObject vou = voucherId2Dyn.get(voucherId);

            // Booked date and org id together form the row and column keys used to pick this
            // voucher's cached assist data.
            Date bookdedDate = vou.getDate("bookeddate");
            Long orgId = vou.getLong("org_id");

            // 凭证主记账币精度
            int amtprecision = vou.getDynamicObject("localcur").getInt("amtprecision");
            String localCurrencyNumber = vou.getDynamicObject("localcur").getString("number");
            String localCurrencySign = vou.getDynamicObject("localcur").getString("sign");
            // 分录列表
            DynamicObjectCollection col = vou.getDynamicObjectCollection("entries");

            // 根据配置汇总分录数据
            List<DynamicObject> dyn = sumDataByConfig(col, printConfig.getSumfilter());

            // Accounts are loaded from the merged list, so every account that remains after
            // merging is present for putAssgrpIfExists.
            Map<Object, DynamicObject> accountMap = getAccountMap(dyn);

            // 数据行列 保存分录信息
            List<DataRowSet> entriesDataRowSets = new ArrayList<>(dyn.size());

            // 分录序号单独生成
            int seq = 1;

            // 处理entries
            for (DynamicObject d : dyn) {

                // Each printed row is a new DataRowSet, so the engine's own entry rows are
                // discarded once the collection is replaced.
                DataRowSet newEntryDataRowSet = new DataRowSet();
                // The entry currency supplies the precision, symbol and code for the two original
                // amounts.
                int precision = d.getDynamicObject("currency").getInt("amtprecision");
                String currencyNumber = d.getDynamicObject("currency").getString("number");
                String currencySign = d.getDynamicObject("currency").getString("sign");
                BigDecimal crLoc = d.getBigDecimal("creditlocal");
                BigDecimal drLoc = d.getBigDecimal("debitlocal");
                BigDecimal crOri = d.getBigDecimal("creditori");
                BigDecimal drOri = d.getBigDecimal("debitori");

                //当打印设置为“本位币金额都为0时，则不打印此行”否自动打印此行且所有金额字段显示为0.00
                if ("1".equals(printConfig.getExcludezero())
                        && crLoc.compareTo(BigDecimal.ZERO) == 0
                        && drLoc.compareTo(BigDecimal.ZERO) == 0) {
                    // A skipped row does not use up a sequence number, because seq is only
                    // advanced when a row is kept.
                    continue;
                }

                // HALF_UP rounding to the currency precision; for example 12.345 at precision 2
                // prints as 12.35.
                DecimalField crLocField = new DecimalField(crLoc.setScale(amtprecision, RoundingMode.HALF_UP));
                crLocField.setSymbol(localCurrencySign);
                crLocField.setCode(localCurrencyNumber);

                // 本位币借方
                DecimalField drLocField = new DecimalField(drLoc.setScale(amtprecision, RoundingMode.HALF_UP));
                drLocField.setSymbol(localCurrencySign);
                drLocField.setCode(localCurrencyNumber);

                // Original amounts carry the entry currency's symbol and code, not the local
                // currency's.
                DecimalField crOriField = new DecimalField(crOri.setScale(precision, RoundingMode.HALF_UP));
                crOriField.setSymbol(currencySign);
                crOriField.setCode(currencyNumber);

                DecimalField drOriField = new DecimalField(drOri.setScale(precision, RoundingMode.HALF_UP));
                drOriField.setSymbol(currencySign);
                drOriField.setCode(currencyNumber);

                // 分录本位币贷方
                newEntryDataRowSet.put("creditlocal", crLocField);
                // 本位币借方
                newEntryDataRowSet.put("debitlocal", drLocField);
                // 原币贷方
                newEntryDataRowSet.put("creditori", crOriField);
                // 原币借方
                newEntryDataRowSet.put("debitori", drOriField);
                // 原币金额
                DecimalField oriAmountField = crOri.compareTo(BigDecimal.ZERO) == 0 ? drOriField : crOriField;
                // A credit original amount of zero selects the debit field; for example debit 100
                // and credit 0 gives 100, and when both are zero the debit field showing 0 is
                // used.
                newEntryDataRowSet.put("oriamount", oriAmountField);
                // 序号
                newEntryDataRowSet.put("seq", new IntegerField(seq++));
                // 按组织和记账日期取缓存的辅助核算数据
                if (containAssgrp) {
                    // Guava's Table.get returns null when no assist data was cached for this org
                    // and date, and that null is passed on.
                    putAssgrpIfExists(newEntryDataRowSet, d, accountMap, valueId2Dyn.get(orgId, bookdedDate), formId2nameAndNumberProp);
                }
                // 填充分录里其他的字段值
                putOtherFieldsValue(newEntryDataRowSet, d, entryFields);
                // 加入
                entriesDataRowSets.add(newEntryDataRowSet);
            }
            // 替换分录集合
            voucherData.put("entries", new CollectionField(entriesDataRowSets));
        }
    }

    /**
     * One BusinessDataServiceHelper.load call covers every voucher id; the result is keyed by each
     * voucher's id as a long.
     */
    private Map<Long, DynamicObject> buildVoucherId2DynMap(List<Object> voucherIdList, boolean containsCommonAssist) {
        MainEntityType voucherEntityType = EntityMetadataCache.getDataEntityType("gl_voucher");
        // 先查出来包含的所有凭证信息
        Map<Long, DynamicObject> result = Arrays.stream(BusinessDataServiceHelper
                        .load(voucherIdList.toArray(), voucherEntityType))
                .collect(Collectors.toMap(voucherDyn -> voucherDyn.getLong("id"), voucherDyn -> voucherDyn));

        // 加载通用辅助核算
        if (containsCommonAssist) {
            // This runs only when the template asks for a comassist field.
            CommonAssistUtil.loadReference(result.values());
        }
        return result;
    }

    /**
     * 按分录中的科目id加载科目，返回id到科目的映射
     */
    private Map<Object, DynamicObject> getAccountMap(List<DynamicObject> entries) {
        // Entries without an account are skipped; the remaining ids are passed to loadFromCache as
        // Long values.
        Object[] accountIdArray = entries.stream().filter(v -> null != v.get("account")).map(v -> v.getDynamicObject("account").getLong("id")).toArray();
        // The returned map is keyed by primary key, which putAssgrpIfExists looks up with the
        // entry account's pk value.
        Map<Object, DynamicObject> accountMap = BusinessDataServiceHelper.loadFromCache(accountIdArray, EntityMetadataCache.getDataEntityType("bd_accountview"));
        return accountMap;
    }

    // 获取分录相关字段
    private List<String> getEntryFields(PrtDataSource dataSource) {
        // The cast requires the event's data source to be a MainDataSource.
        MainDataSource mainDataSource = (MainDataSource) dataSource;

        List<PrtDataSource> childrenDs = mainDataSource.getChildrenDs();
        List<String> entryFields;
        // 取第一个子数据源（分录）的查询字段
        if (CollectionUtils.isNotEmpty(childrenDs)) {
            // Copying through a HashSet drops duplicate field names, but it does not keep the
            // template's field order.
            entryFields = new ArrayList<>(new HashSet<>(mainDataSource.getChildrenDs().get(0).getQueryField()));
        } else {
            entryFields = new ArrayList<>(0);
        }
        log.info("entryFields: {}", entryFields);
        return entryFields;
    }

    /**
     * 分录里除了辅助核算之外的字段 。
     */
    private void putOtherFieldsValue(DataRowSet newEntryDataRowSet, DynamicObject voucherEntry, List<String> entryFields) {
        // 遍历其他申请的字段
        for (String fieldStr : entryFields) {
            // A failure on any single field aborts the whole print with a business exception; the
            // field name and the entry are logged first.
            try {
                // 取字段值
                Object fieldValue = voucherEntry.get(fieldStr);
                Field field = getFieldValueByType(fieldValue);
                newEntryDataRowSet.put(fieldStr, field);
            } catch (Exception e) {
                log.error("打印异常, fieldStr:{}, voucherEntry:{}", fieldStr, voucherEntry, e);
                throw new KDBizException(ResManager.loadKDString("打印异常，请联系开发人员查看。",
                        "VoucherPrintNew_0", "fi-gl-formplugin"));
            }
        }
    }

    /**
     * 按值类型转换为打印字段
     */
    private Field getFieldValueByType(Object fieldValue) {
        // A null value produces a null field, which is put into the row as it is.
        if (null == fieldValue) {
            return null;
        }
        Field result;
        // The instanceof checks run in order; any type not listed, such as a DynamicObject or a
        // Boolean, is printed as its String.valueOf text.
        if (fieldValue instanceof OrmLocaleValue) {
            OrmLocaleValue ormLocaleValue = (OrmLocaleValue) fieldValue;
            result = getOrmLocaleValueStringField(ormLocaleValue);
        } else if (fieldValue instanceof String) {
            result = new TextField((String) fieldValue);
        } else if (fieldValue instanceof BigDecimal) {
            BigDecimal val = (BigDecimal) fieldValue;
            result = new DecimalField(val);
        } else if (fieldValue instanceof Timestamp) {
            result = new DateTimeField((Timestamp) fieldValue);
        } else if (fieldValue instanceof Long) {
            result = new LongField((Long) fieldValue);
        } else if (fieldValue instanceof Integer) {
            result = new IntegerField((Integer) fieldValue);
        } else if (fieldValue instanceof BigInteger) {
            result = new BigIntegerField((BigInteger) fieldValue);
        } else if (fieldValue == null) {
            result = NullField.get();
        } else {
            result = new TextField(String.valueOf(fieldValue));
        }

        return result;
    }

    private Field getOrmLocaleValueStringField(OrmLocaleValue ormLocaleValue) {
        if (ormLocaleValue == null) {
            return NullField.get();
        }

        // The print language is tried first, then the "GLang" value; if both are blank, an empty
        // NullField is printed.
        String printValue = ormLocaleValue.get(PrintContext.get().getLang());
        if (StringUtils.isBlank(printValue)) {
            printValue = ormLocaleValue.get("GLang");
        }
        Field field;
        if (StringUtils.isBlank(printValue)) {
            field = NullField.get();
        } else {
            field = new TextField(printValue);
        }
        return field;
    }

    /**
     * 按科目核算项顺序格式化辅助核算，写入assgrp字段
     */
    private void putAssgrpIfExists(DataRowSet newEntryDataRowSet, DynamicObject voucherEntry, Map<Object, DynamicObject> accountMap, Map<String, Map<Object, DynamicObject>> valueId2Dyn, Map<String, String[]> formId2nameAndNumberProp) {
        // Entries without an assist group get no assgrp field at all.
        DynamicObject assgrp = voucherEntry.getDynamicObject("assgrp");
        if (assgrp == null) {
            return;
        }

        // The stored value JSON is reordered by the entry account's check items before GLUtil
        // formats it.
        JSONObject valueJson = JSONObject.parseObject(assgrp.getString("value"));
        JSONObject sortItems = sortItems(valueJson, accountMap.get(voucherEntry.getDynamicObject("account").getPkValue()));

        // Each assist item becomes one line of the assgrp text, separated by newlines.
        String itemStr = GLUtil.dealAssgrp(sortItems, "\n", valueId2Dyn, formId2nameAndNumberProp);
        newEntryDataRowSet.put("assgrp", new TextField(itemStr));
    }

    // 按配置的汇总方式汇总分录
    private List<DynamicObject> sumDataByConfig(DynamicObjectCollection entries, String sumFilter) {
        // An empty or unrecognised setting leaves the entries unmerged, copied in their original
        // order.
        if (StringUtils.isNotEmpty(sumFilter)) {
            switch (sumFilter) {
                case SUMBYACCT:
                case SUMBYACCTWITHASSGRP:
                case SUMBYACCTWTIHCF:
                    return sumData(entries, sumFilter);
                default:
                    break;
            }
        }
        List<DynamicObject> dyn = new ArrayList<>(entries);
        return dyn;
    }

    private PrintConfig getPrintConfig() {
        PrintConfig printConfig = new PrintConfig();
        // The setting is stored per user, so two users printing the same voucher can get different
        // merging.
        String settingData = UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(), CONFIG_CUSTOM);
        try {
            // The setting is expected as a JSON map; in the fallback path excludezero stays null,
            // so zero-amount rows are still printed.
            Map<String, String> cusdata = SerializationUtils.fromJsonString(settingData, Map.class);
            printConfig.setSumfilter(cusdata.get("sumfilter"));
            printConfig.setExcludezero(cusdata.get("excludezero"));

        } catch (Exception ex) {
            // 兼容之前的老数据（只有过滤配置）
            printConfig.setSumfilter(settingData);
        }
        return printConfig;
    }

    /**
     * 打印辅助核算时，一次查出所有凭证的辅助核算数据缓存起来。
     */
    private Table<Long, Date, Map<String, Map<Object, DynamicObject>>> cacheAssistIfNecessary(boolean containAssgrp, List<Object> voucherIdList, Map<String, String[]> formId2nameAndNumberProp) {
        // Without assgrp an empty table is returned and no assist query runs; afterLoadData then
        // never reads from it.
        Table<Long, Date, Map<String, Map<Object, DynamicObject>>> valueId2Dyn = HashBasedTable.create();
        if (containAssgrp) {
            valueId2Dyn = cacheAssist(voucherIdList, formId2nameAndNumberProp);
        }
        return valueId2Dyn;
    }

    /**
     * 判断此次打印中是否需要打印辅助核算信息
     */
    private boolean checkContainAssgrp(List<String> entryFields) {
        // Only the exact field name "assgrp" counts; "assgrp.id" alone does not turn on assist
        // printing.
        return entryFields.contains("assgrp");
    }

    /**
     * 根据规则，进行分类汇总
     */
    private List<DynamicObject> sumData(Collection<DynamicObject> values, String sumType) {
        // Entries that share every part of the key are merged: the same account, currency, measure
        // unit and direction, plus the assist group or cash-flow item for modes 2 and 3.
        String key = "";
        Map<String, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject obj : values) {
            switch (sumType) {
                case SUMBYACCT:
                    key = obj.getString("account.id") + "-"
                            + obj.getString("currency.id") + "-"
                            + obj.getString("measureunit.id") + "-"
                            + obj.getString("entrydc");
                    break;
                case SUMBYACCTWITHASSGRP:
                    key = obj.getString("account.id") + "-"
                            + obj.getString("assgrp.id") + "-"
                            + obj.getString("currency.id") + "-"
                            + obj.getString("measureunit.id") + "-"
                            + obj.getString("entrydc");
                    break;
                case SUMBYACCTWTIHCF:
                    key = obj.getString("account.id") + "-"
                            + obj.getString("maincfitem.id") + "-"
                            + obj.getString("currency.id") + "-"
                            + obj.getString("measureunit.id") + "-"
                            + obj.getString("entrydc");
                    break;
                default:
                    break;
            }

            // Later entries with a known key add their four amounts and their quantity into the
            // first clone stored for that key.
            if (map.containsKey(key)) {
                DynamicObject o = map.get(key);
                o.set("creditori", obj.getBigDecimal("creditori").add(o.getBigDecimal("creditori")));
                o.set("debitori", obj.getBigDecimal("debitori").add(o.getBigDecimal("debitori")));
                o.set("creditlocal", obj.getBigDecimal("creditlocal").add(o.getBigDecimal("creditlocal")));
                o.set("debitlocal", obj.getBigDecimal("debitlocal").add(o.getBigDecimal("debitlocal")));
                o.set("quantity", sumQty(o, obj));
            } else {
                // The first entry of each key is cloned, so the sums are written to the clone and
                // never to the loaded voucher entry.
                DynamicObject newObj = (DynamicObject) new CloneUtils(false, false).clone(obj.getDataEntityType(), obj);
                // Fields that are not part of the key are cleared, so a merged row does not show
                // one entry's assist group or cash-flow item; mode 2 keeps both fields.
                if (sumType.equals(SUMBYACCT)) {
                    newObj.set("assgrp", null);
                    newObj.set("maincfitem", null);
                } else if (sumType.equals(SUMBYACCTWTIHCF)) {
                    newObj.set("assgrp", null);
                }
                map.put(key, newObj);
            }
        }
        // LinkedHashMap keeps the merged rows in the order each key first appeared.
        return new ArrayList<>(map.values());
    }

    private BigDecimal sumQty(DynamicObject e1, DynamicObject e2) {
        BigDecimal qty1 = e1.getBigDecimal("quantity");
        BigDecimal qty2 = e2.getBigDecimal("quantity");

        // A null quantity counts as absent rather than zero; when both quantities are null the
        // result stays null.
        if (qty1 == null) {
            return qty2;
        } else if (qty2 == null) {
            return qty1;
        } else {
            return qty1.add(qty2);
        }
    }

    /**
     * 排序核算项
     * 按照科目核算项的seq排序
     */
    private JSONObject sortItems(JSONObject valueJson, DynamicObject account) {
        // Sorts the account's own check-item collection in place by seq, and this order decides
        // the printed order of assist items.
        DynamicObjectCollection dynamicObjectCollection = account.getDynamicObjectCollection("checkitementry");
        dynamicObjectCollection.sort(Comparator.comparingInt(v -> v.getInt("seq")));

        // The ordered JSONObject keeps insertion order, so the items stay in seq order.
        JSONObject js = new JSONObject(true);

        for (DynamicObject entry : dynamicObjectCollection) {
            String flexfield = entry.getDynamicObject("asstactitem").getString("flexfield");
            Object objId = valueJson.get(flexfield);
            // Assist keys in the entry value that match none of the account's check items are
            // dropped.
            if (null != objId) {
                js.put(flexfield, objId);
            }
        }
        return js;
    }

    private Map<String, String[]> getCachedFormDisplayPropMap() {
        // ThreadCache creates each structure on the first request and returns the same instance
        // for later calls within that thread cache.
        return ThreadCache.get(FORMID_2_NAME_AND_NUMBER_PROP_CACHEKEY, () -> new HashMap<>(16));
    }

    private Table<Long, Date, Map<String, Set<Object>>> getCachedFormIdValuesMap() {
        return ThreadCache.get("formId2valueIds", () -> HashBasedTable.create());
    }

    private List<Object> getCachedPkIds() {
        return ThreadCache.get("voucher_print_pkids", () -> new ArrayList<>(10));
    }

    private Table<Long, Date, Map<String, Map<Object, DynamicObject>>> getCachedValueIdDynMap() {
        return ThreadCache.get(VALUEID_2_DYN_CACHEKEY, () -> HashBasedTable.create());
    }

    private Map<String, String> getCachedFlexFieldFormIdMap() {
        return ThreadCache.get("flexField2FormId", () -> new HashMap<>(16));
    }

    /**
     * 按组织和记账日期缓存凭证涉及的辅助核算基础资料，已缓存过的凭证不再查询。
     *
     * @param pkIds                    凭证主键id列表
     * @param cachedFormDisplayPropMap 基础资料对应的名称和编码属性
     */
    private Table<Long, Date, Map<String, Map<Object, DynamicObject>>> cacheAssist(List<Object> pkIds, Map<String, String[]> cachedFormDisplayPropMap) {
        // 缓存的凭证id
        List<Object> cachedPkIds = getCachedPkIds();
        // The input list is copied so removeAll leaves the caller's list untouched; what remains
        // are the ids not yet cached.
        List<Object> batchPkIds = new ArrayList<>(pkIds);
        // Remove all voucher ids which have been cached
        batchPkIds.removeAll(cachedPkIds);
        // The ids are recorded as cached before any query runs.
        cachedPkIds.addAll(batchPkIds);

        // The assist data has been cached, return directly
        Table<Long, Date, Map<String, Map<Object, DynamicObject>>> cachedValueIdDynMap = this.getCachedValueIdDynMap();
        // If every voucher was already cached, the stored table is returned with no database
        // access.
        if (batchPkIds.isEmpty()) {
            return cachedValueIdDynMap;
        }

        // Get assist group ids grouped by org and booked date
        String sql = getSql(batchPkIds.size(), ASSGRP_ID_SQL, "a.forgid,a.fbookeddate,v.fassgrpid");
        Object[] params = batchPkIds.toArray();

        Table<Long, Date, Set<Long>> orgBookedDateAssGrpIdTable = HashBasedTable.create();
        Set<Long> allAssgrpIdSet = new HashSet<>(64);

        try (DataSet rows = DB.queryDataSet(getClass().getName(), DBRoute.of("fi"), sql, params)) {
            for (Row row : rows) {
                Date bookeddate = row.getDate("bookeddate");
                Long orgId = row.getLong("orgid");
                Long assgrpId = row.getLong("assgrpid");
                Set<Long> assgrpIds = orgBookedDateAssGrpIdTable.get(orgId, bookeddate);
                // Each set is created together with its first id, so an existing set is never
                // empty.
                if (CollectionUtils.isNotEmpty(assgrpIds)) {
                    assgrpIds.add(assgrpId);
                } else {
                    assgrpIds = new HashSet<>(64);
                    assgrpIds.add(assgrpId);
                    orgBookedDateAssGrpIdTable.put(orgId, bookeddate, assgrpIds);
                }
                allAssgrpIdSet.add(assgrpId);
            }
        }

        // None of the new vouchers has an assist group, so the cached table is returned unchanged.
        if (orgBookedDateAssGrpIdTable.isEmpty()) {
            return cachedValueIdDynMap;
        }
        Map<Long, String> assgrpIdValueMap = new HashMap<>(64);
        // A single query loads the assvals string for every assist-group id found above.
        try (DataSet rows = QueryServiceHelper.queryDataSet(getClass().getName(), "gl_assist", "id,assvals", new QFilter[]{
                new QFilter("id", "in", allAssgrpIdSet)}, null)) {
            for (Row row : rows) {
                assgrpIdValueMap.put(row.getLong("id"), row.getString("assvals"));
            }
        }

        // Map assgrp ids to their assist values
        Table<Long, Date, Set<String>> orgBookedDateAssGrpValTable = HashBasedTable.create();
        // 转换orgBookedDateAssGrpIdTable 为orgBookedDateAssGrpValTable
        orgBookedDateAssGrpIdTable.rowKeySet().stream().forEach((x) -> {
            Map<Date, Set<Long>> bookedDateAssGrpId = orgBookedDateAssGrpIdTable.row(x);
            bookedDateAssGrpId.entrySet().stream().forEach((entry) -> {
                // Assist-group ids that have no assvals row are dropped from the value set.
                Set<String> valSet = entry.getValue().stream().map(id -> assgrpIdValueMap.get(id)).filter(y -> !Objects.isNull(y)).collect(Collectors.toSet());
                orgBookedDateAssGrpValTable.put(x, entry.getKey(), valSet);
            });
        });

        Table<Long, Date, Map<String, Set<Object>>> cachedFormIdValuesMap = this.getCachedFormIdValuesMap();// 按formId分组的值id
        // Passes the value strings and the thread caches to GLUtil.batchDealAssgrp; the form-id
        // groups that the loop below reads come from cachedFormIdValuesMap.
        GLUtil.batchDealAssgrp(orgBookedDateAssGrpValTable, getCachedFlexFieldFormIdMap(),
                cachedFormDisplayPropMap, cachedFormIdValuesMap);

        // 批量查询核算项
        cachedFormIdValuesMap.rowKeySet().stream().forEach((x) -> {
            // 第一层:组织,第二层:日期
            Map<Date, Map<String, Set<Object>>> cachedFormIdValues = cachedFormIdValuesMap.row(x);
            cachedFormIdValues.entrySet().stream().forEach((entry) -> {
                Map<String, Map<Object, DynamicObject>> cachedValueIdDyn =  new HashMap<>(64);  // 保存实际的基础数据
                for (Map.Entry<String, Set<Object>> assistValueEntry : entry.getValue().entrySet()) {
                    String key = assistValueEntry.getKey();
                    // Element 0 and element 1 are the property names put in the select list; when
                    // they are equal, the name is selected once.
                    String[] fields = cachedFormDisplayPropMap.get(key); // 基础辅助核算的number和name
                    String select = StringUtils.equals(fields[0], fields[1])
                            ? "id," + fields[0]
                            : "id," + fields[0] + "," + fields[1];
                    QFilter idFilter = new QFilter("id", "in", assistValueEntry.getValue());
                    DynamicObjectCollection assists;
                    // Assistant-data details are queried directly; other base data is queried by
                    // org and booked date through BaseDataServiceHelper.
                    if (Objects.equals("bos_assistantdata_detail", key)) {
                        assists = QueryServiceHelper.query(key, select, idFilter.toArray());
                    } else {
                        assists = BaseDataServiceHelper.queryBaseDataByDate(key, x, idFilter, select, entry.getKey());
                    }
                    // The results are keyed by form id and then by each record's id, which is the
                    // shape GLUtil.dealAssgrp receives per org and date.
                    Map<Object, DynamicObject> idDynMap = cachedValueIdDyn.computeIfAbsent(key, k -> new HashMap<>(assists.size()));
                    for (DynamicObject assist : assists) {
                            idDynMap.put(assist.get("id"), assist);
                    }
                }
                // The cell for this org and date is replaced with the freshly queried map.
                cachedValueIdDynMap.put(x, entry.getKey(), cachedValueIdDyn);
            });
        });
        return cachedValueIdDynMap;
    }

    /**
     * 根据所需要的sql和数量，生成最后要执行的sql
     */
    private String getSql(int size, String sql, String groupBy) {
        StringBuilder sb = new StringBuilder(sql);
        // The base SQL already opens the list with one "?", so only size minus one more markers
        // are appended.
        for (int i = 0; i < size - 1; i++) {
            sb.append(",?");
        }
        sb.append(")");
        // A null groupBy leaves the statement without a group by clause.
        if (groupBy != null) {
            sb.append(" group by ");
            sb.append(groupBy);
        }
        return sb.toString();
    }

    /**
     * 打印设置数据内部类
     */
    private static class PrintConfig {
        /**
         * Holds one of the three merge modes, or any other value, which means no merging.
         */
        private String sumfilter;
        /**
         * Only "1" makes afterLoadData skip rows whose local debit and local credit are both zero.
         */
        private String excludezero;

        public String getSumfilter() {
            return sumfilter;
        }

        public void setSumfilter(String sumfilter) {
            this.sumfilter = sumfilter;
        }

        public String getExcludezero() {
            return excludezero;
        }

        public void setExcludezero(String excludezero) {
            this.excludezero = excludezero;
        }
    }
}
