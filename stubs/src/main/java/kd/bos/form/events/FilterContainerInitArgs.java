// Stand-in for the host platform: the filter panel of a list being set up (its common filter columns).
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {
    private final FilterContainerInitEvent event;

    public FilterContainerInitArgs(List<FilterColumn> commonFilterColumns) {
        this.event = new FilterContainerInitEvent(commonFilterColumns);
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return event;
    }

    public static class FilterContainerInitEvent {
        private final List<FilterColumn> commonFilterColumns;

        FilterContainerInitEvent(List<FilterColumn> commonFilterColumns) {
            this.commonFilterColumns = commonFilterColumns;
        }

        public List<FilterColumn> getCommonFilterColumns() {
            return commonFilterColumns;
        }
    }
}
