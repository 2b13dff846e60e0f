package kd.fi.gl.voucher.util;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Small voucher helpers.
 */
public class VoucherUtils {
    private VoucherUtils() {
    }

    /** "1" for a debit entry (a debit amount is set), "-1" for a credit entry. */
    public static String getEntryDc(DynamicObject entry) {
        return entry.getBigDecimal("debitlocal").signum() != 0 || entry.getBigDecimal("debitori").signum() != 0 ? "1" : "-1";
    }

    /** Whether both dates fall on the same day; two missing dates are equal. */
    public static boolean isDateEqual(Date a, Date b) {
        return a == null || b == null ? a == b : DateUtils.isSameDay(a, b);
    }

    /**
     * The cash-flow item as the org uses it: the version of the item's master that the org
     * created, else the item itself; null for no item.
     */
    public static DynamicObject getCFitem(long orgId, long itemId) {
        DynamicObject item = itemId == 0L ? null : BusinessDataServiceHelper.loadSingle(itemId, "gl_cashflowitem");
        if (item == null) {
            return null;
        }
        DynamicObject own = BusinessDataServiceHelper.loadSingleFromCache("gl_cashflowitem", new QFilter[]{
                new QFilter("masterid", "=", item.getLong("masterid")), new QFilter("createorg", "=", orgId)});
        return own == null ? item : own;
    }
}
