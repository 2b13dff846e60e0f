/*
 * Fails an entry whose description field "edescription" is null, empty or only whitespace.
 */
package kd.fi.gl.voucher.validate.entry;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchEntryWrapper;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** The entry description is not blank. */
public class DescValidator implements IVchEntryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VchEntryWrapper entry, VoucherContext context) {
		// isNotBlank treats a description of spaces the same as a missing one, so " " fails.
		return ValidateResult.check(StringUtils.isNotBlank(entry.getString("edescription")),
				ResManager.loadKDString("摘要不能为空", "DescValidator_0", GLApp.instance.oppluginModule(), new Object[0]));
	}
}
