package kd.fi.gl.voucher.validate.bill;

import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/**
 * Its rule is still to come; until then it passes.
 */
public class VoucherTypeValidator implements IVoucherValidator {
    @Override
    public ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context) {
        return ValidateResult.create();
    }
}
