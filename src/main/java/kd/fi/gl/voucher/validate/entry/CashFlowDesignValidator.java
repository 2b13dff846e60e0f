/*
 * Decides only by the voucher's main status, where a value of "2" fails. The summary's designated
 * main amount and cash account debit total only fill the message.
 */
package kd.fi.gl.voucher.validate.entry;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.util.VoucherEntriesSummary;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** The designated main cash flow matches the net cash amount (main status is not "2"). */
public class CashFlowDesignValidator implements IVchEntriesSummaryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context) {
		VoucherEntriesSummary summary = voucher.getVoucherEntriesSummary();
		// Amounts print with trailing zeros stripped in plain notation, so 1200.00 shows as 1200
		// rather than 1.2E+3.
		return ValidateResult.check(!"2".equals(voucher.getVchDynWrapper().getString("mainstatus")),
				String.format(ResManager.loadKDString("指定的主表现金流量%1$s与现金净额%2$s不一致",
						"CashFlowDesignValidator_0", GLApp.instance.oppluginModule(), new Object[0]),
						summary.getDesiginatedMainAmt().stripTrailingZeros().toPlainString(),
						summary.getCashAccountDebitTotal().stripTrailingZeros().toPlainString()));
	}
}
