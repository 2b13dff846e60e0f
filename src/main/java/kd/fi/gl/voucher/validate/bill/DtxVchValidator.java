/*
 * Requires a business date only on vouchers whose source type is "4"; every other voucher skips
 * this check through isEnable.
 */
package kd.fi.gl.voucher.validate.bill;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** A voucher that another system makes in a distributed transaction (source type "4") carries its business date. */
public class DtxVchValidator implements IVoucherValidator {
    @Override
    public boolean isEnable(VchExtDataEntityWrapper voucher, VoucherContext context) {
        // Compares with the literal first, so a null source type simply disables the check.
        return "4".equals(voucher.getVchDynWrapper().getSourceType());
    }

    @Override
    public ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context) {
        // Fails with the message when the business date is null.
        return ValidateResult.check(voucher.getVchDynWrapper().getBizDate() != null,
                ResManager.loadKDString("分布式事务生成的凭证必须录入业务日期", "DtxVchValidator_0", GLApp.instance.oppluginModule(), new Object[0]));
    }
}
