// Stand-in for the host platform: what a list queries: entity, select fields, filters, order, the
// page (start, limit), the key fields of a row (id, and the entry's id when rows are entry rows),
// the visible fields and the fields it sums. The stand-in list selects only the rows it shows, has
// no seq field, merges no rows and returns every row.
package kd.bos.entity.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.orm.query.QFilter;

public class QueryBuilder {
    private MainEntityType entityType;
    private String selectFields;
    private QFilter[] filters = new QFilter[0];
    private String orderBys;
    private int start;
    private int limit = Integer.MAX_VALUE;
    private final List<String> sumFields = new ArrayList<>();
    private final List<ListField> pkFields = new ArrayList<>();
    private final List<ListField> visibleSelectFieldList = new ArrayList<>();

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

    public int getStart() {
        return start;
    }

    public int getLimit() {
        return limit;
    }

    public List<String> getSumFields() {
        return sumFields;
    }

    public List<ListField> getPkFields() {
        return pkFields;
    }

    public List<ListField> getVisibleSelectFieldList() {
        return visibleSelectFieldList;
    }

    public boolean isSelectedAllRows() {
        return false;
    }

    public String getSeqField() {
        return null;
    }

    public boolean isMergeRow() {
        return false;
    }

    public int getMaxReturnData() {
        return Integer.MAX_VALUE;
    }
}
