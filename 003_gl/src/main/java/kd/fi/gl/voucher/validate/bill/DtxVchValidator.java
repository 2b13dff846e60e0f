package kd.fi.gl.voucher.validate.bill;

import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** A voucher that another system makes in a distributed transaction (source type "4") carries its business date. */
public class DtxVchValidator implements IVoucherValidator {
    @Override
    public boolean isEnable(VchExtDataEntityWrapper voucher, VoucherContext context) {
        return "4".equals(voucher.getVchDynWrapper().getSourceType());
    }

    @Override
    public ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context) {
        return ValidateResult.check(voucher.getVchDynWrapper().getBizDate() != null, "a voucher of a distributed transaction needs its business date");
    }
}
