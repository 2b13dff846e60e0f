// Stand-in for the host platform: an in-memory data set that is read once, like a cursor.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {
    RowMeta getRowMeta();

    /** The rows not read yet, as a new data set; this one is left unread. */
    DataSet copy();

    boolean isEmpty();

    int count(String field, boolean distinct);

    DataSet union(DataSet other);

    JoinDataSet join(DataSet right);

    JoinDataSet join(DataSet right, JoinType type);

    DataSet filter(String expression);

    DataSet filter(FilterFunction function);

    DataSet select(String[] items);

    DataSet addField(String expression, String alias);

    DataSet addNullField(String[] fields);

    GroupbyDataSet groupBy(String[] fields);

    DataSet orderBy(String[] fields);

    @Override
    void close();
}
