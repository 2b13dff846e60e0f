package kd.fi.gl.constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Vouchers (gl_voucher).
 */
public class Voucher {
    /**
     * The select fields of the vouchers of the orgs, book type and period that also match the
     * filters (null filters are left out).
     */
    public static DataSet getDataSet(String algoKey, String selectFields, long[] orgIds, long bookTypeId,
            long periodId, QFilter[] filters, String orderBy) {
        List<QFilter> all = new ArrayList<>(Arrays.asList(filters));
        all.add(new QFilter("org", "in", orgIds));
        all.add(new QFilter("booktype", "=", bookTypeId));
        all.add(new QFilter("period", "=", periodId));
        return QueryServiceHelper.queryDataSet(algoKey, "gl_voucher", selectFields, all.toArray(new QFilter[0]), orderBy);
    }
}
