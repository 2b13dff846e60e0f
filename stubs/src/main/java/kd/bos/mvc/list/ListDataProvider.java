// Stand-in for the host platform: the data provider of a list: the page of rows, their counts and
// totals, queried through the ORM as the query builder says. The stand-in never forces a SQL query.
package kd.bos.mvc.list;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.SummaryResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class ListDataProvider {
    private QueryBuilder queryBuilder = new QueryBuilder();
    private QueryResult queryResult;

    public QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    public void setQueryBuilder(QueryBuilder queryBuilder) {
        this.queryBuilder = queryBuilder;
    }

    public MainEntityType getEntityType() {
        return queryBuilder.getEntityType();
    }

    /** The entity types the rows are built from: the listed entity's. */
    public List<MainEntityType> getDataEntityTypes() {
        return Collections.singletonList(getEntityType());
    }

    public List<ListField> getVisibleSelectFieldList() {
        return queryBuilder.getVisibleSelectFieldList();
    }

    public boolean isForceSqlQuery() {
        return false;
    }

    /** Every row the query builder selects, one per entry row when entry fields are selected. */
    private DynamicObjectCollection query(String selectFields) {
        QueryBuilder builder = getQueryBuilder();
        return QueryServiceHelper.query(builder.getEntityType().getName(), selectFields, builder.getFilters(),
                builder.getOrderBys());
    }

    /** The rows start to start + limit - 1. */
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection all = query(getQueryBuilder().getSelectFields());
        DynamicObjectCollection page = new DynamicObjectCollection(all.getDynamicObjectType(),
                all.subList(Math.min(start, all.size()), (int) Math.min(all.size(), (long) start + limit)));
        queryResult = new QueryResult(page, all.size());
        return page;
    }

    /** The result of the last getData. */
    public QueryResult getQueryResult() {
        return queryResult;
    }

    /** The number of rows: of distinct values of the last key field (id, or the entry's id). */
    public int getRealCount() {
        List<ListField> keys = getQueryBuilder().getPkFields();
        String key = keys.isEmpty() ? "id" : keys.get(keys.size() - 1).getKey();
        return (int) query(key).stream().map(row -> row.get(key)).distinct().count();
    }

    /** The number of bills the rows belong to. */
    public int getBillDataCount() {
        return QueryServiceHelper.queryPrimaryKeys(null, getQueryBuilder().getEntityType().getName(),
                getQueryBuilder().getFilters(), null, -1).size();
    }

    public List<SummaryResult> getSummaryResults() {
        List<SummaryResult> results = new ArrayList<>();
        for (String field : getQueryBuilder().getSumFields()) {
            BigDecimal sum = BigDecimal.ZERO;
            for (DynamicObject row : query(field)) {
                sum = sum.add(row.getBigDecimal(field));
            }
            results.add(new SummaryResult(field, sum));
        }
        return results;
    }
}
