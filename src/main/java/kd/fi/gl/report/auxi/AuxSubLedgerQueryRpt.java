/*
 * Builds an auxiliary-item subsidiary ledger report in two stages, split into batches when the
 * data is large. queryBatchBy runs first: init puts the query parameter object and the lookup maps
 * into the custom parameter map, and every later method reads them from there. queryBatchBy then
 * counts voucher rows per balance group against a limit and emits either one plain row or one row
 * per group. query then runs once per batch row. The once path and the batch path both load
 * period-begin rows and voucher rows, combine them with
 * ReportBalanceUtil.calculateWithPeriodBegin, and lay the result out through createDataSet, with
 * the once path also sorting by assist number. getColumns builds the column layout on its own from
 * the filter.
 */
package kd.fi.gl.report.auxi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.FilterFunction;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import org.apache.commons.collections4.CollectionUtils;
import kd.fi.bd.service.balance.AppHelper;
import kd.fi.gl.cache.CacheHelper;
import kd.fi.gl.cache.CacheModule;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.report.ReportBalanceUtil;
import kd.fi.gl.report.export.convert.AuxPeriodBeginConverter;
import kd.fi.gl.report.export.convert.AuxVoucherConverter;
import kd.fi.gl.report.export.convert.BalanceGroupConverter;
import kd.fi.gl.report.export.convert.IDatasetRowTypeConverter;
import kd.fi.gl.report.subsidiary.BalanceGroupRow;
import kd.fi.gl.report.subsidiary.SubsidiaryAccount;
import kd.fi.gl.report.subsidiary.SubsidiaryColIndex;
import kd.fi.gl.report.subsidiary.SubsidiaryPeriod;
import kd.fi.gl.report.subsidiary.SubsidiaryReportDatasetBuilder;
import kd.fi.gl.report.subsidiary.SubsidiaryRow;
import kd.fi.gl.util.FlexUtils;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.ReportFieldSettingUtil;

/**
 * 核算辅助明细账
 * 基于分批取数
 */
public class AuxSubLedgerQueryRpt extends AbstractReportListDataPlugin {


    /**
     * Records per-step timings for each query stage, and logs exceptions before query rethrows
     * them.
     */
    private static final Log logger = LogFactory.getLog(AuxSubLedgerQueryRpt.class);

    /**
     * 报表的查询明细条数
     */
    private int getVoucherLimit() {
        // Read on every call, so each caller sees the current property value; the default is
        // 100000, and a non-numeric value makes parseInt throw NumberFormatException.
        return Integer.parseInt(AppHelper.getSystemProperty("fi.gl.report.newauxsubledger.voucherlimit", "100000"));
    }

    /**
     * 报表的分组大小，即每次桶查询分多少组
     */
    private int getBatchLimit() {
        // Caps how many balance groups can become batches; the default is 10000, and groups past
        // the cap get no batch row.
        return Integer.parseInt(AppHelper.getSystemProperty("fi.gl.report.newauxsubledger.batchlimit", "10000"));
    }

