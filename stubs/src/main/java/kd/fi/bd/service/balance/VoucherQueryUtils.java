// Stand-in for the finance base module: voucher queries with the filters made entry-level.
package kd.fi.bd.service.balance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class VoucherQueryUtils {
    /**
     * The filters, plus, when entries are selected, the voucher's org and period filters again on
     * the entry-level org and period ({@code entries.eorg}, {@code entries.eperiod}).
     */
    public static QFilter[] enhanceFilters(QFilter[] filters, boolean selectEntry) {
        List<QFilter> enhanced = new ArrayList<>(Arrays.asList(filters));
        for (QFilter f : filters) {
            if (selectEntry && f != null && ("org".equals(f.getProperty()) || "period".equals(f.getProperty()))) {
                enhanced.add(new QFilter("entries.e" + f.getProperty(), f.getCP(), f.getValue()));
            }
        }
        return enhanced.toArray(new QFilter[0]);
    }

    /** The voucher rows the filters select, ordered, at most top of them. */
    public static DataSet queryDataSet(String selectFields, QFilter[] filters, String orderBy, int top) {
        return QueryServiceHelper.queryDataSet("VoucherQueryUtils", "gl_voucher", selectFields, filters, orderBy, top);
    }
}
