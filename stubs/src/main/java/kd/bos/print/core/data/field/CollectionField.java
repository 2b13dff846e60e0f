// Stand-in for the host platform: a collection of print rows (an entry).
package kd.bos.print.core.data.field;

import java.util.List;

import kd.bos.print.core.data.DataRowSet;

public class CollectionField extends Field {
    public CollectionField(List<DataRowSet> rows) {
        super(rows);
    }

    @SuppressWarnings("unchecked")
    public List<DataRowSet> getRows() {
        return (List<DataRowSet>) getValue();
    }
}
