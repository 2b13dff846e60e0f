// Stand-in for the host platform: the main print data source with its child (entry) sources.
package kd.bos.print.core.data.datasource;

import java.util.Collection;
import java.util.List;

public class MainDataSource extends PrtDataSource {
    private final List<PrtDataSource> childrenDs;

    public MainDataSource(Collection<String> queryField, List<PrtDataSource> childrenDs) {
        super(queryField);
        this.childrenDs = childrenDs;
    }

    public List<PrtDataSource> getChildrenDs() {
        return childrenDs;
    }
}
