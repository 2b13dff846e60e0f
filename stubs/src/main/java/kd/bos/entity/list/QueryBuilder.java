// Stand-in for the host platform: what a list queries: entity, select fields, filters, order and
// the fields it sums.
package kd.bos.entity.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class QueryBuilder {
    private MainEntityType entityType;
    private String selectFields;
    private QFilter[] filters = new QFilter[0];
    private String orderBys;
    private final List<String> sumFields = new ArrayList<>();

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }

    public String getOrderBys() {
        return orderBys;
    }

    public void setOrderBys(String orderBys) {
        this.orderBys = orderBys;
    }

    public List<String> getSumFields() {
        return sumFields;
    }
}
