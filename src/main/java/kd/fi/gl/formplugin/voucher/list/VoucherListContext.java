package kd.fi.gl.formplugin.voucher.list;

import kd.bos.entity.list.QueryBuilder;

/**
 * What a voucher list query runs on: the list's query builder, whether the list forces a SQL query
 * and whether rows are entry rows.
 */
public class VoucherListContext {
    private final QueryBuilder queryBuilder;
    private boolean forceSqlQuery;
    private boolean selectEntry;

    public VoucherListContext(QueryBuilder queryBuilder) {
        this.queryBuilder = queryBuilder;
    }

    public void setForceSqlQuery(boolean forceSqlQuery) {
        this.forceSqlQuery = forceSqlQuery;
    }

    /** True when entry fields are selected: one row per entry. */
    public boolean isSelectEntry() {
        return selectEntry;
    }

    public void setSelectEntry(boolean selectEntry) {
        this.selectEntry = selectEntry;
    }
}
