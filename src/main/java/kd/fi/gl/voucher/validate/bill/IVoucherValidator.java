package kd.fi.gl.voucher.validate.bill;

import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/**
 * A check of the voucher header; the first failure ends the header stage.
 */
public interface IVoucherValidator {
    default boolean isEnable(VchExtDataEntityWrapper voucher, VoucherContext context) {
        return true;
    }

    ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context);
}
