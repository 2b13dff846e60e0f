// Stand-in for the host platform: a plain (not stored) value property added at run time.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;

public class DynamicSimpleProperty extends DynamicProperty {
    private final Object defaultValue;

    public DynamicSimpleProperty(String name, Class<?> type, Object defaultValue) {
        super(name, null, typeName(type));
        this.defaultValue = defaultValue;
    }

    private static String typeName(Class<?> type) {
        if (type == Long.class || type == long.class) return "long";
        if (type == Integer.class || type == int.class) return "int";
        if (type == Boolean.class || type == boolean.class) return "bool";
        if (type == BigDecimal.class) return "decimal";
        if (Date.class.isAssignableFrom(type)) return "date";
        if (type == String.class) return "text";
        return "any";
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
