/*
 * Takes the balanced common assists from the voucher's account table and fails the entry when any
 * of them has no value. All missing ones are named in one message.
 */
package kd.fi.gl.voucher.validate.entry;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchEntryWrapper;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** Each balanced common assist of the account table has a value on the entry. */
public class ComAssistValidator implements IVchEntryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VchEntryWrapper entry, VoucherContext context) {
		// An assist counts as missing when the entry's long value under its key is 0.
		List<String> missing = voucher.getAccountTable().getBalancedCommonAssists().stream()
				.filter(a -> entry.getEntryDyn().getLong(a.key) == 0L).map(a -> a.name).collect(Collectors.toList());
		// With no balanced assists configured, the list is empty and the entry passes.
		return ValidateResult.check(missing.isEmpty(),
				String.format(ResManager.loadKDString("公共维度%s未录入值", "ComAssistValidator_0", GLApp.instance.oppluginModule(), new Object[0]),
						String.join(", ", missing)));
	}
}
