// Stand-in for the host platform: a data set held in memory, read once like a cursor.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class MemDataSet implements DataSet {
    private final RowMeta meta;
    private final List<Object[]> rows;
    private int pos;

    public MemDataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    /** The rows not read yet; reading them through this list does not move the cursor. */
    public List<Object[]> rest() {
        return rows.subList(pos, rows.size());
    }

    @Override
    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public boolean hasNext() {
        return pos < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new MemRow(meta, rows.get(pos++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public DataSet copy() {
        return new MemDataSet(meta, new ArrayList<>(rest()));
    }

    @Override
    public boolean isEmpty() {
        return !hasNext();
    }

    @Override
    public int count(String field, boolean distinct) {
        List<Object[]> rest = rest();
        if (!distinct) {
            return rest.size();
        }
        int i = meta.getFieldIndex(field);
        Set<Object> seen = new HashSet<>();
        for (Object[] row : rest) {
            seen.add(row[i]);
        }
        return seen.size();
    }

    @Override
    public void close() {
        pos = rows.size();
    }

    @Override
    public DataSet union(DataSet other) {
        throw new UnsupportedOperationException("union");
    }

    @Override
    public JoinDataSet join(DataSet right) {
        return join(right, JoinType.INNER);
    }

    @Override
    public JoinDataSet join(DataSet right, JoinType type) {
        throw new UnsupportedOperationException("join");
    }

    @Override
    public DataSet filter(String expression) {
        throw new UnsupportedOperationException("filter");
    }

    @Override
    public DataSet filter(FilterFunction function) {
        throw new UnsupportedOperationException("filter");
    }

    @Override
    public DataSet select(String[] items) {
        throw new UnsupportedOperationException("select");
    }

    @Override
    public DataSet addField(String expression, String alias) {
        throw new UnsupportedOperationException("addField");
    }

    @Override
    public DataSet addNullField(String[] fields) {
        throw new UnsupportedOperationException("addNullField");
    }

    @Override
    public GroupbyDataSet groupBy(String[] fields) {
        throw new UnsupportedOperationException("groupBy");
    }

    @Override
    public DataSet orderBy(String[] fields) {
        throw new UnsupportedOperationException("orderBy");
    }
}
