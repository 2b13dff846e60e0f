// Stand-in for the host platform: the filter panel of a list; its context holds the filters the
// user set in the panel.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;

public class FilterContainer extends Control {
    private final FilterContext context = new FilterContext();

    public FilterContainer(String key) {
        super(key);
    }

    public FilterContext getContext() {
        return context;
    }

    public static class FilterContext {
        private final ClientQueryFilterParameter clientQueryFilterParameter = new ClientQueryFilterParameter();

        public ClientQueryFilterParameter getClientQueryFilterParameter() {
            return clientQueryFilterParameter;
        }
    }

    public static class ClientQueryFilterParameter {
        private final List<QFilter> qFilters = new ArrayList<>();

        public List<QFilter> getQFilters() {
            return qFilters;
        }
    }
}
