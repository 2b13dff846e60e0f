package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * General-ledger helpers shared by several parts.
 */
public class GLUtil {

    /** A period id divided by this is its year (period ids are year * 100 + period number). */
    public static final long YEAR_PERIOD_L = 100L;

    /**
     * The ids of the periods from start to end, both included, in order (period ids order by time).
     */
    public static List<Long> getPeriodIds(long start, long end) {
        QFilter range = new QFilter("id", ">=", start).and("id", "<=", end);
        List<Long> ids = new ArrayList<>();
        for (DynamicObject period : QueryServiceHelper.query("bd_period", "id", range.toArray(), "id")) {
            ids.add(period.getLong("id"));
        }
        return ids;
    }

    public static long getYear(long periodId) {
        return periodId / YEAR_PERIOD_L;
    }

    /** A data set with no columns and no rows, for a query that finds nothing. */
    public static DataSet getEmptyDS(Class<?> clazz) {
        return Algo.create(clazz.getName()).createDataSet(Collections.emptyIterator(), new RowMeta(new Field[0]));
    }

    /** The column names of a data set, in a list the caller may change. */
    public static List<String> getDataSetCols(DataSet ds) {
        return new ArrayList<>(Arrays.asList(ds.getRowMeta().getFieldNames()));
    }
}
