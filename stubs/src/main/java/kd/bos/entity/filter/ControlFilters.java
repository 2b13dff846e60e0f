// Stand-in for the host platform: the filters a list's controls set, by field key (e.g. "org.id").
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ControlFilters {
    private final Map<String, ControlFilter> filters = new LinkedHashMap<>();

    public Map<String, ControlFilter> getFilters() {
        return filters;
    }

    /** The values of the filter on the field key; empty when the field is not filtered. */
    public List<Object> getFilter(String key) {
        return filters.containsKey(key) ? filters.get(key).getValue() : new ArrayList<>();
    }
}
