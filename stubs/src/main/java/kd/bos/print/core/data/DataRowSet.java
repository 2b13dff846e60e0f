// Stand-in for the host platform: one print data row, its fields by key in order.
package kd.bos.print.core.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.print.core.data.field.Field;

public class DataRowSet {
    private final Map<String, Field> fields = new LinkedHashMap<>();

    public Field getField(String key) {
        return fields.get(key);
    }

    public void put(String key, Field field) {
        fields.put(key, field);
    }

    public Map<String, Field> getFields() {
        return fields;
    }
}
