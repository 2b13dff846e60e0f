// Stand-in for the host platform: an open form as the plug-ins see it.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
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

    void showErrorNotification(String message);

    /** Shows the errors of an operation. */
    void showOperationResult(OperationResult result);

    /** Makes these fields of an entry row editable or not. */
    void setEnable(Boolean enable, int row, String... keys);

    /** Redraws a control from the model. */
    void updateView(String key);

    /** Hands data back to the form that opened this one. */
    void returnDataToParent(Object data);

    void close();
    void showTipNotification(String text);

    void showMessage(String message, String detail, MessageTypes type);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options);

    /** The data the form gives back to the form that opened it. */
    void setReturnData(Object data);
}
