package kd.fi.gl.voucher.validate.entry;

import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchEntryWrapper;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** The account can take entries: it is a leaf account and enabled. */
public class AccountControlValidator implements IVchEntryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VchEntryWrapper entry, VoucherContext context) {
		return ValidateResult.check(entry.getAccount().getBoolean("isleaf") && entry.getAccount().getBoolean("enable"),
				"the account is not an enabled leaf account");
	}
}
