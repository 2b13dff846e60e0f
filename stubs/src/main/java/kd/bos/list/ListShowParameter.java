// Stand-in for the host platform: what a list is opened with: the bill it lists and the rows it was
// linked from.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final LinkQueryPkIdCollection linkQueryPkIdCollection = new LinkQueryPkIdCollection();
    private String billFormId;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public LinkQueryPkIdCollection getLinkQueryPkIdCollection() {
        return linkQueryPkIdCollection;
    }
}
