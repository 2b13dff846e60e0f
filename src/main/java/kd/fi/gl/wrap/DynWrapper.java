/*
 * Holds one DynamicObject and forwards id, string and boolean reads and set writes to it; nothing
 * is copied, so set changes the object the constructor received.
 */
package kd.fi.gl.wrap;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A data object seen through its values.
 */
public class DynWrapper {
    protected final DynamicObject dyn;

    public DynWrapper(DynamicObject dyn) {
        this.dyn = dyn;
    }

    public DynamicObject getDyn() {
        return dyn;
    }

    public long getId() {
        return dyn.getLong("id");
    }

    public String getString(String key) {
        return dyn.getString(key);
    }

    public boolean getBoolean(String key) {
        return dyn.getBoolean(key);
    }

    public void set(String key, Object value) {
        dyn.set(key, value);
    }
}
