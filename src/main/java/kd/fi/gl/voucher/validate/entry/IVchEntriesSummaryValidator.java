package kd.fi.gl.voucher.validate.entry;

import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/**
 * A check over all entries of a voucher, after the entry stage.
 */
public interface IVchEntriesSummaryValidator {
	default boolean isEnable(VchExtDataEntityWrapper voucher, VoucherContext context) {
		return true;
	}

	ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context);
}
