// Stand-in for the host platform: the columns of a data set; names match case-insensitively.
package kd.bos.algo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RowMeta {
    private final Field[] fields;
    private final Map<String, Integer> index = new HashMap<>();

    public RowMeta(String[] names, DataType[] types) {
        this(fieldsOf(names, types));
    }

    public RowMeta(Field[] fields) {
        this.fields = fields;
        for (int i = fields.length - 1; i >= 0; i--) {
            index.put(fields[i].getName().toLowerCase(Locale.ROOT), i);
        }
    }

    private static Field[] fieldsOf(String[] names, DataType[] types) {
        Field[] fields = new Field[names.length];
        for (int i = 0; i < names.length; i++) {
            fields[i] = new Field(names[i], types[i]);
        }
        return fields;
    }

    public Field[] getFields() {
        return Arrays.copyOf(fields, fields.length);
    }

    public int getFieldCount() {
        return fields.length;
    }

    public Field getField(int i) {
        return fields[i];
    }

    public String[] getFieldNames() {
        String[] names = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            names[i] = fields[i].getName();
        }
        return names;
    }

    /** The index of a field; -1 when it is absent and {@code failIfAbsent} is false. */
    public int getFieldIndex(String name, boolean failIfAbsent) {
        Integer i = index.get(name.toLowerCase(Locale.ROOT));
        if (i == null && failIfAbsent) {
            throw new IllegalArgumentException("no field " + name + " in " + Arrays.toString(getFieldNames()));
        }
        return i == null ? -1 : i;
    }

    public int getFieldIndex(String name) {
        return getFieldIndex(name, true);
    }
}
