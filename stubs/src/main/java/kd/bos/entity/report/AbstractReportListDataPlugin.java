// Stand-in for the host platform: the data plug-in of a report, called by the report engine (the runner's
// report command): getColumns, then queryBatchBy, then query once per batch, or once when there are no batches.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {
    private ReportQueryParam queryParam;

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    /** The batches to query in, one row per query call in groups of countPerBatch; null: query once. */
    public DataSet queryBatchBy(ReportQueryParam param) {
        return null;
    }

    public abstract DataSet query(ReportQueryParam param, Object selectedObj) throws Throwable;

    /** The report's columns; by default those of the report form. */
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
        return columns;
    }
}