    /**
     * Runs before query; init must come first because the group query, the sorting and the batch
     * rows all read the custom parameters it stores.
     */
    @Override
    public DataSet queryBatchBy(ReportQueryParam reportQueryParam) {
        long tick = System.currentTimeMillis();
        init(reportQueryParam);
        int limit = getVoucherLimit();
        // 可查询明细的条数限制
        reportQueryParam.getCustomParam().put("limit", limit);
        MulOrgQPRpt qpRpt = (MulOrgQPRpt) reportQueryParam.getCustomParam().get("queryParamRpt");
        //先查分组 ，用于分桶
        DataSet balanceGroupDataSet = SubsidiaryReportDatasetBuilder.queryBalanceGroupDataSet(reportQueryParam);
        // The grouping keys are every column except count, so regrouping merges duplicate key
        // rows; rows with the same keys and counts 3 and 4 become one row with count 7.
        List<String> groupFields = Arrays.stream(balanceGroupDataSet.getRowMeta().getFields()).map(field -> field.getName())
                .filter(x -> !Objects.equals(x, "count")).collect(Collectors.toList());
        balanceGroupDataSet = balanceGroupDataSet.groupBy(groupFields.toArray(new String[0])).sum("count").finish();
        // Sorting makes the groups of one org and assist value contiguous, with period as the last
        // key, so the scan below visits them in a stable order.
        balanceGroupDataSet = orderByAssistId(reportQueryParam, balanceGroupDataSet, qpRpt);
        List<BalanceGroupRow> bgRows = new ArrayList<>(1024);
        Set<String> groupKeySet = new HashSet<>(1024);
        /**
         * 此count是指记录数，非上面的那个count
         */
        int sumCount = 0;
        BalanceGroupConverter converter = new BalanceGroupConverter();
        while (balanceGroupDataSet.hasNext()) {
            Row row = balanceGroupDataSet.next();
            // This count is the number of records in the group; it is read before conversion and
            // may be added to sumCount.
            int count = row.getInteger("count");
            BalanceGroupRow bgRow = converter.convertTo(reportQueryParam, row);
            // 只累加在范围内的记录数，范围外的仍要展示，可是剩余记录条数不会考虑
            if (qpRpt.getStartPeriod() <= bgRow.getPeriodId()
                    && bgRow.getPeriodId() <= qpRpt.getEndPeriod()
                    ) {
                // Only periods from the start period to the end period count toward the limit;
                // with limit 100000, groups of 60000 and then 50000 reach 110000.
                sumCount += count;
            }
            // Only the first row seen for each group key becomes a batch, but later rows with the
            // same key still add their in-range count to sumCount.
            if (!groupKeySet.contains(bgRow.getGroupKey())){
                bgRows.add(bgRow);
            }
            groupKeySet.add(bgRow.getGroupKey());
            // The check follows the add, so the group that crosses the limit is kept; a sum
            // exactly equal to the limit does not stop the loop.
            if (sumCount > limit) {
                break;
            }
        }
        // The dataset is closed here even when the loop stopped early and left rows unread.
        balanceGroupDataSet.close();
        // sumCount only exceeds the limit when the loop broke early, and that is what decides
        // batching.
        DataSet dataSet = createBatchByDataSet(reportQueryParam, bgRows, sumCount);
        logger.info("queryBatchBy_cost:{}ms", (System.currentTimeMillis() - tick));
        return dataSet;
    }

    /**
     * Emits rows of three columns; query reads isbybatch as column 0, and queryVoucherByBatch
     * reads the serialized group from column 1.
     */
    private DataSet createBatchByDataSet(ReportQueryParam reportQueryParam, List<BalanceGroupRow> bgRows, int sumCount) {
        // 添加返回
        RowMeta rowMeta = new RowMeta(new String[]{"isbybatch", "filterrow", "islastbatch"},
                new DataType[]{DataType.BooleanType, DataType.StringType, DataType.BooleanType});
        DataSetBuilder batchByDSBuilder = Algo.create(this.getClass().getName()).createDataSetBuilder(rowMeta);
        // Before batching, each flex filter value is copied into the custom parameters under its
        // property name, because queryVoucherByBatch later overwrites those filter values in
        // place.
        if (sumCount > getVoucherLimit()) {
            //超过限制，分桶处理
            reportQueryParam.getFilter().getFlexFilterItems().stream()
                    .forEach(x -> reportQueryParam.getCustomParam().put(x.getPropName(), x.getValue()));
            // Keeps at most getBatchLimit() groups, in the sorted order from queryBatchBy.
            bgRows = bgRows.stream().limit(getBatchLimit()).collect(Collectors.toList());
            int size = bgRows.size();
            for (int i = 0; i < size; i++) {
                // Only the final emitted row is flagged as the last batch; with 3 groups, rows 0
                // and 1 get false and row 2 gets true.
                boolean isLastbatch = i == size - 1;
                batchByDSBuilder.append(new Object[]{true, SerializationUtils.toJsonString(bgRows.get(i)),
                        isLastbatch});
                logger.info("queryBatchBy:" + bgRows.get(i).getGroupKey());
            }
        } else {
            // A single non-batch row with an empty filter string; query sees false in column 0 and
            // runs queryVoucherByOnce.
            batchByDSBuilder.append(new Object[]{false, "", true});
        }
        // One row per batch, so getCurrentBatchRows().get(0) in query and queryVoucherByBatch is
        // always the row of that batch.
        reportQueryParam.byBatchInfo().setCountPerBatch(1);
        DataSet dataSet = batchByDSBuilder.build();
        return dataSet;
    }

