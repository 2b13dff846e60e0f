/*
 * Checks the voucher type's control rows in order, each naming a side, an account and a must flag
 * that says whether that side's account numbers have to include one under that account. The first
 * row whose prefix test disagrees with its flag ends the check with a message, so later rows go
 * unchecked. A voucher without a type, or a type without rows, passes.
 */
package kd.fi.gl.voucher.validate.entry;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** Each account control of the voucher type (a side must, or must not, have an account under a given one) holds. */
public class VoucherTypeControlValidator implements IVchEntriesSummaryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context) {
		DynamicObject type = voucher.getVchDynWrapper().getDyn().getDynamicObject("vouchertype");
		for (DynamicObject control : type == null ? new DynamicObject[0] : type.getDynamicObjectCollection("controlentry").toArray(new DynamicObject[0])) {
			// Only dc "1" picks the debit side; any other value checks the credit side.
			boolean debit = "1".equals(control.getString("dc"));
			Set<String> side = debit ? voucher.getDebitAccNumSet() : voucher.getCreditAccNumSet();
			String number = control.getString("account.number");
			// Prefix match on numbers: control 1002 with must true and debit set {100201} passes,
			// while with must false the same set fails.
			if (side.stream().anyMatch(n -> n.startsWith(number)) != control.getBoolean("must")) {
				String msg = control.getBoolean("must")
						? ResManager.loadKDString("凭证类型%1$s的%2$s方必须有科目%3$s下的科目", "VoucherTypeControlValidator_0",
								GLApp.instance.oppluginModule(), new Object[0])
						: ResManager.loadKDString("凭证类型%1$s的%2$s方不能有科目%3$s下的科目", "VoucherTypeControlValidator_1",
								GLApp.instance.oppluginModule(), new Object[0]);
				String dc = debit ? ResManager.loadKDString("借", "VoucherTypeControlValidator_2", GLApp.instance.oppluginModule(), new Object[0])
						: ResManager.loadKDString("贷", "VoucherTypeControlValidator_3", GLApp.instance.oppluginModule(), new Object[0]);
				return ValidateResult.create().setErrorMsg(String.format(msg, type.getString("number"), dc, number));
			}
		}
		return ValidateResult.create();
	}
}
