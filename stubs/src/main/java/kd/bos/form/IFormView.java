// Stand-in for the host platform: an open form as the plug-ins see it.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    /** The control with this key, or null. */
    <T extends Control> T getControl(String key);

    IPageCache getPageCache();

    IDataModel getModel();

    /** The id of the form's entity. */
    String getEntityId();

    /** Opens another form. */
    void showForm(FormShowParameter parameter);
}
