// Stand-in for the host platform: an open form, holding what a person would see of it (its model,
// controls by key, the parameters it was opened with, the forms it opened, the editable entry cells,
// the notifications, messages, confirmations and operation errors it showed as lines of text, the data
// it returns, whether it closed) and its page cache.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import java.util.UUID;

import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;

public class FormView implements IFormView {
    private final String entityId;
    private final FormShowParameter showParameter;
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private Object returnData;
    private IDataModel model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final Set<String> enabledCells = new HashSet<>();
    private Object returnedData;
    private boolean closed;
    private final String pageId = UUID.randomUUID().toString().replace("-", "");
    private final IPageCache pageCache = new IPageCache() {
        public String get(String key) {
            return cache.get(key);
        }

        public void put(String key, String value) {
            cache.put(key, value);
        }

        public String getPageId() {
            return pageId;
        }
    };

    public FormView(String entityId, FormShowParameter showParameter) {
        this.entityId = entityId;
        this.showParameter = showParameter;
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public void showTipNotification(String text) {
        messages.add("tip: " + text);
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        messages.add("message " + type + ": " + message + " | " + detail);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        messages.add("confirm " + options + " " + type + " " + listener.getCallBackId() + ": " + message + detail);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        messages.add("confirm " + options + ": " + message);
    }

    /** What was shown, each a line: "tip: ", "message TYPE: ", "confirm OPTIONS ...: ", "error notification: ", "operation error: ". */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void setReturnData(Object data) {
        returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    public Map<String, Control> getControls() {
        return controls;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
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

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add("error notification: " + message);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        result.getValidateResult().getMessages().forEach(m -> messages.add("operation error: " + m.trim()));
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            if (enable) {
                enabledCells.add(key + "#" + row);
            } else {
                enabledCells.remove(key + "#" + row);
            }
        }
    }

    /** Whether a person may edit this field of this entry row. */
    public boolean isEnabled(String key, int row) {
        return enabledCells.contains(key + "#" + row);
    }

    /** The runner prints the whole view once the actions are done, so there is nothing to redraw. */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void returnDataToParent(Object data) {
        returnedData = data;
    }

    public Object getReturnedData() {
        return returnedData;
    }

    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
