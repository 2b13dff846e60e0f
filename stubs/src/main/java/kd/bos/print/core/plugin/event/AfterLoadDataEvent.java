// Stand-in for the host platform: the print data just loaded, handed to the print plug-ins.
package kd.bos.print.core.plugin.event;

import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.PrtDataSource;

public class AfterLoadDataEvent {
    private final List<DataRowSet> dataRowSets;
    private final PrtDataSource dataSource;

    public AfterLoadDataEvent(List<DataRowSet> dataRowSets, PrtDataSource dataSource) {
        this.dataRowSets = dataRowSets;
        this.dataSource = dataSource;
    }

    public List<DataRowSet> getDataRowSets() {
        return dataRowSets;
    }

    public PrtDataSource getDataSource() {
        return dataSource;
    }
}
