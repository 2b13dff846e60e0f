package kd.fi.gl.voucher.count;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Counts of vouchers.
 */
public class VoucherCountHelper {
    /** The number of vouchers the filters select. */
    public static int queryVoucherCount(List<QFilter> filters) {
        return QueryServiceHelper.queryPrimaryKeys(VoucherCountHelper.class.getName(), "gl_voucher",
                filters.toArray(new QFilter[0]), null, -1).size();
    }
}
