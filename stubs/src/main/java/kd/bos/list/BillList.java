// Stand-in for the host platform: the grid of a list, with the columns it shows.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class BillList extends Control {
    private final List<ListColumn> showListColumns = new ArrayList<>();

    public BillList(String key) {
        super(key);
    }

    public List<ListColumn> getShowListColumns() {
        return showListColumns;
    }
}
