package kd.fi.gl.report.subledger;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.fi.gl.report.common.ISelector;
import kd.fi.gl.report.common.OutPutFunction;
import kd.fi.gl.util.GLUtil;

/**
 * The profit-and-loss transfer vouchers (source type "1") of the start period's year before the start period, whose
 * amounts the balances hold but a ledger without those vouchers takes out.
 */
public class SubLedgerPLVouSelector implements ISelector {
	private final SubLedgerReportQuery query;

	public SubLedgerPLVouSelector(SubLedgerReportQuery query) {
		this.query = query;
	}

	@Override
	public OutPutFunction getOutPutFunction() {
		return (row, collector) -> collector.collectPLVoucher(query.entry(row));
	}

	@Override
	public DataSet getDataSet(Object option) {
		long start = query.getQueryParam().getStartPeriod();
		return query.vouchers(new QFilter("period", ">=", GLUtil.getYear(start) * GLUtil.YEAR_PERIOD_L)
				.and("period", "<", start).and("sourcetype", "=", "1"));
	}
}
