/*
 * Checks that six header fields of the voucher carry a value and reports every missing one in a
 * single message.
 */
package kd.fi.gl.voucher.validate.bill;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** The org, book type, period, voucher type, booked date and number of the voucher are set. */
public class BillValidator implements IVoucherValidator {
    @Override
    public ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context) {
        DynamicObject header = voucher.getVchDynWrapper().getDyn();
        // A field counts as missing when its string form is blank or exactly "0", so a zero id
        // also counts as missing; the filter keeps the listed order.
        List<String> missing = Stream.of("org", "booktype", "period", "vouchertype", "bookeddate", "billno")
                .filter(f -> StringUtils.isBlank(header.getString(f)) || "0".equals(header.getString(f))).collect(Collectors.toList());
        // With, say, period and billno missing, the message lists "period, billno".
        return ValidateResult.check(missing.isEmpty(),
                String.format(ResManager.loadKDString("凭证缺少必录项：%s", "BillValidator_0", GLApp.instance.oppluginModule(), new Object[0]),
                        String.join(", ", missing)));
    }
}
