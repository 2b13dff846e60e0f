// Stand-in for the host platform: an open form, holding what a person would see of it (its model,
// controls by key, the parameters it was opened with, the forms it opened) and its page cache.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;

public class FormView implements IFormView {
    private final String entityId;
    private final FormShowParameter showParameter;
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private IDataModel model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        public String get(String key) {
            return cache.get(key);
        }

        public void put(String key, String value) {
            cache.put(key, value);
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
}
