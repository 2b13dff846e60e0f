/*
 * Fails an entry that has no account and, through cancelValidate, ends the remaining checks of
 * that entry on that failure.
 */
package kd.fi.gl.voucher.validate.entry;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchEntryWrapper;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** An entry has an account; without one its later checks cannot run, so they stop. */
public class AccountInitValidator implements IVchEntryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VchEntryWrapper entry, VoucherContext context) {
		return ValidateResult.check(entry.getAccount() != null,
				ResManager.loadKDString("分录没有录入科目", "AccountInitValidator_0", GLApp.instance.oppluginModule(), new Object[0]));
	}

	@Override
	public boolean cancelValidate(ValidateResult result) {
		// Returning true on failure keeps the later checks, which read the account, from running
		// on an entry without one.
		return !result.isSuccess();
	}
}
