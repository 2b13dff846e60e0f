// Stand-in for the host platform: a filter grid of the filter panel, with its columns.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class FilterGridView extends Control {
    private final List<FilterColumn> filterColumns = new ArrayList<>();

    public FilterGridView(String key) {
        super(key);
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }
}
