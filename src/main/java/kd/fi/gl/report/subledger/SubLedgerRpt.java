package kd.fi.gl.report.subledger;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.report.common.ISelector;

/**
 * The subsidiary ledger report ({@code gl_rpt_subledger}): per account and currency an opening row, the voucher
 * entries with the running balance, and daily, period and year sums.
 */
public class SubLedgerRpt extends AbstractReportListDataPlugin {
	@Override
	public DataSet query(ReportQueryParam param, Object selectedObj) {
		SubLedgerReportQuery query = new SubLedgerReportQuery(param, selectedObj);
		SubLedgerCollector collector = new SubLedgerCollector(query);
		for (ISelector selector : query.getSelectors()) {
			collector.addSelector(selector);
		}
		collector.initBeginValue(query.getBalSelectors());
		if (query.getPlVouSelector() != null) {
			collector.initPlValue(query.getPlVouSelector());
		}
		return collector.finish();
	}

	/** Report-currency columns hide unless asked for, the opposite account unless opposite accounts are shown. */
	@Override
	public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
		QueryParamRpt qp = new QueryParamRpt(getQueryParam().getFilter(), "gl_rpt_subledger");
		for (AbstractReportColumn c : columns) {
			String key = ((ReportColumn) c).getFieldKey();
			((ReportColumn) c).setHide(key.endsWith("rpt") && !qp.isShowRpt() || "opaccount".equals(key) && !qp.isShowOpAccount());
		}
		return columns;
	}
}
