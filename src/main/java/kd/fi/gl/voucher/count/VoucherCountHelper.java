package kd.fi.gl.voucher.count;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Counts of vouchers and of their entries.
 */
public class VoucherCountHelper {
    /** The number of vouchers the filters select. */
    public static int queryVoucherCount(List<QFilter> filters) {
        return QueryServiceHelper.queryPrimaryKeys(VoucherCountHelper.class.getName(), "gl_voucher",
                filters.toArray(new QFilter[0]), null, -1).size();
    }

    /** The number of voucher entries the filters select. */
    public static int queryEntryCount(List<QFilter> filters) {
        QFilter[] all = filters.toArray(new QFilter[filters.size() + 1]);
        all[filters.size()] = new QFilter("entries.id", "is not null", null);
        return QueryServiceHelper.query("gl_voucher", "entries.id", all).size();
    }

    /**
     * Whether the optimised count applies: the filters repeat a filter of the voucher on the entries
     * (e.g. entries.eorg beside org), which the count can do without.
     */
    public static boolean checkFilterOptEnable(QFilter[] filters) {
        return Arrays.stream(filters).anyMatch(f -> isEntryCopy(f, filters));
    }

    /** The filters without those that repeat a filter of the voucher on the entries. */
    public static List<QFilter> optimizeVoucherFilters(QFilter[] filters) {
        return Arrays.stream(filters).filter(f -> f != null && !isEntryCopy(f, filters)).collect(Collectors.toList());
    }

    /** True when the filter on entries.eX is the same as a filter on the voucher's X. */
    private static boolean isEntryCopy(QFilter filter, QFilter[] filters) {
        return filter != null && filter.getProperty() != null && filter.getProperty().startsWith("entries.e")
                && Arrays.stream(filters).anyMatch(f -> f != null && filter.getProperty().equals("entries.e" + f.getProperty())
                && Objects.equals(f.getCP(), filter.getCP()) && Objects.equals(String.valueOf(f.getValue()), String.valueOf(filter.getValue())));
    }
}
