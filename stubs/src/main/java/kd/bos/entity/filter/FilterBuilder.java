// Stand-in for the host platform: turns filter fields (field, compare type, values) into query
// filters on an entity. The compare type is a QFilter operator ("=", "in", "like", ...).
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final List<Object[]> fields = new ArrayList<>();
    private final List<QFilter> qFilters = new ArrayList<>();

    public FilterBuilder(MainEntityType entityType) {
    }

    /** The code passes "" for p3, p4 and p6. */
    public void addFilterField(String field, String compareType, String p3, String p4, List<Object> value, String p6) {
        fields.add(new Object[] {field, compareType, value});
    }

    /** One filter per field; a single value is compared as it is, several as a list. */
    public void buildFilter() {
        for (Object[] f : fields) {
            List<?> values = (List<?>) f[2];
            qFilters.add(new QFilter((String) f[0], (String) f[1], values.size() == 1 ? values.get(0) : values));
        }
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
