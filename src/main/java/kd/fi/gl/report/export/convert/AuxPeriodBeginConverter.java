package kd.fi.gl.report.export.convert;

import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.report.subsidiary.SubsidiaryRow;

/**
 * An opening row (type "1") of the start period: the balance and, as debit and credit, the year's amounts
 * before the start period.
 */
public class AuxPeriodBeginConverter implements IDatasetRowTypeConverter<SubsidiaryRow> {
    @Override
    public SubsidiaryRow convertTo(ReportQueryParam param, Row row) {
        SubsidiaryRow r = SubsidiaryRow.of(param, row, "1", "count", "endlocal", "endfor", "endqty", "debitlocal",
                "creditlocal", "debitfor", "creditfor", "debitqty", "creditqty");
        r.set("period", ((QueryParamRpt) param.getCustomParam().get("queryParamRpt")).getStartPeriod());
        r.set("bookeddatestr", "");
        return r;
    }
}
