package kd.fi.gl.report.subsidiary;

import kd.fi.gl.common.Tuple;

/**
 * A balance group of the auxiliary ledger in one period: org, account master id, currency and per assist dimension
 * (flex field, value id), the value 0 or null where the group has none.
 */
public class BalanceGroupRow {
    public long org;
    public long account;
    public long currency;
    public long periodId;
    public Tuple<String, Object>[] flexTuple;

    public long getPeriodId() {
        return periodId;
    }

    public Tuple<String, Object>[] getFlexTuple() {
        return flexTuple;
    }

    /** The group without its period. */
    public String getGroupKey() {
        return SubsidiaryRow.key(org, account, currency, flexTuple);
    }
}
