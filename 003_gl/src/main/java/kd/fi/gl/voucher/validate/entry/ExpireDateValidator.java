package kd.fi.gl.voucher.validate.entry;

import java.util.Date;

import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchEntryWrapper;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** An expire date is not before the voucher's business date. */
public class ExpireDateValidator implements IVchEntryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VchEntryWrapper entry, VoucherContext context) {
		Date bizDate = voucher.getVchDynWrapper().getBizDate();
		return ValidateResult.check(entry.getExpireDate() == null || bizDate == null || !entry.getExpireDate().before(bizDate),
				"the expire date is before the business date");
	}
}
