/*
 * Supplies rows, counts and totals for the voucher list by adjusting the inherited query builder
 * before any query runs. On first use, getQueryBuilder adds data-permission filters for the common
 * assist fields and records the builder in a set so they are added once. getData enhances filters
 * and sort order, lets a factory choose the query implementation, and keeps that query so
 * getQueryResult reads from the last one run. The count and summary methods re-apply filter
 * enhancement themselves, so they do not depend on getData running first. Counts take an optimized
 * path when the helper allows it and otherwise fall back to the parent.
 */
package kd.fi.gl.formplugin.voucher;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import org.apache.commons.collections4.CollectionUtils;
import kd.fi.bd.service.balance.AppHelper;
import kd.fi.bd.service.balance.OrderEnhanceParam;
import kd.fi.bd.service.balance.VoucherOrderbyEnhancer;
import kd.fi.bd.service.balance.VoucherQueryUtils;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.comassist.service.ComAssistService;
import kd.fi.gl.formplugin.comassist.ComAssistListDataProvider;
import kd.fi.gl.formplugin.voucher.list.VoucherListContext;
import kd.fi.gl.formplugin.voucher.list.VoucherQueryFactory;
import kd.fi.gl.voucher.count.VoucherCountHelper;

public class VoucherListDataProvider extends ComAssistListDataProvider {

    private static final Log LOG = LogFactory.getLog(VoucherListDataProvider.class);
    private final IFormView view;
    /**
     * Replaced on every getData call; until getData runs, getQueryResult reads from this initial
     * instance.
     */
    private IQuery iQuery = new VoucherIdQuery();
    /**
     * Builders that already went through permission filtering; add both checks and records, so
     * repeated getQueryBuilder calls do not append the same filters twice.
     */
    private final Set<QueryBuilder> processedQueryBuilderSet = new HashSet<>();
    private static final String ENTRIES_PREFIX = "entries.";

    public VoucherListDataProvider(IFormView view) {
        super(view);
        this.view = view;
    }

    /**
     * A missing property counts as true; any value other than "true" (case-insensitive) gives
     * false.
     */
    protected boolean isOnlyPK4SelectedAllRows() {
        return Boolean.parseBoolean(AppHelper.getSystemProperty("fi.gl.voucher.query.isOnlyPK4SelectedAllRows",
                Boolean.TRUE.toString()));
    }

    @Override
    public QueryBuilder getQueryBuilder() {
        QueryBuilder queryBuilder = super.getQueryBuilder();
        // A builder is marked as processed even when there is no view, so it is never filtered
        // later either.
        if (!this.processedQueryBuilderSet.add(queryBuilder) || view == null) {
            return queryBuilder;
        }
        // The page cache holds a JSON array of org ids; a missing or empty entry leaves the
        // builder without permission filters.
        List<Long> orgs = JSON.parseArray(view.getPageCache().get("alluseorg"), Long.class);
        if (CollectionUtils.isEmpty(orgs)) {
            return queryBuilder;
        }
        // restrict each common assist entry field to the ids the user has data permission for
        ComAssistTable.get(orgs.get(0), super.getBookTypeID(this.getEntityType().getName())).ifPresent(
                e -> {
                    e.getCommonAssists().forEach(assist -> {
                        // The filters are re-read on each pass, so each assist's condition adds to
                        // those added before it.
                        List<QFilter> filters = new ArrayList<>(Arrays.asList(queryBuilder.getFilters()));
                        ComAssistService.getDataPermIds(assist, orgs, "id")
                                .ifPresent(idNames -> filters.add(new QFilter(ENTRIES_PREFIX + assist.key, "in", idNames)));
                        queryBuilder.setFilters(filters.toArray(new QFilter[0]));
                    });
                }
        );
        return queryBuilder;
    }

