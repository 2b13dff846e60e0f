package kd.fi.gl.voucher.validate.entry;

import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;
import kd.fi.gl.voucher.validate.VoucherValidateUtil;

/**
 * Writes the voucher's cash-flow statuses, description and totals once every entry is summed.
 */
public class VchEntriesSummarySetter implements IVchEntriesSummaryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context) {
		VoucherValidateUtil.setSummary(voucher);
		return ValidateResult.create();
	}
}
