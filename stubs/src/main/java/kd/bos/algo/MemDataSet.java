// Stand-in for the host platform: a data set held in memory, read once like a cursor.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Predicate;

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

    /** Reads the unread rows, leaving this data set at its end. */
    private List<Object[]> take() {
        List<Object[]> list = new ArrayList<>(rest());
        pos = rows.size();
        return list;
    }

    private static List<Object[]> take(DataSet ds) {
        if (ds instanceof MemDataSet) {
            return ((MemDataSet) ds).take();
        }
        List<Object[]> list = new ArrayList<>();
        int n = ds.getRowMeta().getFieldCount();
        while (ds.hasNext()) {
            Row row = ds.next();
            Object[] values = new Object[n];
            for (int i = 0; i < n; i++) {
                values[i] = row.get(i);
            }
            list.add(values);
        }
        return list;
    }

    private DataSet keep(Predicate<Object[]> test) {
        List<Object[]> out = new ArrayList<>();
        for (Object[] row : take()) {
            if (test.test(row)) {
                out.add(row);
            }
        }
        return new MemDataSet(meta, out);
    }

    /** A new data set of the given columns, each computed by its expression (null: a null value). */
    private DataSet map(List<Field> fields, List<Expr> exprs) {
        List<Object[]> out = new ArrayList<>();
        for (Object[] row : take()) {
            Object[] values = new Object[exprs.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = exprs.get(i) == null ? null : exprs.get(i).eval(row);
            }
            out.add(values);
        }
        return new MemDataSet(new RowMeta(fields.toArray(new Field[0])), out);
    }

    private List<Expr> columns() {
        List<Expr> exprs = new ArrayList<>();
        for (int i = 0; i < meta.getFieldCount(); i++) {
            exprs.add(Expr.column(meta, i));
        }
        return exprs;
    }

    @Override
    public DataSet union(DataSet other) {
        if (other.getRowMeta().getFieldCount() != meta.getFieldCount()) {
            throw new IllegalArgumentException("union of " + meta.getFieldCount() + " and "
                    + other.getRowMeta().getFieldCount() + " columns");
        }
        List<Object[]> out = take();
        out.addAll(take(other));
        return new MemDataSet(meta, out);
    }

    @Override
    public JoinDataSet join(DataSet right) {
        return join(right, JoinType.INNER);
    }

    @Override
    public JoinDataSet join(DataSet right, JoinType type) {
        return new Join(meta, take(), right.getRowMeta(), take(right), type);
    }

    @Override
    public DataSet filter(String expression) {
        Expr e = Expr.compile(expression, meta);
        return keep(e::test);
    }

    @Override
    public DataSet filter(FilterFunction function) {
        return keep(row -> function.test(new MemRow(meta, row)));
    }

    @Override
    public DataSet select(String[] items) {
        List<Field> fields = new ArrayList<>();
        List<Expr> exprs = new ArrayList<>();
        for (String item : items) {
            Expr e = Expr.compileItem(item, meta);
            fields.add(new Field(e.getName(), e.getType()));
            exprs.add(e);
        }
        return map(fields, exprs);
    }

    @Override
    public DataSet addField(String expression, String alias) {
        Expr e = Expr.compile(expression, meta);
        List<Field> fields = new ArrayList<>(Arrays.asList(meta.getFields()));
        fields.add(new Field(alias, e.getType()));
        List<Expr> exprs = columns();
        exprs.add(e);
        return map(fields, exprs);
    }

    @Override
    public DataSet addNullField(String[] names) {
        List<Field> fields = new ArrayList<>(Arrays.asList(meta.getFields()));
        List<Expr> exprs = columns();
        for (String name : names) {
            fields.add(new Field(name, DataType.AnyType));
            exprs.add(null);
        }
        return map(fields, exprs);
    }

    @Override
    public GroupbyDataSet groupBy(String[] fields) {
        return new Groupby(meta, take(), fields);
    }

    @Override
    public DataSet orderBy(String[] fields) {
        int[] index = new int[fields.length];
        boolean[] desc = new boolean[fields.length];
        for (int k = 0; k < fields.length; k++) {
            String[] parts = fields[k].trim().split("\\s+");
            desc[k] = parts.length > 1 && parts[1].equalsIgnoreCase("desc");
            if (parts.length > 2 || parts.length > 1 && !desc[k] && !parts[1].equalsIgnoreCase("asc")) {
                throw new IllegalArgumentException("order by " + fields[k]);
            }
            index[k] = meta.getFieldIndex(parts[0]);
        }
        List<Object[]> out = take();
        out.sort((a, b) -> {
            for (int k = 0; k < index.length; k++) {
                Object x = a[index[k]];
                Object y = b[index[k]];
                int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : Expr.compare(x, y);
                if (c != 0) {
                    return desc[k] ? -c : c;
                }
            }
            return 0;
        });
        return new MemDataSet(meta, out);
    }

    private static final class Join implements JoinDataSet {
        private final RowMeta leftMeta;
        private final List<Object[]> left;
        private final RowMeta rightMeta;
        private final List<Object[]> right;
        private final JoinType type;
        private final List<int[]> on = new ArrayList<>();
        private String[] leftItems;
        private String[] rightItems;

        Join(RowMeta leftMeta, List<Object[]> left, RowMeta rightMeta, List<Object[]> right, JoinType type) {
            this.leftMeta = leftMeta;
            this.left = left;
            this.rightMeta = rightMeta;
            this.right = right;
            this.type = type;
        }

        @Override
        public JoinDataSet on(String leftField, String rightField) {
            on.add(new int[]{leftMeta.getFieldIndex(leftField), rightMeta.getFieldIndex(rightField)});
            return this;
        }

        @Override
        public JoinDataSet select(String[] leftFields) {
            return select(leftFields, new String[0]);
        }

        @Override
        public JoinDataSet select(String[] leftFields, String[] rightFields) {
            leftItems = leftFields;
            rightItems = rightFields;
            return this;
        }

        /** Indexes of the selected items ({@code field} or {@code field alias}; null: every field). */
        private static int[] pick(RowMeta meta, String[] items, List<Field> fields) {
            if (items == null) {
                items = meta.getFieldNames();
            }
            int[] index = new int[items.length];
            for (int i = 0; i < items.length; i++) {
                String[] parts = items[i].trim().split("\\s+");
                index[i] = meta.getFieldIndex(parts[0]);
                fields.add(new Field(parts[parts.length - 1], meta.getField(index[i]).getDataType()));
            }
            return index;
        }

        private boolean matches(Object[] l, Object[] r) {
            for (int[] pair : on) {
                Object a = l[pair[0]];
                Object b = r[pair[1]];
                if (a == null || b == null || Expr.compare(a, b) != 0) {
                    return false;
                }
            }
            return true;
        }

        private static Object[] row(Object[] l, int[] li, Object[] r, int[] ri) {
            Object[] values = new Object[li.length + ri.length];
            for (int i = 0; i < li.length; i++) {
                values[i] = l[li[i]];
            }
            for (int i = 0; r != null && i < ri.length; i++) {
                values[li.length + i] = r[ri[i]];
            }
            return values;
        }

        @Override
        public DataSet finish() {
            List<Field> fields = new ArrayList<>();
            int[] li = pick(leftMeta, leftItems, fields);
            int[] ri = pick(rightMeta, rightItems, fields);
            List<Object[]> out = new ArrayList<>();
            for (Object[] l : left) {
                boolean matched = false;
                for (Object[] r : right) {
                    if (matches(l, r)) {
                        out.add(row(l, li, r, ri));
                        matched = true;
                    }
                }
                if (!matched && type == JoinType.LEFT) {
                    out.add(row(l, li, null, ri));
                }
            }
            return new MemDataSet(new RowMeta(fields.toArray(new Field[0])), out);
        }
    }

    private static final class Groupby implements GroupbyDataSet {
        private final RowMeta meta;
        private final List<Object[]> rows;
        private final int[] keys;
        private final List<Integer> sums = new ArrayList<>();

        Groupby(RowMeta meta, List<Object[]> rows, String[] fields) {
            this.meta = meta;
            this.rows = rows;
            this.keys = new int[fields.length];
            for (int i = 0; i < fields.length; i++) {
                keys[i] = meta.getFieldIndex(fields[i].trim());
            }
        }

        /**
         * Only sums are offered here; the platform's grouping also has count, max, min and
         * average.
         */
        @Override
        public GroupbyDataSet sum(String field) {
            sums.add(meta.getFieldIndex(field));
            return this;
        }

        @Override
        public DataSet finish() {
            int k = keys.length;
            int s = sums.size();
            boolean[] integral = new boolean[s];
            for (int j = 0; j < s; j++) {
                DataType t = meta.getField(sums.get(j)).getDataType();
                integral[j] = t == DataType.LongType || t == DataType.IntegerType || t == DataType.AnyType;
            }
            Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
            for (Object[] row : rows) {
                List<Object> key = new ArrayList<>();
                for (int i = 0; i < k; i++) {
                    Object v = row[keys[i]];
                    key.add(v instanceof Number ? MemRow.toBigDecimal(v).stripTrailingZeros() : v);
                }
                Object[] acc = groups.get(key);
                if (acc == null) {
                    acc = new Object[k + s];
                    for (int i = 0; i < k; i++) {
                        acc[i] = row[keys[i]];
                    }
                    groups.put(key, acc);
                }
                for (int j = 0; j < s; j++) {
                    Object v = row[sums.get(j)];
                    if (v != null) {
                        integral[j] &= v instanceof Long || v instanceof Integer;
                        BigDecimal d = MemRow.toBigDecimal(v);
                        acc[k + j] = acc[k + j] == null ? d : ((BigDecimal) acc[k + j]).add(d);
                    }
                }
            }
            Field[] fields = new Field[k + s];
            for (int i = 0; i < k; i++) {
                fields[i] = meta.getField(keys[i]);
            }
            for (int j = 0; j < s; j++) {
                fields[k + j] = new Field(meta.getField(sums.get(j)).getName(),
                        integral[j] ? DataType.LongType : DataType.BigDecimalType);
            }
            List<Object[]> out = new ArrayList<>(groups.values());
            for (Object[] acc : out) {
                for (int j = 0; j < s; j++) {
                    if (integral[j] && acc[k + j] != null) {
                        acc[k + j] = ((BigDecimal) acc[k + j]).longValue();
                    }
                }
            }
            return new MemDataSet(new RowMeta(fields), out);
        }
    }
}
