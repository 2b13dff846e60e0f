// Stand-in for the host platform: a data object of a dynamic type. References hold an id until
// they are read, then the loaded object; "a.b" walks references, "x_id" is the id of reference x.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.MemRow;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.host.Orm;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /** The stored value of a property, without loading a reference. */
    public Object getRaw(String name) {
        return values.get(name);
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return resolve(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            String head = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            Object raw = values.get(head);
            if ("id".equals(rest) && !(raw instanceof DynamicObject) && raw != null) {
                return MemRow.toLong(raw);
            }
            Object v = get(head);
            return v instanceof DynamicObject ? ((DynamicObject) v).get(rest) : null;
        }
        DynamicProperty p = type.getProperty(name);
        if (p == null && name.endsWith("_id") && type.getProperty(name.substring(0, name.length() - 3)) != null) {
            return idOf(values.get(name.substring(0, name.length() - 3)));
        }
        if (p == null) {
            throw new IllegalArgumentException("no property " + name + " in " + type.getName());
        }
        if (p.isEntry()) {
            DynamicObjectCollection rows = new DynamicObjectCollection(p.getItemType());
            values.put(name, rows);
            return rows;
        }
        return p instanceof DynamicSimpleProperty ? ((DynamicSimpleProperty) p).getDefaultValue() : null;
    }

    private Object resolve(String name) {
        Object raw = values.get(name);
        DynamicProperty p = type.getProperty(name);
        if (p != null && p.isReference() && raw != null && !(raw instanceof DynamicObject)) {
            Long id = MemRow.toLong(raw);
            DynamicObject loaded = id == null || id == 0L ? null : Orm.loadSingle(id, p.getRefEntity());
            if (loaded != null) {
                values.put(name, loaded);
            }
            return loaded;
        }
        return raw;
    }

    private static Long idOf(Object raw) {
        return raw instanceof DynamicObject ? MemRow.toLong(((DynamicObject) raw).getPkValue()) : MemRow.toLong(raw);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperty(name) != null;
    }

    private Object value(String name) {
        Object v = values.containsKey(name) ? values.get(name) : get(name);
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    public long getLong(String name) {
        Long v = MemRow.toLong(value(name));
        return v == null ? 0L : v;
    }

    public int getInt(String name) {
        Long v = MemRow.toLong(value(name));
        return v == null ? 0 : v.intValue();
    }

    public String getString(String name) {
        return MemRow.toStr(value(name));
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal v = MemRow.toBigDecimal(value(name));
        return v == null ? BigDecimal.ZERO : v;
    }

    public boolean getBoolean(String name) {
        Boolean v = MemRow.toBoolean(value(name));
        return v != null && v;
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
