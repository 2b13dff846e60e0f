/*
 * Rejects a main cash-flow item on an entry whose account is a cash account; entries on other
 * accounts always pass.
 */
package kd.fi.gl.voucher.validate.entry;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchEntryWrapper;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** An entry on a cash account takes no main cash-flow item. */
public class CashFlowValidator implements IVchEntryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VchEntryWrapper entry, VoucherContext context) {
		// Only the combination of a cash account and a present main item fails.
		return ValidateResult.check(!entry.getAccount().isCash() || entry.getCfMainItem() == null,
				ResManager.loadKDString("现金类科目不能指定主表项目", "CashFlowValidator_0", GLApp.instance.oppluginModule(), new Object[0]));
	}
}
