package kd.fi.gl.voucher.validate.entry;

import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchEntryWrapper;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** Amounts stand on one side only, and an account that keeps quantities gets a quantity. */
public class AmountQtyValidator implements IVchEntryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VchEntryWrapper entry, VoucherContext context) {
		if (entry.getDebitLocAmt().signum() != 0 && entry.getCreditLocAmt().signum() != 0
				|| entry.getDebitOriAmt().signum() != 0 && entry.getCreditOriAmt().signum() != 0) {
			return ValidateResult.create().setErrorMsg("amounts on both sides");
		}
		return ValidateResult.check(!entry.getAccount().getBoolean("isqty") || entry.getEntryDyn().getBigDecimal("quantity").signum() != 0,
				"the account keeps quantities, the quantity is missing");
	}
}
