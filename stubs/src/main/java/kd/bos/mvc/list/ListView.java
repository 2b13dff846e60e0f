// Stand-in for the host platform: an open list (a list form) of a bill, with its control filters,
// show parameter and controls.
package kd.bos.mvc.list;

import kd.bos.entity.filter.ControlFilters;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {
    private final String billFormId;
    private final ListModel listModel;
    private final ControlFilters controlFilters = new ControlFilters();

    /** A list form of the bill; the list model lists the bill's entity. */
    public ListView(String formId, String billFormId) {
        super(formId, new ListShowParameter());
        this.billFormId = billFormId;
        this.listModel = new ListModel(billFormId);
    }

    public String getBillFormId() {
        return billFormId;
    }

    public ListModel getListModel() {
        return listModel;
    }

    @Override
    public ControlFilters getControlFilters() {
        return controlFilters;
    }

    @Override
    public ListShowParameter getFormShowParameter() {
        return (ListShowParameter) super.getFormShowParameter();
    }
}
