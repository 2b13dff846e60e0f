// Stand-in for the host platform: the base of form plug-ins; the host gives it its view and fires
// the event hooks.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public abstract class AbstractFormPlugin {
    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public void initialize() {
    }

    public void beforeBindData(EventObject e) {
    }
}
