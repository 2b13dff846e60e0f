package kd.fi.gl.reciprocal;

import kd.bos.algo.DataSet;
import kd.bos.algo.FilterFunction;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The reciprocal initialization state of accounts. An account whose reciprocal initialization has
 * ended has a gl_reciprocalstate row (org, book type, account master id) with its end period.
 */
public class ReciprocalInitUtils {

    /**
     * The book's reciprocal accounts with columns "id" (account id) and "endinitperiod": when
     * needEndInit is true, those still to end (endinitperiod null); otherwise those already ended, with
     * their end period.
     */
    public static DataSet queryIsEndInitReciprocalInit(Boolean needEndInit, long orgId, long bookTypeId, Long accountTableId) {
        String key = ReciprocalInitUtils.class.getName();
        DataSet accounts = QueryServiceHelper.queryDataSet(key, "bd_accountview", "id, masterid",
                ReciprocalUtils.getAccAccountFilter(orgId, bookTypeId, accountTableId).toArray(new QFilter[0]), null);
        DataSet states = QueryServiceHelper.queryDataSet(key, "gl_reciprocalstate", "account, endinitperiod",
                new QFilter("org", "=", orgId).and("booktype", "=", bookTypeId).toArray(), null);
        DataSet ds = accounts.join(states, needEndInit ? JoinType.LEFT : JoinType.INNER).on("masterid", "account")
                .select(new String[]{"id"}, new String[]{"endinitperiod"}).finish();
        return !needEndInit ? ds : ds.filter(new FilterFunction() {
            @Override
            public boolean test(Row row) {
                return row.get("endinitperiod") == null;
            }
        });
    }
}
