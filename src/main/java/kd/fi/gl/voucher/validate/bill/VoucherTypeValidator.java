/*
 * Fails when the voucher type reference is null or its enable flag is false.
 */
package kd.fi.gl.voucher.validate.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** The voucher type exists and is enabled. */
public class VoucherTypeValidator implements IVoucherValidator {
    @Override
    public ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context) {
        // Reads the type object held on the voucher header rather than querying it.
        DynamicObject type = voucher.getVchDynWrapper().getDyn().getDynamicObject("vouchertype");
        // The null test comes first, so a missing type fails without reading the flag.
        return ValidateResult.check(type != null && type.getBoolean("enable"),
                ResManager.loadKDString("凭证类型不存在或已禁用", "VoucherTypeValidator_0", GLApp.instance.oppluginModule(), new Object[0]));
    }
}
