// Stand-in for the host platform: the factory of in-memory data sets.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Algo {
    private final String key;

    private Algo(String key) {
        this.key = key;
    }

    public static Algo create(String key) {
        return new Algo(key);
    }

    public DataSetBuilder createDataSetBuilder(RowMeta meta) {
        List<Object[]> rows = new ArrayList<>();
        return new DataSetBuilder() {
            @Override
            public DataSetBuilder append(Object[] row) {
                rows.add(row);
                return this;
            }

            @Override
            public DataSet build() {
                return new MemDataSet(meta, rows);
            }
        };
    }

    public DataSet createDataSet(Iterator<Object[]> rows, RowMeta meta) {
        List<Object[]> list = new ArrayList<>();
        rows.forEachRemaining(list::add);
        return new MemDataSet(meta, list);
    }

    @Override
    public String toString() {
        return key;
    }
}
