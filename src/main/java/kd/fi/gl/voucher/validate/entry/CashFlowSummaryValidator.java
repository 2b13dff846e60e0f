/*
 * Fails when the voucher's supplementary status is "2" or "b"; the designated supplementary amount
 * from the entries summary only fills the message.
 */
package kd.fi.gl.voucher.validate.entry;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** The designated supplementary cash flow matches what the entries call for (supplementary status is not "2" or "b"). */
public class CashFlowSummaryValidator implements IVchEntriesSummaryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context) {
		// A null status passes, since both comparisons put the literal first.
		String status = voucher.getVchDynWrapper().getString("suppstatus");
		// The amount prints stripped, so 50.00 reads 50.
		return ValidateResult.check(!"2".equals(status) && !"b".equals(status),
				String.format(ResManager.loadKDString("指定的附表现金流量%s与分录不符", "CashFlowSummaryValidator_0", GLApp.instance.oppluginModule(), new Object[0]),
				voucher.getVoucherEntriesSummary().getDesiginatedSuppAmt().stripTrailingZeros().toPlainString()));
	}
}
