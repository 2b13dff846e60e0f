// Stand-in for the host platform: the filter of a report, its items by property name.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.MemRow;
import kd.bos.dataentity.entity.DynamicObject;

public class FilterInfo {
    private final Map<String, FilterItemInfo> items = new LinkedHashMap<>();
    private final List<FilterItemInfo> flexItems = new ArrayList<>();

    /** Adds the item, replacing an item of the same property. */
    public void addFilterItem(String propName, Object value, String compareType) {
        items.put(propName, new FilterItemInfo(propName, value, compareType));
    }

    public void addFilterItem(String propName, Object value) {
        addFilterItem(propName, value, "=");
    }

    /** The item of the property, or null. */
    public FilterItemInfo getFilterItem(String propName) {
        return items.get(propName);
    }

    public Object getValue(String propName) {
        FilterItemInfo item = items.get(propName);
        return item == null ? null : item.getValue();
    }

    /** The value as a Long; null when the item is missing or empty. */
    public Long getLong(String propName) {
        return MemRow.toLong(getValue(propName));
    }

    /** The value as an int; 0 when the item is missing or empty. */
    public int getInt(String propName) {
        Long value = getLong(propName);
        return value == null ? 0 : value.intValue();
    }

    public boolean containProp(String propName) {
        return items.containsKey(propName);
    }

    /** The items of the assist (flex) dimensions, by flex field, each with a collection of value ids (empty: all). */
    public List<FilterItemInfo> getFlexFilterItems() {
        return flexItems;
    }

    /** False when the item is missing or empty. */
    public boolean getBoolean(String propName) {
        Boolean value = MemRow.toBoolean(getValue(propName));
        return value != null && value;
    }

    public DynamicObject getDynamicObject(String propName) {
        return (DynamicObject) getValue(propName);
    }
}
