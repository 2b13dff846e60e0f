package kd.fi.gl.formplugin.voucher.list;

import kd.bos.entity.list.IQuery;
import kd.fi.gl.formplugin.voucher.VoucherIdQuery;

/**
 * Picks the query of a voucher list.
 */
public class VoucherQueryFactory {
    /** The id query serves both voucher rows and entry rows, through SQL or not. */
    public static IQuery getVoucherQuery(VoucherListContext context) {
        return new VoucherIdQuery(context.isSelectEntry());
    }
}
