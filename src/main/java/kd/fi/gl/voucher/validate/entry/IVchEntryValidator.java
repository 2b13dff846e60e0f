package kd.fi.gl.voucher.validate.entry;

import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchEntryWrapper;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;
import kd.fi.gl.voucher.validate.VoucherRowWrapper;

/**
 * A check of one entry, as edited or with its stored row. By default the stored-row forms check
 * the edited entry, and a stored row without an entry passes.
 */
public interface IVchEntryValidator {
	default boolean isEnable(VchExtDataEntityWrapper voucher, VchEntryWrapper entry, VoucherContext context) {
		return true;
	}

	default boolean isEnable(VchExtDataEntityWrapper voucher, VchEntryWrapper entry, VoucherRowWrapper row, VoucherContext context) {
		return entry == null || isEnable(voucher, entry, context);
	}

	ValidateResult validate(VchExtDataEntityWrapper voucher, VchEntryWrapper entry, VoucherContext context);

	default ValidateResult validate(VchExtDataEntityWrapper voucher, VchEntryWrapper entry, VoucherRowWrapper row, VoucherContext context) {
		return entry == null ? ValidateResult.create() : validate(voucher, entry, context);
	}

	/** Whether this result ends the checks of the entry. */
	default boolean cancelValidate(ValidateResult result) {
		return false;
	}
}
