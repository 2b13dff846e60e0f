/*
 * Fetches up to top voucher rows for a report, using per-dimension entry counts in t_gl_balance to
 * work out which dimension values the first top rows can come from before any voucher is read.
 * query extends and enhances the filters, splits them into balance-table filters and voucher-only
 * filters, and builds matching balance and voucher group/order field lists through OrderByHelper.
 * If any filter cannot be expressed on the balance table, it falls back to a single direct voucher
 * query. Otherwise it scans a grouped sum of fcount in dimension order to collect the in-limit
 * values and the values of the group that crosses top. The voucher queries then filter on those
 * values with "in" conditions, and the result pairs the DataSet with a row count.
 */
package kd.fi.gl.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.fi.gl.common.Tuple;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.fi.bd.service.balance.VoucherQueryUtils;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.exception.GLErrorCode;
import kd.fi.gl.model.schema.VoucherSchema;
import kd.fi.gl.report.CurType;
import kd.fi.gl.report.QueryParamRpt;

import org.apache.commons.collections4.list.UnmodifiableList;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Triple;

/**
 * 限定条数时进行凭证查询的工具类
 */
public class LimitSizeVchQueryUtils {

    private static final VoucherSchema VOUCHER = VoucherSchema.instance;

    private static final Log LOGGER = LogFactory.getLog(LimitSizeVchQueryUtils.class);

    /**
     * Longest filter text written to the log per filter; longer texts are cut by
     * formatFilterAsString.
     */
    private static final int FILTER_LEN_LIMIT = 500;

