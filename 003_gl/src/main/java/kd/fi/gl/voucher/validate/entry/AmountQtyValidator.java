package kd.fi.gl.voucher.validate.entry;

import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchEntryWrapper;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/**
 * Its rule is still to come; until then it passes.
 */
public class AmountQtyValidator implements IVchEntryValidator {
    @Override
    public ValidateResult validate(VchExtDataEntityWrapper voucher, VchEntryWrapper entry, VoucherContext context) {
        return ValidateResult.create();
    }
}
