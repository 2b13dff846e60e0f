package kd.fi.gl.formplugin.voucher;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The voucher list query: first the keys of the rows (voucher ids, or entry ids when rows are entry
 * rows) that the filters select, in the list's order, then the select fields of the page of keys
 * the query builder asks for. A field on a reference of the voucher reads through the referred
 * object (e.g. org.number), which the row holds as the reference.
 */
public class VoucherIdQuery implements IQuery {
    private final boolean selectEntry;
    private List<MainEntityType> dataEntityTypes;
    private QueryResult queryResult;

    public VoucherIdQuery() {
        this(false);
    }

    public VoucherIdQuery(boolean selectEntry) {
        this.selectEntry = selectEntry;
    }

    @Override
    public void setDataEntityTypes(List<MainEntityType> types) {
        this.dataEntityTypes = types;
    }

    @Override
    public DynamicObjectCollection getData(QueryBuilder builder) {
        MainEntityType type = dataEntityTypes.get(0);
        String key = selectEntry ? "entries.id" : "id";
        Set<Object> keys = new LinkedHashSet<>();
        for (Row row : QueryServiceHelper.queryDataSet(getClass().getName(), type.getName(), key, builder.getFilters(),
                builder.getOrderBys())) {
            if (row.get(0) != null) {
                keys.add(row.get(0));
            }
        }
        List<Object> all = new ArrayList<>(keys);
        List<Object> page = all.subList(Math.min(builder.getStart(), all.size()),
                (int) Math.min(all.size(), (long) builder.getStart() + builder.getLimit()));
        Set<String> select = new LinkedHashSet<>();
        select.add("id");
        List<DynamicProperty> references = new ArrayList<>();
        for (String field : builder.getSelectFields().split(",")) {
            DynamicProperty head = type.getProperty(field.trim().split("\\.")[0]);
            if (head != null && head.isReference()) {
                references.add(head);
            }
            select.add(head != null && head.isReference() ? head.getName() : field.trim());
        }
        DynamicObjectCollection rows = QueryServiceHelper.query(type.getName(), String.join(",", select),
                new QFilter[]{new QFilter(key, "in", page)}, builder.getOrderBys());
        references.forEach(head -> rows.getDynamicObjectType().addProperty(new DynamicProperty(head.getName(), null, head.getType())));
        queryResult = new QueryResult(rows, all.size());
        return rows;
    }

    @Override
    public QueryResult getQueryResult() {
        return queryResult;
    }
}