    /**
     * Returns the voucher DataSet and a count. On the custom-filter path the count is the number
     * of rows read; when the summed balance count stays below top it is that sum; otherwise it is
     * top itself.
     */
    public static Tuple<DataSet, Integer> query(QueryParamRpt qpRpt, String selectFields, QFilter[] filters, int top) {
        // 1. 根据币别类型和是否显示数量增加过滤条件
        List<QFilter> filterList = addFeatureFilter(qpRpt, filters);
        // This unenhanced array is what the custom-filter fallback passes straight to
        // VoucherQueryUtils.queryDataSet.
        QFilter[] originalFilters = filterList.toArray(new QFilter[0]);
        LOGGER.info("original filters: " + formatFilterAsString(Arrays.stream(originalFilters)));

        // 2. 增强过滤条件
        List<QFilter> vchFilters = Arrays.stream(VoucherQueryUtils.enhanceFilters(originalFilters, true))
                .collect(Collectors.toList());

        LOGGER.info("after enhance: " + formatFilterAsString(vchFilters.stream()));

        // 2. 过滤的字段分离出 对余额表进行查询的字段，以及对分录中特定字段的过滤。
        Triple<Boolean, List<QFilter>, List<QFilter>> balAndExtVchFilters =
                tryTransferToBalAndExtVchFilters(vchFilters);
        Boolean existCustomFilter = balAndExtVchFilters.getLeft();
        List<QFilter> balDimFilters = balAndExtVchFilters.getMiddle();
        List<QFilter> extraFilters = balAndExtVchFilters.getRight();

        LOGGER.info("parsed balance filter: " + formatFilterAsString(balDimFilters.stream()));
        LOGGER.info("extra voucher filter: " + formatFilterAsString(extraFilters.stream()));

        // 3. 分离的参数
        OrderByHelper helper = new OrderByHelper(balDimFilters);
        UnmodifiableList<String> balGroupAndOrderBy = helper.balGroupAndOrderBy;
        // 与balGroupAndOrderBy对应的凭证字段集合
        UnmodifiableList<String> vchGroupAndOrderBy = helper.vchGroupAndOrderBy;

        // 4. 存在自定义字段，按照全量查询
        if (existCustomFilter) {
            DataSet vchDs = VoucherQueryUtils.queryDataSet(selectFields, originalFilters, String.join(", ", vchGroupAndOrderBy), top);
            // Counting runs on a copy so that vchDs itself is returned to the caller unread.
            int count = vchDs.copy().count(vchDs.getRowMeta().getFields()[0].getAlias(), false);
            return new Tuple<>(vchDs, count);
        }

        // 5 查询余额表
        String[] params = getParamForCountQuery(balDimFilters, balGroupAndOrderBy);

        // 按维度汇总余额表中的分录数量
        String sql = String.format("select sum(fcount) count, %s from t_gl_balance where %s group by %s order by %s", params[0], params[1], params[2], params[3]);
        return DB.query(new DBRoute("fi"), sql, resultSet -> {
            Map<String, Set<Long>> inLimitValues = new HashMap<>();
            Map<String, Set<Long>> onLimitValues = new HashMap<>();
            balGroupAndOrderBy.forEach(balField -> {
                inLimitValues.put(balField, new HashSet<>());
                onLimitValues.put(balField, new HashSet<>());

            });
            int totalCount = 0;
            int preCount = 0;
            boolean collectedEnoughData = false;
            boolean containOtherDim = false;
            // Example with top = 100 and group counts 40, 50, 30: rows one and two put their
            // values in inLimitValues (totals 40, 90). Row three sets preCount to 90, lifts the
            // total to 120 and goes to onLimitValues. Scanning then continues until a row whose
            // every value is already in-limit is found.
            while (resultSet.next()) {
                // dimension values info of record which might hit the top record, add them to set
                if (!collectedEnoughData) {
                    preCount = totalCount;
                    totalCount += resultSet.getInt("count");
                    if (totalCount < top) {
                        for (String field : balGroupAndOrderBy) {
                            inLimitValues.get(field).add(resultSet.getLong(field));
                        }
                    } else {
                        // enough data has collected
                        collectedEnoughData = true;
                        for (String field : balGroupAndOrderBy) {
                            onLimitValues.get(field).add(resultSet.getLong(field));
                        }
                    }
                } else {
                    // stop once a record beyond the top set has all its dimension values in the in-limit set
                    containOtherDim = balGroupAndOrderBy.stream()
                            .allMatch(balField -> inLimitValues.get(balField).contains(extractValue(resultSet, balField)));
                    if (containOtherDim) {
                        break;
                    }
                }
            }

            LOGGER.info(String.format("count %s, preCount %s, collectedEnoughData %s, containOtherDim %s", totalCount, preCount, collectedEnoughData, containOtherDim));

            // 总数不足top条，全部查询
            if (totalCount < top) {
                // Every group read was in-limit, so the in-limit values alone select all matching
                // vouchers; no order is needed and top caps the rows.
                DataSet allSize = doExtVoucherQuery(selectFields, extraFilters.toArray(new QFilter[0]), null, top, inLimitValues);
                return new Tuple<>(allSize, totalCount);
            }

            String orderByInSql = null;
            // The in-limit values also select the crossing group's vouchers when each of its values
            // lies among them; ordered, the in-limit groups come first.
            if (containOtherDim || balGroupAndOrderBy.stream()
                    .allMatch(balField -> inLimitValues.get(balField).containsAll(onLimitValues.get(balField)))) {
                orderByInSql = String.join(", ", vchGroupAndOrderBy);
            }

            // inSize is capped at preCount, the summed count of the in-limit groups, and
            // leavedSize at top - preCount rows from the crossing group. In the example these are
            // 90 and 10, which together make top.
            DataSet inSize = doExtVoucherQuery(selectFields, extraFilters.toArray(new QFilter[0]), orderByInSql, preCount, inLimitValues);
            DataSet leavedSize = doExtVoucherQuery(selectFields, extraFilters.toArray(new QFilter[0]), null, top - preCount, onLimitValues);


            // The count returned is top rather than the number of rows in the union.
            DataSet vchDS = inSize.union(leavedSize);
            return new Tuple<>(vchDS, top);
        });
    }

    private static List<QFilter> addFeatureFilter(QueryParamRpt qpRpt, QFilter[] filters) {
        List<QFilter> filterList = Arrays.stream(filters).collect(Collectors.toList());
        // With all currencies, entries in currency -1 are excluded; when quantities are shown,
        // entries in unit -1 are excluded. Both are added to a new list, so the caller's array is
        // unchanged.
        if (qpRpt.getCurType() == CurType.ALL) {
            filterList.add(VOUCHER.currency.toFilter("!=", -1));
        }
        if (qpRpt.isShowSumQty()) {
            filterList.add(VOUCHER.unit.toFilter("!=", -1));
        }
        return filterList;
    }

    /**
     * Wraps getLong because the allMatch lambda in query cannot throw the checked SQLException; a
     * failure is logged and rethrown as KDBizException.
     */
    private static long extractValue(ResultSet rs, String fieldName) {
        try {
            return rs.getLong(fieldName);
        } catch (SQLException e) {
            LOGGER.error(e);
            throw new KDBizException(GLErrorCode.SYS_ERR);
        }
    }

