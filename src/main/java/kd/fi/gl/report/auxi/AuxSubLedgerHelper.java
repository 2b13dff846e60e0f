package kd.fi.gl.report.auxi;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.report.MulOrgQPRpt;

/**
 * The columns of the auxiliary ledger.
 */
public class AuxSubLedgerHelper {
    private final MulOrgQPRpt qpRpt;
    private final List<Tuple<String, String>> assTypenameList;

    public AuxSubLedgerHelper(MulOrgQPRpt qpRpt, List<Tuple<String, String>> assTypenameList) {
        this.qpRpt = qpRpt;
        this.assTypenameList = assTypenameList;
    }

    /**
     * The report form's columns with one column per assist dimension after the first (org) column; quantity columns
     * hide unless quantities are shown, original-currency columns unless currencies are kept apart.
     */
    public List<AbstractReportColumn> getReportColumn(List<AbstractReportColumn> columns) {
        List<AbstractReportColumn> result = new ArrayList<>(columns);
        for (int i = 0; i < assTypenameList.size(); i++) {
            ReportColumn column = new ReportColumn();
            column.setFieldKey(i == 0 ? "assval" : "assval" + i);
            column.setCaption(assTypenameList.get(i).item1);
            column.setFieldType("long");
            result.add(i + 1, column);
        }
        for (AbstractReportColumn c : result) {
            String key = ((ReportColumn) c).getFieldKey();
            if (key.endsWith("qty") && !qpRpt.isShowQty() || key.endsWith("for") && !qpRpt.isQueryCurrency()) {
                ((ReportColumn) c).setHide(true);
            }
        }
        return result;
    }
}
