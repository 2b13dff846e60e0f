/*
 * Fails with the already-reviewed message when the voucher's ischeck value is "c"; any other
 * value, null included, passes because the constant is the side that calls equals.
 */
package kd.fi.gl.voucher.validate.entry;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** A voucher the cashier has already reviewed (ischeck "c") is not submitted again. */
public class VoucherCheckValidator implements IVchEntriesSummaryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context) {
		return ValidateResult.check(!"c".equals(voucher.getVchDynWrapper().getString("ischeck")),
				ResManager.loadKDString("凭证已复核", "VoucherCheckValidator_0", GLApp.instance.oppluginModule(), new Object[0]));
	}
}
