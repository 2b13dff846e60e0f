/*
 * Reads one balance row into a BalanceGroupRow that holds its org, account, currency, period and
 * assist values.
 */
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
        group.org = row.getLong("org");
        group.account = row.getLong("account");
        group.currency = row.getLong("currency");
        group.periodId = row.getLong("period");
        // getGroupKey passes this same array to SubsidiaryRow.key, so groups that differ only in
        // period share a key.
        group.flexTuple = SubsidiaryRow.flexTuple(param, row);
        return group;
    }
}
