// Stand-in for the host platform: the filter panel of a list: its common filter columns, the filter
// grids of its other mode, the entity its fields come from, and a context that holds the filters the
// user set in the panel.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.entity.MainEntityType;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;

public class FilterContainer extends Control {
    private final FilterContext context = new FilterContext();
    private final List<Consumer<EventObject>> initListeners = new ArrayList<>();
    private final List<Consumer<EventObject>> switchModeListeners = new ArrayList<>();
    private final List<Control> items = new ArrayList<>();
    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();
    private MainEntityType entityType;
    private boolean schemeMode;

    public FilterContainer(String key) {
        super(key);
    }

    public FilterContext getContext() {
        return context;
    }

    public void addFilterContainerInitListener(Consumer<EventObject> listener) {
        initListeners.add(listener);
    }

    /** Listens for the panel switching between its common and scheme modes. */
    public void addSwitchModeListener(Consumer<EventObject> listener) {
        switchModeListeners.add(listener);
    }

    /** A person switches the panel between its common and scheme modes: the listeners run. */
    public void fireSwitchMode() {
        schemeMode = !schemeMode;
        switchModeListeners.forEach(l -> l.accept(new EventObject(this)));
    }

    public boolean isSchemeMode() {
        return schemeMode;
    }

    /** The host sets the panel up: the init listeners run. */
    public void fireInit() {
        initListeners.forEach(l -> l.accept(new EventObject(this)));
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public List<Control> getItems() {
        return items;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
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
