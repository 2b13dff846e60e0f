// Stand-in for the host platform: the columns a list is about to show.
package kd.bos.form.events;

import java.util.List;

import kd.bos.list.ListColumn;

public class BeforeCreateListColumnsArgs {
    private final List<ListColumn> listColumns;

    public BeforeCreateListColumnsArgs(List<ListColumn> listColumns) {
        this.listColumns = listColumns;
    }

    public List<ListColumn> getListColumns() {
        return listColumns;
    }
}