    protected boolean isRegisterProperty() {
        return true;
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        QueryBuilder queryBuilder = this.getQueryBuilder();
        LOG.info("VoucherList_isSelectedAllRows:" + queryBuilder.isSelectedAllRows());
        // Any visible column under entries switches filter and order enhancement to entry level.
        boolean entrySelect = existsEntrySelect(this.getVisibleSelectFieldList());
        this.enhanceFilters(queryBuilder, entrySelect);
        OrderEnhanceParam param = new OrderEnhanceParam(queryBuilder.getFilters(), queryBuilder.getOrderBys(), entrySelect);
        // The order enhancer sees filters that were already enhanced, so enhanceFilters must run
        // first.
        queryBuilder.setOrderBys(VoucherOrderbyEnhancer.enhanceOrderby(param));
        LOG.info("VoucherList_debug: isForceSQlQuery: {}, orderbys: {}", isForceSqlQuery(), queryBuilder.getOrderBys());
        VoucherListContext context = new VoucherListContext(this.getQueryBuilder());
        context.setForceSqlQuery(isForceSqlQuery());
        context.setSelectEntry(entrySelect);
        // The factory chooses the implementation from the force-SQL flag and whether entries are
        // selected.
        iQuery = VoucherQueryFactory.getVoucherQuery(context);
        iQuery.setDataEntityTypes(this.getDataEntityTypes());
        LOG.info("VoucherList_query used:" + iQuery.getClass().getName());
        LOG.info("VoucherList_final query builder:" + formatQueryBuilder(queryBuilder));
        return iQuery.getData(queryBuilder);
    }
    private boolean existsEntrySelect(List<ListField> visibleSelectField) {
        // Fields with a null name are skipped rather than failing the match.
        return visibleSelectField.stream().anyMatch(x -> x.getFieldName() != null && x.getFieldName().startsWith("entries."));
    }

    /**
     * Used only for logging; any error is logged and yields an empty string, so the query still
     * runs.
     */
    private String formatQueryBuilder(QueryBuilder queryBuilder) {
        try {
            Map<String, String> params = new HashMap<>(8);
            params.put("sumFields", StringUtils.join(queryBuilder.getSumFields().toArray()));
            params.put("selectFields", queryBuilder.getSelectFields());
            params.put("filters", StringUtils.join(queryBuilder.getFilters()));
            params.put("orderBys", queryBuilder.getOrderBys());
            params.put("start", String.valueOf(queryBuilder.getStart()));
            params.put("limit", String.valueOf(queryBuilder.getLimit()));
            params.put("entityType", queryBuilder.getEntityType().getName());
            params.put("pkFields", StringUtils.join(queryBuilder.getPkFields().toArray()));
            params.put("seqField", queryBuilder.getSeqField());
            params.put("mergeRow", String.valueOf(queryBuilder.isMergeRow()));
            params.put("maxReturnData", String.valueOf(queryBuilder.getMaxReturnData()));
            return SerializationUtils.toJsonString(params);
        } catch (Exception e) {
            LOG.error("failed to serialize queryBuilder:" + e.getMessage(), e);
            return "";
        }
    }

    @Override
    public QueryResult getQueryResult() {
        return iQuery.getQueryResult();
    }

    @Override
    public int getRealCount() {
        // Filters are enhanced here as well because a count may be requested without a prior
        // getData.
        enhanceFilters(getQueryBuilder(), existsEntrySelect(this.getQueryBuilder().getVisibleSelectFieldList()));
        if (VoucherCountHelper.checkFilterOptEnable(getQueryBuilder().getFilters())) {
            List<QFilter> qFilters = VoucherCountHelper.optimizeVoucherFilters(getQueryBuilder().getFilters());
            // Entry-level primary keys mean one list row per entry, so entries are counted instead
            // of vouchers.
            List<ListField> entryFields = getQueryBuilder().getPkFields().stream()
                    .filter(e -> e.getKey().contains("entries."))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(entryFields)) {
                return VoucherCountHelper.queryVoucherCount(qFilters);
            } else {
                return VoucherCountHelper.queryEntryCount(qFilters);
            }
        }
        return super.getRealCount();
    }

    @Override
    public int getBillDataCount() {
        enhanceFilters(getQueryBuilder(), existsEntrySelect(this.getQueryBuilder().getVisibleSelectFieldList()));
        // Unlike getRealCount, this always counts vouchers, whatever the primary key fields are.
        if (VoucherCountHelper.checkFilterOptEnable(getQueryBuilder().getFilters())) {
            List<QFilter> qFilters = VoucherCountHelper.optimizeVoucherFilters(getQueryBuilder().getFilters());
            return VoucherCountHelper.queryVoucherCount(qFilters);
        }
        return super.getBillDataCount();
    }

    @Override
    public List<SummaryResult> getSummaryResults() {
        enhanceFilters(getQueryBuilder(), existsEntrySelect(this.getQueryBuilder().getVisibleSelectFieldList()));
        // The parent computes the totals, but against the enhanced filters set just above.
        return super.getSummaryResults();
    }

    private void enhanceFilters(QueryBuilder queryBuilder, boolean selectEntry) {
        QFilter[] filters = queryBuilder.getFilters();
        // The cast requires the list entity to be a MainEntityType; any other type throws
        // ClassCastException.
        QFilter[] enhanceFilters = VoucherQueryUtils.enhanceFilters(filters, selectEntry, (MainEntityType) this.getEntityType());
        queryBuilder.setFilters(enhanceFilters);
    }
}
