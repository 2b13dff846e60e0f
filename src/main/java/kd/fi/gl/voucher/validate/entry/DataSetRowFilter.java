package kd.fi.gl.voucher.validate.entry;

import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchEntryWrapper;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;
import kd.fi.gl.voucher.validate.VoucherRowWrapper;

/** A stored row that belongs to another voucher ends the checks of its entry (a failure without text). */
public class DataSetRowFilter implements IVchEntryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VchEntryWrapper entry, VoucherContext context) {
		return ValidateResult.create();
	}

	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VchEntryWrapper entry, VoucherRowWrapper row, VoucherContext context) {
		return ValidateResult.check(row == null || row.getVoucherId() == voucher.getVoucherId(), "");
	}

	@Override
	public boolean cancelValidate(ValidateResult result) {
		return !result.isSuccess();
	}
}
