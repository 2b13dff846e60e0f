// Stand-in for the host platform: an open list of a bill, with its control filters, show parameter
// and controls.
package kd.bos.mvc.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.list.ListShowParameter;

public class ListView implements IFormView {
    private final String billFormId;
    private final ListModel listModel;
    private final ControlFilters controlFilters = new ControlFilters();
    private final ListShowParameter showParameter = new ListShowParameter();
    private final Map<String, Control> controls = new HashMap<>();

    /** A list of the bill; the list model lists the bill's entity. */
    public ListView(String billFormId) {
        this.billFormId = billFormId;
        this.listModel = new ListModel(billFormId);
    }

    public String getBillFormId() {
        return billFormId;
    }

    public ListModel getListModel() {
        return listModel;
    }

    public ControlFilters getControlFilters() {
        return controlFilters;
    }

    @Override
    public ListShowParameter getFormShowParameter() {
        return showParameter;
    }

    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }
}