    /**
     * The sort keys are org, then one assval column per flex filter, then account, currency and
     * period; two flex filters give org, assval, assval1, account, currency, period.
     */
    private static DataSet orderByAssistId(ReportQueryParam reportQueryParam, DataSet balanceGroupDataSet,
                                           MulOrgQPRpt qpRpt) {
        List<String> orderFields = new ArrayList<>(16);
        orderFields.add("org");
        List<FilterItemInfo> flexFilterItems = reportQueryParam.getFilter().getFlexFilterItems();
        for (int i = 0; i < flexFilterItems.size(); i++) {
            String assFieldName = i == 0 ? "assval" : "assval" + i;
            orderFields.add(assFieldName);
        }
        orderFields.add("account");
        orderFields.add("currency");
        orderFields.add("period");
        balanceGroupDataSet = balanceGroupDataSet.orderBy(orderFields.toArray(new String[0]));
        return balanceGroupDataSet;
    }

    /**
     * Called once per batch row. Any exception is logged and rethrown as a KDBizException with
     * systemError, and the custom parameters are cleared in finally whether the call succeeds or
     * fails.
     */
    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object selectedObj) throws Throwable {
        List<Row> batchRows = reportQueryParam.byBatchInfo().getCurrentBatchRows();
        // An empty batch yields an empty dataset instead of a failed row lookup.
        if (batchRows.isEmpty()) {
            return GLUtil.getEmptyDS(this.getClass());
        }
        try {
            Boolean isByBatch = batchRows.get(0).getBoolean(0);
            DataSet dataSet;
            if (isByBatch) {
                // queryVoucher stores the remaining limit after each batch, so a value of zero or
                // less makes this batch return an empty dataset without querying.
                int limit = (int) reportQueryParam.getCustomParam().get("limit");
                if (limit <= 0) {
                    return GLUtil.getEmptyDS(this.getClass());
                }
                dataSet = queryVoucherByBatch(reportQueryParam);
            } else {
                dataSet = queryVoucherByOnce(reportQueryParam);
            }
            return dataSet;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new KDBizException(e, BosErrorCode.systemError);
        } finally {
            ReportBalanceUtil.clearCustomParam(reportQueryParam);
        }
    }

    /**
     * 一次性查询
     */
    private DataSet queryVoucherByOnce(ReportQueryParam reportQueryParam) {
        // Queries the whole filter in one pass: the null group means the period-begin query is not
        // narrowed to one group.
        long tick = System.currentTimeMillis();
        DataSet beginDataSet = SubsidiaryReportDatasetBuilder.queryPeriodBeginByBatch(reportQueryParam,null);
        List<SubsidiaryRow> beginList = ReportBalanceUtil.convertDataSetToList(reportQueryParam,
                beginDataSet, new AuxPeriodBeginConverter());
        // groupBalance merges the converted begin rows in place before they are filtered and used.
        ReportBalanceUtil.groupBalance(beginList);
        MulOrgQPRpt qpRpt = (MulOrgQPRpt) reportQueryParam.getCustomParam().get("queryParamRpt");
        if (qpRpt.isNoZeroAmount()) {
            // With the no-zero-amount option set, only begin rows whose count is positive are
            // kept.
            beginList = beginList.stream().filter(x -> x.getCount() > 0).collect(Collectors.toList());
        }
        // With no begin rows left, the method returns at once and voucher rows are never queried.
        if (CollectionUtils.isEmpty(beginList)) {
            return GLUtil.getEmptyDS(this.getClass());
        }

        logger.info("queryVoucherByOnce_cost queryPeriodBeginByBatch:{}ms", (System.currentTimeMillis() - tick));
        tick = System.currentTimeMillis();
        // The null group and null empty-map leave the voucher query unnarrowed and make
        // filterEmpty return its input unchanged.
        Tuple<List<SubsidiaryRow>, RowMeta> voucher = queryVoucher(reportQueryParam, null, null);
        logger.info("queryVoucherByOnce_cost queryVoucher:{}ms", (System.currentTimeMillis() - tick));
        tick = System.currentTimeMillis();
        List<SubsidiaryRow> resultDataList =
                ReportBalanceUtil.calculateWithPeriodBegin(reportQueryParam, beginList, voucher.item1);
        logger.info("queryVoucherByOnce_cost calculateWithPeriodBeginByOnce:{}ms", (System.currentTimeMillis() - tick));
        tick = System.currentTimeMillis();
        DataSet dataSet = createDataSet(reportQueryParam, resultDataList, voucher.item2);
        // Only the once path sorts by assist number; the batch path returns rows in createDataSet
        // order.
        dataSet = orderByAssistNumber(reportQueryParam, dataSet,beginList);
        logger.info("queryVoucherByOnce_cost orderByAssistNumber:{}ms", (System.currentTimeMillis() - tick));
        return dataSet;
    }

    /**
     * For each assist position backed by an entity, looks up the numbers of the ids found in the
     * begin rows, left-joins them in as an assvalNnum column and sorts by that column; positions
     * with no entity sort by the raw assval value.
     */
    private DataSet orderByAssistNumber(ReportQueryParam reportQueryParam, DataSet dataSet, List<SubsidiaryRow> beginList) {
        List<Tuple<String, String>> assTypenameList = (List<Tuple<String, String>>) reportQueryParam.getCustomParam()
                .get("assTypenameList");
        MulOrgQPRpt qpRpt = (MulOrgQPRpt) reportQueryParam.getCustomParam().get("queryParamRpt");

        // One set per assist type, indexed the same as the flex tuple positions, so each flex
        // tuple must be no longer than assTypenameList.
        List<Set<Object>> assistValues = new LinkedList<>();
        for (int i = 0; i < assTypenameList.size(); i++) {
            assistValues.add(new HashSet<>(32));
        }
        // Only values present in the begin rows are looked up, so a voucher row whose assist id is
        // absent from them gets a null number from the left join.
        beginList.stream().forEach(x -> {
            Tuple<String, Object>[] flexTuples = x.getFlexTuple();
            for (int i = 0; i < flexTuples.length; i++) {
                assistValues.get(i).add(flexTuples[i].item2);
            }
        });
        List<String> dsFields = GLUtil.getDataSetCols(dataSet);
        List<String> orderField = new ArrayList<>(16);
        orderField.add("org");
        for (int i = 0; i < assTypenameList.size(); i++) {
            String entityId = assTypenameList.get(i).item2;
            String assprefix = i == 0 ? "assval" : "assval" + i;
            if (entityId != null) {
                // Only the part before the first comma names the queried entity; an entity id of
                // "a,b" queries entity "a".
                String[] splitArray = entityId.split(",");
                DataSet assistNumberDataSet = QueryServiceHelper.queryDataSet(AuxSubLedgerQueryRpt.class.getName() + "#orderByAssistNumber",
                        splitArray[0], "id,number", new QFilter("id", "in", assistValues.get(i)).toArray(), null);
                dataSet = dataSet.join(assistNumberDataSet, JoinType.LEFT).on(assprefix, "id")
                        .select(dsFields.toArray(new String[0]), new String[]{"number "+assprefix+"num"}).finish();
                // The new column is added to dsFields so the next join's select keeps it.
                dsFields.add(assprefix+"num");
                orderField.add(assprefix+"num");
            }else {
                orderField.add(assprefix);
            }
        }

        orderField.add("accountnumber");
        // Currency is a sort key only when the query includes currency.
        if (qpRpt.isQueryCurrency()) {
            orderField.add("currency");
        }
        // Within one account, rows sort by period, booked date, row type, voucher type, bill
        // number and account sequence.
        orderField.add("period");
        orderField.add("bookeddatestr");
        orderField.add("rowtype");
        orderField.add("vtnumber");
        orderField.add("billno");
        orderField.add("accountseq");
        return dataSet.orderBy(orderField.toArray(new String[]{}));
    }

    /**
     * Copies the voucher row meta and adds a namectrldate date column; SubsidiaryColIndex maps
     * field names to array positions, and -1 marks an optional column that is absent.
     */
    private DataSet createDataSet(ReportQueryParam reportQueryParam, List<SubsidiaryRow> subsidiaryRowList, RowMeta rowMeta) {
        if (CollectionUtils.isEmpty(subsidiaryRowList)) {
            return GLUtil.getEmptyDS(this.getClass());
        }
        // 增加报表名称所用控制日期
        List<Field> fieldList = new ArrayList<>(rowMeta.getFieldCount() + 1);
        Arrays.stream(rowMeta.getFields()).forEach(x -> fieldList.add(x));
        fieldList.add(new Field("namectrldate", DataType.DateType));
        RowMeta newRowMeta = new RowMeta(fieldList.toArray(new Field[0]));

        // All three values come from init; the stored MulOrgQPRpt is read through its
        // QueryParamRpt type here.
        List<String> flexFieldNames = (List<String>) reportQueryParam.getCustomParam().get("flexFieldNames");
        Map<Long, SubsidiaryPeriod> periodMap = (Map<Long, SubsidiaryPeriod>) reportQueryParam.getCustomParam().get("periodMap");
        QueryParamRpt qpRpt = (QueryParamRpt) reportQueryParam.getCustomParam().get("queryParamRpt");

        SubsidiaryColIndex subsidiaryColIndex = SubsidiaryColIndex.ofAux(newRowMeta, flexFieldNames);

        List<Object[]> detailDataList = new ArrayList<>(8);
        subsidiaryRowList.forEach(x -> {
            // One array per result row; any column not assigned below stays null.
            Object[] data = new Object[newRowMeta.getFieldCount()];
            data[subsidiaryColIndex.getAccountId()] = x.getAccountId();
            data[subsidiaryColIndex.getAccountName()] = x.getAccountName();
            data[subsidiaryColIndex.getAccountDc()] = x.getAccountDc();
            data[subsidiaryColIndex.getAccountNumber()] = x.getAccountNumber();
            data[subsidiaryColIndex.getOrgId()] = x.getOrgId();
            data[subsidiaryColIndex.getBizDate()] = x.getBizDate();
            data[subsidiaryColIndex.getDateField()] = x.getBookedDate();
            data[subsidiaryColIndex.getBookedDateStr()] = x.getBookedDateStr();
            data[subsidiaryColIndex.getVoucherDesc()] = x.getVoucherDesc();
            data[subsidiaryColIndex.getVoucherId()] = x.getVoucherId();
            data[subsidiaryColIndex.getFentryId()] = x.getVoucherEntryId();
            data[subsidiaryColIndex.getVoucherNumber()] = x.getVoucherNum();
            data[subsidiaryColIndex.getVtNumber()] = x.getVtNum();
            data[subsidiaryColIndex.getBillNo()] = x.getVoucherNo();
            data[subsidiaryColIndex.getPeriod()] = x.getPeriodId();
            // Measure unit, currency and the foreign and quantity debit and credit columns are
            // written only when the row meta has them.
            if (subsidiaryColIndex.getMeasureUnit() != -1) {
                data[subsidiaryColIndex.getMeasureUnit()] = x.getMeasureUnitId();
            }
            if (subsidiaryColIndex.getCurrencyColumn() != -1) {
                data[subsidiaryColIndex.getCurrencyColumn()] = x.getCurrencyId();
            }
            data[subsidiaryColIndex.getBaseCurrency()] = x.getBaseCurrency();
            data[subsidiaryColIndex.getDc()] = x.getEndDC();
            data[subsidiaryColIndex.getEndFor()] = x.getEndFor();
            data[subsidiaryColIndex.getEndLocal()] = x.getEndLocal();
            data[subsidiaryColIndex.getEndQty()] = x.getEndQty();
            if (subsidiaryColIndex.getCreditFor() != -1) {
                data[subsidiaryColIndex.getCreditFor()] = x.getCreditFor();
            }
            if (subsidiaryColIndex.getCreditQty() != -1) {
                data[subsidiaryColIndex.getCreditQty()] = x.getCreditQty();
            }
            if (subsidiaryColIndex.getDebitFor() != -1) {
                data[subsidiaryColIndex.getDebitFor()] = x.getDebitFor();
            }
            if (subsidiaryColIndex.getDebitQty() != -1) {
                data[subsidiaryColIndex.getDebitQty()] = x.getDebitQty();
            }
            data[subsidiaryColIndex.getCreditLocal()] = x.getCreditLocal();
            data[subsidiaryColIndex.getDebitLocal()] = x.getDebitLocal();
            String rowType = x.getRowtype();
            data[subsidiaryColIndex.getRowType()] = rowType;
            // Row type "1" takes the end date of the start period, "2" the booked date, "4" and
            // "5" the end date of the row's own period, and any other type leaves the date null;
            // periodMap must hold each period looked up here.
            if ("1".equals(rowType)) {
                data[subsidiaryColIndex.getNameCtrlDate()] = periodMap.get(qpRpt.getStartPeriod()).getEnddate();
            } else if ("2".equals(rowType)) {
                data[subsidiaryColIndex.getNameCtrlDate()] = x.getBookedDate();
            } else if ("4".equals(rowType) || "5".equals(rowType)) {
                data[subsidiaryColIndex.getNameCtrlDate()] = periodMap.get(x.getPeriodId()).getEnddate();
            }
            List<Integer> flexIndexes = subsidiaryColIndex.getFlexIndexes();
            // Flex values are copied by position, so flex index i takes the value of flex tuple
            // entry i.
            for (int i = 0; i < flexIndexes.size(); i++) {
                data[flexIndexes.get(i)] = x.getFlexTuple()[i].item2;
            }
            detailDataList.add(data);
        });
        DataSet detailDataSet = Algo.create(AuxSubLedgerQueryRpt.class.getName() + "#createDataSet").createDataSet(detailDataList.iterator(), newRowMeta);
        return detailDataSet;
    }

    /**
     * Builds the query parameter object from the filter and stores it with the account, period,
     * voucher-type and org currency maps for the later stages.
     */
    private void init(ReportQueryParam reportQueryParam) {
        FilterInfo filterInfo = reportQueryParam.getFilter();
        MulOrgQPRpt qpRpt = new MulOrgQPRpt(filterInfo, "t_rpt_aux_subledger");
        qpRpt.setShowAssist(true);
        qpRpt.setShowOrg(true);
        // Writes the serialized currency type to the report distributed cache under a fixed key.
        CacheHelper.getDistributeCache(CacheModule.report)
                .put("AuxSubLedgerQueryRpt-qpRpt", SerializationUtils.toJsonString(qpRpt.getCurType()));
        List<Tuple<String, String>> assTypenameList = FlexUtils.buildAssTypenameList(reportQueryParam);


        Map<String, Map> orgAccountbookMap = SubsidiaryReportDatasetBuilder.initOrgAccountbookMap(new HashSet<>(qpRpt.getAllEntityOrgs()),
                filterInfo.getLong("booktype"));
        // Only the orgCurLocal sub-map of the org account book data is kept.
        Map<Long, Long> orgCurLocalMap = orgAccountbookMap.get("orgCurLocal");

        Tuple<Map<Long, String>, Map<Long, String>> vouchertypeMap = SubsidiaryReportDatasetBuilder.initVoucherTypeMap();
        Map<Long, SubsidiaryAccount> acctMID2IDMap = SubsidiaryReportDatasetBuilder.initAcctMID2IDMap(qpRpt);
        Map<Long, SubsidiaryAccount> acctID2MIDMap = SubsidiaryReportDatasetBuilder.initAcctID2MIDMap(qpRpt);

        Map<Long, SubsidiaryPeriod> periodMap = SubsidiaryReportDatasetBuilder.initPeriodMap(filterInfo);
        List<FilterItemInfo> flexFilterItems = filterInfo.getFlexFilterItems();
        List<String> flexFieldNames = new ArrayList<>(flexFilterItems.size());
        for (int i = 0; i < flexFilterItems.size(); i++) {
            // Flex columns are named assval, assval1, assval2 and so on; three flex filters give
            // assval, assval1, assval2.
            String aliasVal = "assval" + (i == 0 ? "" : i);
            flexFieldNames.add(aliasVal);
        }

        reportQueryParam.getCustomParam().put("queryParamRpt", qpRpt);
        reportQueryParam.getCustomParam().put("orgCurLocalMap", orgCurLocalMap);
        reportQueryParam.getCustomParam().put("vouchertypeMap", vouchertypeMap);
        reportQueryParam.getCustomParam().put("acctMID2IDMap", acctMID2IDMap);
        reportQueryParam.getCustomParam().put("acctID2MIDMap", acctID2MIDMap);
        reportQueryParam.getCustomParam().put("periodMap", periodMap);
        reportQueryParam.getCustomParam().put("flexFieldNames", flexFieldNames);
        reportQueryParam.getCustomParam().put("assTypenameList", assTypenameList);
    }

    /**
     * 分桶查询
     */
    private DataSet queryVoucherByBatch(ReportQueryParam reportQueryParam) {
        // 查询每组的期初余额，只需要组内的期初
        long tick = System.currentTimeMillis();
        // 获得当前bacth 组
        BalanceGroupRow balanceGroupRow = SerializationUtils.fromJsonString(reportQueryParam.byBatchInfo().getCurrentBatchRows()
                .get(0).getString(1), BalanceGroupRow.class);
        // The current batch group was deserialized from column 1 of the batch row; the flex
        // filters below are narrowed to that group's values in place on the shared filter.
        FilterInfo filterInfo = reportQueryParam.getFilter();
        List<FilterItemInfo> flexFilterItems = filterInfo.getFlexFilterItems();
        Map<Integer, Boolean> assEmptyMap = new HashMap<>(8);
        List<Tuple<String, String>> assTypenameList = (List<Tuple<String, String>>) reportQueryParam.getCustomParam()
                .get("assTypenameList");
        // An entity-backed position whose group value is 0, or any position whose value is null,
        // gets an empty filter and an assEmptyMap entry; with entity ids on both positions and
        // values [0, 15], position 0 maps to true and position 1 is filtered to {15}.
        for (int i = 0; i < flexFilterItems.size(); i++) {
            FilterItemInfo flexFilter = flexFilterItems.get(i);
            String entityId = assTypenameList.get(i).item2;
            if (entityId != null && Objects.equals(balanceGroupRow.getFlexTuple()[i].item2, 0)) {
                flexFilter.setValue(Collections.emptySet());
                assEmptyMap.put(i, entityId != null);
            } else if (Objects.isNull(balanceGroupRow.getFlexTuple()[i].item2)) {
                flexFilter.setValue(Collections.emptySet());
                // The entry is true for an entity-backed position and false otherwise, which tells
                // filterEmpty whether to require 0 or null.
                assEmptyMap.put(i, entityId != null);
            } else {
                flexFilter.setValue(Collections.singleton(balanceGroupRow.getFlexTuple()[i].item2));
            }
        }
        // The begin query is narrowed to the group, then filterEmpty keeps only rows whose empty
        // assist columns match the map.
        DataSet beginDataSet = SubsidiaryReportDatasetBuilder.queryPeriodBeginByBatch(reportQueryParam,balanceGroupRow);
        beginDataSet = filterEmpty(assEmptyMap, beginDataSet);
        List<SubsidiaryRow> beginList =
                ReportBalanceUtil.convertDataSetToList(reportQueryParam, beginDataSet, new AuxPeriodBeginConverter());
        ReportBalanceUtil.groupBalance(beginList);

        logger.info("queryVoucherByBatch_cost queryPeriodBeginByBatch:{}ms", (System.currentTimeMillis() - tick));
        tick = System.currentTimeMillis();

        // The same map is passed so voucher rows are filtered the same way as the begin rows.
        Tuple<List<SubsidiaryRow>, RowMeta> voucher = queryVoucher(reportQueryParam, balanceGroupRow, assEmptyMap);
        logger.info("queryVoucherByBatch_cost queryVoucher:{}ms", (System.currentTimeMillis() - tick));
        tick = System.currentTimeMillis();

        List<SubsidiaryRow> resultDataList =
                ReportBalanceUtil.calculateWithPeriodBegin(reportQueryParam, beginList, voucher.item1);
        logger.info("queryVoucherByBatch_cost calculateWithPeriodBegin:{}ms", (System.currentTimeMillis() - tick));
        // Unlike the once path, batch output is not sorted by assist number.
        DataSet dataSet = createDataSet(reportQueryParam, resultDataList, voucher.item2);
        return dataSet;
    }

    // 按辅助项为空的标记过滤：为true时要求值为0，为false时要求值为null
    private DataSet filterEmpty(Map<Integer, Boolean> assEmptyMap, DataSet dataSet) {
        // A null or empty map, as in the once path, returns the dataset unchanged.
        if (null == assEmptyMap || assEmptyMap.isEmpty()) {
            return dataSet;
        }
        dataSet = dataSet.filter(new FilterFunction() {
            @Override
            public boolean test(Row row) {
                for (Map.Entry<Integer, Boolean> assEmptyObj : assEmptyMap.entrySet()) {
                    Integer index = assEmptyObj.getKey();
                    String assFieldName = index == 0 ? "assval" : "assval" + index;
                    // True entries need the column to equal Long 0 and false entries need it to be
                    // null; with map {1: false}, any row whose assval1 is not null is dropped.
                    if (assEmptyObj.getValue() && !Objects.equals(row.get(assFieldName), 0L)) {
                        return false;
                    } else if (!assEmptyObj.getValue() && !Objects.isNull(row.get(assFieldName))) {
                        return false;
                    }
                }
                return true;
            }
        });
        return dataSet;
    }

    /**
     * Takes the remaining limit from the custom parameters and passes it to the voucher query with
     * the group.
     */
    private Tuple<List<SubsidiaryRow>, RowMeta> queryVoucher(ReportQueryParam reportQueryParam, BalanceGroupRow balanceGroupRow,
                                                             Map<Integer, Boolean> assEmptyMap) {
        int limit = (int) reportQueryParam.getCustomParam().get("limit");
        DataSet voucherDataSet = SubsidiaryReportDatasetBuilder.queryVoucherByBatch(reportQueryParam,balanceGroupRow,limit);
        voucherDataSet = filterEmpty(assEmptyMap, voucherDataSet);
        List<SubsidiaryRow> voucherList = ReportBalanceUtil.convertDataSetToList(reportQueryParam,
                voucherDataSet, new AuxVoucherConverter());
        // Stores the remainder after filterEmpty, so dropped rows use none of the limit; with
        // limit 100000 and 30000 rows kept, 70000 is stored.
        reportQueryParam.getCustomParam().put("limit", limit - voucherList.size());
        return Tuple.create(voucherList, voucherDataSet.getRowMeta());
    }

    /**
     * Builds its own query parameter object from the filter, because it does not read the custom
     * parameters that init fills.
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
        FilterInfo filterInfo = getQueryParam().getFilter();
        MulOrgQPRpt qpRpt = new MulOrgQPRpt(filterInfo, "t_rpt_aux_subledger");
        qpRpt.setShowAssist(true);
        qpRpt.setShowOrg(true);

        List<Tuple<String, String>> assTypenameList = FlexUtils.buildAssTypenameList(getQueryParam());
        List<AbstractReportColumn> reportColumn = new AuxSubLedgerHelper(qpRpt, assTypenameList)
                .getReportColumn(columns);
        // The flattened list holds the same column objects as the tree, so setHide here also hides
        // the columns inside groups.
        List<ReportColumn> list = getAllReportColumns(reportColumn);
        for (ReportColumn column : list) {
            String fieldKey = column.getFieldKey();
            switch (fieldKey) {
                case "debitrpt":
                case "creditrpt":
                case "endrpt":
                    // Reporting-currency columns are shown only with isShowRpt, and measure unit
                    // only with isShowQty; other keys are left as they are.
                    column.setHide(!qpRpt.isShowRpt());
                    break;
                case "measureunit":
                    column.setHide(!qpRpt.isShowQty());
                    break;
            }
        }
        // Adds a hidden text column keyed fentryid, then the custom columns configured for
        // t_rpt_aux_subledger.
        ReportColumn ventryColumn = new ReportColumn();
        ventryColumn.setHide(true);
        ventryColumn.setFieldKey("fentryid");
        ventryColumn.setFieldType("text");
        reportColumn.add(ventryColumn);
        reportColumn.addAll(ReportFieldSettingUtil.createCustomColumns("t_rpt_aux_subledger"));
        return reportColumn;
    }

    /**
     * Walks column groups recursively and collects the leaf ReportColumn objects; column types
     * other than these two are skipped.
     */
    private List<ReportColumn> getAllReportColumns(List<AbstractReportColumn> columns) {
        List<ReportColumn> list = new ArrayList<>();
        for (AbstractReportColumn column : columns) {
            if (column instanceof ReportColumn) {
                list.add((ReportColumn) column);
            } else if (column instanceof ReportColumnGroup) {
                ReportColumnGroup group = (ReportColumnGroup) column;
                list.addAll(getAllReportColumns(group.getChildren()));
            }
        }
        return list;
    }
}
