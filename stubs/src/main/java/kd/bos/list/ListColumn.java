// Stand-in for the host platform: a column of a list: its key (the field key, e.g. comassist1 for
// entries.comassist1), the field it shows, caption and visibility, and the user's own settings of
// it, where a "visible" of 0 hides the column and any other number shows it.
package kd.bos.list;

import java.util.HashMap;
import java.util.Map;

public class ListColumn {
    private final String listFieldKey;
    private final String fieldName;
    private String caption;
    private boolean visible = true;
    private final Map<String, Object> userConfigColumnSettings = new HashMap<>();

    public ListColumn(String listFieldKey, String fieldName, String caption) {
        this.listFieldKey = listFieldKey;
        this.fieldName = fieldName;
        this.caption = caption;
    }

    public String getListFieldKey() {
        return listFieldKey;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isVisible() {
        Object setting = userConfigColumnSettings.get("visible");
        return setting == null ? visible : ((Number) setting).intValue() != 0;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Map<String, Object> getUserConfigColumnSettings() {
        return userConfigColumnSettings;
    }
}
