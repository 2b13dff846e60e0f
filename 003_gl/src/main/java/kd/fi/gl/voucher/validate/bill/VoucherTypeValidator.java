package kd.fi.gl.voucher.validate.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** The voucher type exists and is enabled. */
public class VoucherTypeValidator implements IVoucherValidator {
    @Override
    public ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context) {
        DynamicObject type = voucher.getVchDynWrapper().getDyn().getDynamicObject("vouchertype");
        return ValidateResult.check(type != null && type.getBoolean("enable"), "the voucher type does not exist or is disabled");
    }
}
