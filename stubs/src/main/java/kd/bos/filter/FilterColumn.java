// Stand-in for the host platform: a field a person can filter a list by.
package kd.bos.filter;

public class FilterColumn {
    private final String fieldName;
    private final String caption;

    public FilterColumn(String fieldName, String caption) {
        this.fieldName = fieldName;
        this.caption = caption;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getCaption() {
        return caption;
    }
}
