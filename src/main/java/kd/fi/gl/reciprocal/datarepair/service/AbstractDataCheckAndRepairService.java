package kd.fi.gl.reciprocal.datarepair.service;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportQueryParam;

/**
 * One check of the reciprocal ledger data: it lists the faulty rows and repairs them. The repair
 * methods return an empty text on success; any other text is a message for the user.
 */
public abstract class AbstractDataCheckAndRepairService {

    /** Repairs the selected rows (ids of t_gl_acccurrent) of the check type. */
    public abstract String repairSelected(String checkType, List<Long> selectedIds);

    /** Repairs every row the check finds with the filter of the query. */
    public abstract String repairByCondition(ReportQueryParam param);

    /** The faulty rows the check finds with the filter of the query. */
    public abstract DataSet queryCheckDataSet(ReportQueryParam param);

    /** The grid columns for the rows of queryCheckDataSet, added to the columns given. */
    public abstract List<AbstractReportColumn> getColums(List<AbstractReportColumn> columns);
}
