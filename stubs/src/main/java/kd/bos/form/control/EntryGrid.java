// Stand-in for the host platform: the grid of an entry entity, with the rows a person selected.
package kd.bos.form.control;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public EntryGrid(String key) {
        super(key);
    }

    /** Selects these rows (0-based) in place of the rows selected before. */
    public void selectRows(int... rows) {
        selectRows = rows.clone();
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }
}
