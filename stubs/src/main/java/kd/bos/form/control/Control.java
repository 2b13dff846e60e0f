// Stand-in for the host platform: a control of a form, known by its key; a click reaches the
// listeners registered for it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

public class Control {
    private final String key;
    private final List<Consumer<EventObject>> clickListeners = new ArrayList<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(Consumer<EventObject> listener) {
        clickListeners.add(listener);
    }

    public boolean isClickable() {
        return !clickListeners.isEmpty();
    }

    /** A person clicks the control. */
    public void click() {
        new ArrayList<>(clickListeners).forEach(l -> l.accept(new EventObject(this)));
    }
}
