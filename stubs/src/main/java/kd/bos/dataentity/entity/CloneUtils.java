// Stand-in for the host platform: copies data objects.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class CloneUtils {
    private final boolean clearPrimaryKeyValue;

    /** Every property of the stand-in's objects is stored, so onlyDbProperty changes nothing. */
    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        this.clearPrimaryKeyValue = clearPrimaryKeyValue;
    }

    /** A new object of the type with the source's property values; a referenced object is shared. */
    public Object clone(DynamicObjectType type, DynamicObject source) {
        DynamicObject copy = new DynamicObject(type);
        for (DynamicProperty p : type.getProperties()) {
            if (source.getRaw(p.getName()) != null) {
                copy.set(p.getName(), source.getRaw(p.getName()));
            }
        }
        if (clearPrimaryKeyValue) {
            copy.set("id", null);
        }
        return copy;
    }
}
