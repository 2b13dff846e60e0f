// Stand-in for the host platform: an open form, holding what a person would see of it (controls by
// key, the parameters it was opened with) and its page cache.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;

public class FormView implements IFormView {
    private final FormShowParameter showParameter;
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

    public FormView(FormShowParameter showParameter) {
        this.showParameter = showParameter;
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