    /**
     * 分离余额表查询条件和凭证额外过滤条件；无法转换的条件标记为存在自定义条件。
     */
    private static Triple<Boolean, List<QFilter>, List<QFilter>> tryTransferToBalAndExtVchFilters(List<QFilter> vchFilters) {
        List<QFilter> vchExtFilters = new ArrayList<>();
        List<QFilter> balFilters = new ArrayList<>();
        // Prefixed with "entries." so they compare against voucher entry property names in the
        // switch below.
        Set<String> vchComAssistKeys = ComAssistTable.getMaxCommonAssistKeys().stream()
                .map(k -> "entries." + k).collect(Collectors.toSet());
        boolean existCustomFilter = false;
        for (QFilter filter : vchFilters) {
            String property = filter.getProperty();
            switch (property) {
                // 分录组织和分录期间条件忽略
                case "entries.eorg":
                case "entries.eperiod":
                    break;
                case "org":
                case "booktype":
                case "period":
                case "entries.measureunit":
                case "entries.currency":
                    // These dimensions become balance filters only; the voucher query later
                    // filters on them through the values read from the balance table.
                    balFilters.add(new QFilter(VCH_2_BAL.get(property), filter.getCP(), filter.getValue()));
                    break;
                case "entries.account":
                    // 余额表按科目主版本过滤，凭证仍按原科目过滤
                    balFilters.add(convertAcctF(filter));
                    // The balance filter uses master ids, so the voucher side keeps the original
                    // account ids to limit entries to the chosen account versions.
                    vchExtFilters.add(filter);
                    break;
                case "billstatus":
                    vchExtFilters.add(filter);
                    break;
                default:
                    // 公共辅助核算项转为余额表条件，其他字段视为自定义条件
                    if (vchComAssistKeys.contains(property)) {
                        // Drops the "entries." prefix, leaving the bare assist key as the balance
                        // field name.
                        balFilters.add(new QFilter(property.split("\\.")[1], filter.getCP(), filter.getValue()));
                    } else {
                        // Any such filter sends query to the direct voucher query, since the
                        // balance counts cannot reflect it.
                        existCustomFilter = true;
                    }
                    break;
            }

        }
        return Triple.of(existCustomFilter, balFilters, vchExtFilters);
    }

    private static DataSet doExtVoucherQuery(String selectFields, QFilter[] extVchFilters, String orderBy, int top,
                                             Map<String, Set<Long>> balDimValues) {
        List<QFilter> vchExtFilters = new LinkedList<>();
        // Each balance dimension becomes an "in" filter on its voucher field, found through
        // BAL_2_VCH or, for assist keys, by adding the "entries." prefix.
        balDimValues.forEach((balField, ids) -> vchExtFilters.add(new QFilter(BAL_2_VCH.getOrDefault(balField, "entries." + balField), "in", ids)));
        vchExtFilters.addAll(Arrays.asList(extVchFilters));
        LOGGER.info("do extra voucher query: " + formatFilterAsString(vchExtFilters.stream()));
        return VoucherQueryUtils.queryDataSet(selectFields, vchExtFilters.toArray(new QFilter[0]), orderBy, top);
    }

    /**
     * 将科目ID过滤条件转换为科目主版本ID过滤条件
     */
    private static QFilter convertAcctF(QFilter vchAcctF) {
        QFilter idF = new QFilter("id", vchAcctF.getCP(), vchAcctF.getValue());
        // Loads the matched accounts from bd_accountview and collects their masterid values, which
        // t_gl_balance keys its account column by.
        List<Long> mids = BusinessDataServiceHelper.loadFromCache("bd_accountview", "masterid", idF.toArray())
                .values().stream().map(acct -> acct.getLong("masterid"))
                .collect(Collectors.toList());
        return new QFilter("account", "in", mids);
    }

    /**
     * @return select-clause, where-clause, group-by-clause and order-by-clause
     */
    private static String[] getParamForCountQuery(List<QFilter> filtersForBalance, UnmodifiableList<String> balOrderBy) {
        MainEntityType balanceEntityType = MetadataServiceHelper.getDataEntityType("gl_balance");
        List<QFilter> emptyFilters = new LinkedList<>();
        for (QFilter filter : filtersForBalance) {
            // A filter whose text contains "()" is treated as empty; it is still renamed below and
            // then removed.
            if (filter.toString().contains("()")) {
                emptyFilters.add(filter);
                LOGGER.warn("caught empty filter " + filter);
            }
            // 需要使用数据库字段去查询
            String dbFieldName = balanceEntityType.getProperty(filter.getProperty()).getAlias();
            // Renames the caller's filter object itself, so balDimFilters now carries column
            // names.
            filter.__setProperty(dbFieldName);
        }
        if (!emptyFilters.isEmpty()) {
            filtersForBalance.removeAll(emptyFilters);
            // One always-false condition stands in for all empty filters, so the count query
            // returns no rows.
            filtersForBalance.add(QFilter.of("1!=1"));
        }
        String filter = filtersForBalance.stream().map(QFilter::toString).collect(Collectors.joining(" and "));
        String groupBy = balOrderBy.stream()
                .map(balanceEntityType::getProperty).map(DynamicProperty::getAlias)
                .collect(Collectors.joining(", "));
        // Each column is aliased back to its entity key, so resultSet.getLong(field) in query and
        // the order-by below can use the entity names.
        String select = balOrderBy.stream().map(key -> balanceEntityType.getProperty(key).getAlias() + " " + key)
                .collect(Collectors.joining(", "));
        String balSqlOrderBy = String.join(", ", balOrderBy);
        return new String[]{select, filter, groupBy, balSqlOrderBy};

    }

