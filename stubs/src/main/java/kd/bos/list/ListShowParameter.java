// Stand-in for the host platform: what a list is opened with, including the rows it was linked from.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final LinkQueryPkIdCollection linkQueryPkIdCollection = new LinkQueryPkIdCollection();

    public LinkQueryPkIdCollection getLinkQueryPkIdCollection() {
        return linkQueryPkIdCollection;
    }
}
