// Stand-in for the finance base module: what the voucher list's order is enhanced from.
package kd.fi.bd.service.balance;

import kd.bos.orm.query.QFilter;

public class OrderEnhanceParam {
    final String orderBys;
    final boolean selectEntry;

    /** The filters do not change the order here. */
    public OrderEnhanceParam(QFilter[] filters, String orderBys, boolean selectEntry) {
        this.orderBys = orderBys;
        this.selectEntry = selectEntry;
    }
}
