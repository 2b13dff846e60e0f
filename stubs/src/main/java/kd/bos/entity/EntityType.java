// Stand-in for the host platform: a stored entity type (main entity or entry), with its table.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityType extends DynamicObjectType {
    private final String table;

    public EntityType(String name, String table) {
        super(name);
        this.table = table;
    }

    public String getTable() {
        return table;
    }

    /** The primary key column: fid for a main entity, fentryid for an entry. */
    public String getPkColumn() {
        return getProperty("id").getAlias();
    }

    /**
     * A property by name; {@code x_id} is the id of reference {@code x}, read as a Long.
     */
    public IDataEntityProperty findProperty(String name) {
        DynamicProperty p = getProperty(name);
        if (p == null && name.endsWith("_id")) {
            DynamicProperty ref = getProperty(name.substring(0, name.length() - 3));
            if (ref != null && ref.isReference()) {
                DynamicProperty id = new DynamicProperty(name, ref.getAlias(), "long");
                id.setParent(this);
                return id;
            }
        }
        return p;
    }

    /** Every field of the entity and of its entries, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        for (DynamicProperty p : getProperties()) {
            if (p.isEntry()) {
                ((EntityType) p.getItemType()).getAllFields().forEach(all::putIfAbsent);
            } else {
                all.putIfAbsent(p.getName(), p);
            }
        }
        return all;
    }
}
