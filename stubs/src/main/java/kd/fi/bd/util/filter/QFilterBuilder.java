// Stand-in for the finance base module: collects query filters.
package kd.fi.bd.util.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class QFilterBuilder {
    private final List<QFilter> filters = new ArrayList<>();

    public QFilterBuilder addIn(String property, Collection<?> values) {
        filters.add(new QFilter(property, "in", values));
        return this;
    }

    public QFilter[] toArray(QFilter[] array) {
        return filters.toArray(array);
    }
}
