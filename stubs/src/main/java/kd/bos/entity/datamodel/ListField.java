// Stand-in for the host platform: a field of a list query: its key and the property path it reads.
package kd.bos.entity.datamodel;

public class ListField {
    private final String key;
    private final String fieldName;

    public ListField(String key, String fieldName) {
        this.key = key;
        this.fieldName = fieldName;
    }

    public String getKey() {
        return key;
    }

    public String getFieldName() {
        return fieldName;
    }
}
