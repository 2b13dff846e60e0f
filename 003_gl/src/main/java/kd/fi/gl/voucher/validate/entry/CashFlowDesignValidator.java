package kd.fi.gl.voucher.validate.entry;

import kd.fi.gl.util.VoucherEntriesSummary;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** The designated main cash flow matches the net cash amount (main status is not "2"). */
public class CashFlowDesignValidator implements IVchEntriesSummaryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context) {
		VoucherEntriesSummary summary = voucher.getVoucherEntriesSummary();
		return ValidateResult.check(!"2".equals(voucher.getVchDynWrapper().getString("mainstatus")),
				String.format("the designated main cash flow %s differs from the net cash amount %s",
						summary.getDesiginatedMainAmt().stripTrailingZeros().toPlainString(),
						summary.getCashAccountDebitTotal().stripTrailingZeros().toPlainString()));
	}
}
