/*
 * Rejects an entry whose account is not both a leaf and enabled, with one message for either case.
 */
package kd.fi.gl.voucher.validate.entry;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchEntryWrapper;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** The account can take entries: it is a leaf account and enabled. */
public class AccountControlValidator implements IVchEntryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VchEntryWrapper entry, VoucherContext context) {
		// Both flags must be true, so a non-leaf enabled account fails the same way as a disabled
		// leaf.
		return ValidateResult.check(entry.getAccount().getBoolean("isleaf") && entry.getAccount().getBoolean("enable"),
				ResManager.loadKDString("科目不是已启用的明细科目", "AccountControlValidator_0", GLApp.instance.oppluginModule(), new Object[0]));
	}
}
