/*
 * Checks an entry in two steps: debit and credit may not both be nonzero, in local or in original
 * currency, and an account flagged isqty needs a nonzero quantity.
 */
package kd.fi.gl.voucher.validate.entry;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchEntryWrapper;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** Amounts stand on one side only, and an account that keeps quantities gets a quantity. */
public class AmountQtyValidator implements IVchEntryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VchEntryWrapper entry, VoucherContext context) {
		// && binds tighter than ||, so this fails when either currency pair has both sides
		// nonzero; debit 100 with credit 0 passes, while debit 100 with credit 5 fails.
		if (entry.getDebitLocAmt().signum() != 0 && entry.getCreditLocAmt().signum() != 0
				|| entry.getDebitOriAmt().signum() != 0 && entry.getCreditOriAmt().signum() != 0) {
			return ValidateResult.create().setErrorMsg(ResManager.loadKDString("借方和贷方不能同时有金额",
					"AmountQtyValidator_0", GLApp.instance.oppluginModule(), new Object[0]));
		}
		return ValidateResult.check(!entry.getAccount().getBoolean("isqty") || entry.getEntryDyn().getBigDecimal("quantity").signum() != 0,
				ResManager.loadKDString("科目核算数量，数量不能为空", "AmountQtyValidator_1", GLApp.instance.oppluginModule(), new Object[0]));
	}
}
