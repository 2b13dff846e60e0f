/*
 * Looks for another gl_voucher row with the same org, book type, period, voucher type and number,
 * and fails if one exists.
 */
package kd.fi.gl.voucher.validate.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** No other voucher of the org, book type, period and voucher type has the same number. */
public class VoucherNumberValidator implements IVoucherValidator {
    @Override
    public ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context) {
        DynamicObject header = voucher.getVchDynWrapper().getDyn();
        // The id != condition leaves out the voucher itself, so resaving a stored voucher under
        // its own number passes; for a new voucher the compared id is 0.
        QFilter same = new QFilter("org", "=", voucher.getOrgId()).and("booktype", "=", voucher.getBookTypeId())
                .and("period", "=", voucher.getPeriodId()).and("vouchertype", "=", header.getLong("vouchertype"))
                .and("billno", "=", header.getString("billno")).and("id", "!=", voucher.getVoucherId());
        // The query only asks whether a match exists, and the message names the clashing number
        // taken from the header.
        return ValidateResult.check(!QueryServiceHelper.exists("gl_voucher", same.toArray()),
                String.format(ResManager.loadKDString("凭证号%s已被其他凭证使用", "VoucherNumberValidator_0", GLApp.instance.oppluginModule(), new Object[0]),
                        header.getString("billno")));
    }
}
