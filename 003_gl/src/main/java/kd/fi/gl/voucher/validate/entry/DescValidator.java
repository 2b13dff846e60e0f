package kd.fi.gl.voucher.validate.entry;

import org.apache.commons.lang3.StringUtils;

import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchEntryWrapper;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** The entry description is not blank. */
public class DescValidator implements IVchEntryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VchEntryWrapper entry, VoucherContext context) {
		return ValidateResult.check(StringUtils.isNotBlank(entry.getString("edescription")), "the description is blank");
	}
}