    private static String formatFilterAsString(Stream<QFilter> filterStream) {
        return StringUtils.join(filterStream.map(x -> {
            if (null == x) {
                return "null";
            }
            String fullString = x.toString();
            // Example: a 620-character filter logs its first 500 characters followed by "--ignore
            // 120 chars -- ".
            return fullString.length() <= FILTER_LEN_LIMIT
                    ? fullString
                    : fullString.substring(0, FILTER_LEN_LIMIT) + String.format("--ignore %s chars -- ", fullString.length() - FILTER_LEN_LIMIT);
        }).collect(Collectors.toList()), " | ");
    }

    /**
     * Maps voucher filter properties to balance fields for tryTransferToBalAndExtVchFilters; it
     * holds six entries despite the initial capacity of 4, and HashMap grows to fit them.
     */
    private final static Map<String, String> VCH_2_BAL = new HashMap<String, String>(4) {
        {
            put("org", "org");
            put("booktype", "booktype");
            put("period", "period");
            put("entries.account", "account");
            put("entries.currency", "currency");
            put("entries.measureunit", "measureunit");
        }
    };

    /**
     * The inverse map. It must stay declared below VCH_2_BAL, because static fields initialise in
     * textual order; toMap would throw if two voucher keys shared one balance name.
     */
    private final static Map<String, String> BAL_2_VCH = VCH_2_BAL.entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));

    private final static List<String> ALL_VCH_DIM_AND_ORDER = Arrays.asList(
            VOUCHER.org.toFullName(),
            VOUCHER.bookType.toFullName(),
            VOUCHER.currency.toFullName(),
            VOUCHER.unit.toFullName(),
            VOUCHER.period.toFullName()
    );

    /**
     * Keeps the order of ALL_VCH_DIM_AND_ORDER, translated through VCH_2_BAL; this order drives
     * both the balance SQL group/order and the voucher ordering.
     */
    private final static List<String> ALL_BAL_DIM_AND_ORDER = ALL_VCH_DIM_AND_ORDER.stream()
            .map(VCH_2_BAL::get).collect(Collectors.toList());

    /**
     * 封装了根据筛选参数得出的凭证和余额表对应的分组排序字段顺序
     */
    private static class OrderByHelper {
        protected final UnmodifiableList<String> balGroupAndOrderBy;
        protected final UnmodifiableList<String> vchGroupAndOrderBy;

        /**
         * Keeps only the dimensions that have a balance filter, in the fixed order, then adds
         * every common assist key whether or not it is filtered. Each group field therefore
         * becomes an "in" condition on the voucher query.
         */
        private OrderByHelper(List<QFilter> balDimFilters) {
            Set<String> existedBalDim = new HashSet<>();
            balDimFilters.forEach(dimFilter -> existedBalDim.add(dimFilter.getProperty()));
            List<String> existedBalOrderBy = ALL_BAL_DIM_AND_ORDER.stream().filter(existedBalDim::contains).collect(Collectors.toList());
            List<String> vchOrderBy = existedBalOrderBy.stream().map(BAL_2_VCH::get).collect(Collectors.toList());

            // insert common assist keys right after org
            int insertIndex = existedBalOrderBy.indexOf("org") + 1;
            List<String> maxCommonAssistKeys = ComAssistTable.getMaxCommonAssistKeys();
            for (int i = maxCommonAssistKeys.size() - 1; i >= 0; i--) {
                String comAssistKey = maxCommonAssistKeys.get(i);
                existedBalOrderBy.add(insertIndex, comAssistKey);
                vchOrderBy.add(insertIndex, "entries." + comAssistKey);
            }
            balGroupAndOrderBy = new UnmodifiableList<>(existedBalOrderBy);
            vchGroupAndOrderBy = new UnmodifiableList<>(vchOrderBy);
        }
    }

}
