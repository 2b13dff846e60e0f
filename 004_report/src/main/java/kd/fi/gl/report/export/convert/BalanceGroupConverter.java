package kd.fi.gl.report.export.convert;

import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.report.subsidiary.BalanceGroupRow;
import kd.fi.gl.report.subsidiary.SubsidiaryRow;

/**
 * A balance group row: org, assist values, account, currency and period.
 */
public class BalanceGroupConverter implements IDatasetRowTypeConverter<BalanceGroupRow> {
    @Override
    public BalanceGroupRow convertTo(ReportQueryParam param, Row row) {
        BalanceGroupRow group = new BalanceGroupRow();
        group.setOrg(row.getLong("org"));
        group.setAccount(row.getLong("account"));
        group.setCurrency(row.getLong("currency"));
        group.setPeriodId(row.getLong("period"));
        group.setFlexTuple(SubsidiaryRow.flexTuple(param, row));
        return group;
    }
}
