// Stand-in for the host platform: a print data source and the fields its template queries.
package kd.bos.print.core.data.datasource;

import java.util.Collection;

public class PrtDataSource {
    private final Collection<String> queryField;

    public PrtDataSource(Collection<String> queryField) {
        this.queryField = queryField;
    }

    public Collection<String> getQueryField() {
        return queryField;
    }
}
