package kd.fi.gl.report.subsidiary;

import kd.fi.gl.common.Tuple;

/**
 * A balance group of the auxiliary ledger in one period: org, assist values, account master id and currency.
 */
public class BalanceGroupRow {
    private long org;
    private long account;
    private long currency;
    private long periodId;
    private Tuple<String, Object>[] flexTuple;

    public long getOrg() {
        return org;
    }

    public void setOrg(long org) {
        this.org = org;
    }

    public long getAccount() {
        return account;
    }

    public void setAccount(long account) {
        this.account = account;
    }

    public long getCurrency() {
        return currency;
    }

    public void setCurrency(long currency) {
        this.currency = currency;
    }

    public long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    /** One (flex field, value id) per assist dimension; the value is 0 or null where the group has none. */
    public Tuple<String, Object>[] getFlexTuple() {
        return flexTuple;
    }

    public void setFlexTuple(Tuple<String, Object>[] flexTuple) {
        this.flexTuple = flexTuple;
    }

    /** The group without its period. */
    public String getGroupKey() {
        return SubsidiaryRow.key(org, account, currency, flexTuple);
    }
}
