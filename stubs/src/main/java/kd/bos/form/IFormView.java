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

    void showTipNotification(String text);

    void showMessage(String message, String detail, MessageTypes type);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options);

    /** The data the form gives back to the form that opened it. */
    void setReturnData(Object data);
}
