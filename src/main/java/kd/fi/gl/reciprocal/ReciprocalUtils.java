package kd.fi.gl.reciprocal;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Reciprocal (current-account) helpers.
 */
public class ReciprocalUtils {

    /**
     * The bd_accountview filters of the book's reciprocal accounts: the accounts of the account table
     * (any table when null) that are kept as reconciliation accounts ("accheck").
     */
    public static List<QFilter> getAccAccountFilter(long orgId, long bookTypeId, Long accountTableId) {
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(new QFilter("accheck", "=", true));
        if (accountTableId != null) {
            filters.add(new QFilter("accounttable", "=", accountTableId));
        }
        return filters;
    }
}
