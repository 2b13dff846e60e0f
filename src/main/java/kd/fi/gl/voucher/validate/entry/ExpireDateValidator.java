/*
 * Fails an entry whose expire date falls before the voucher's business date.
 */
package kd.fi.gl.voucher.validate.entry;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchEntryWrapper;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** An expire date is not before the voucher's business date. */
public class ExpireDateValidator implements IVchEntryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VchEntryWrapper entry, VoucherContext context) {
		Date bizDate = voucher.getVchDynWrapper().getBizDate();
		// The check is skipped when either date is null, and an expire date equal to the business
		// date passes, since only a strictly earlier date fails.
		return ValidateResult.check(entry.getExpireDate() == null || bizDate == null || !entry.getExpireDate().before(bizDate),
				ResManager.loadKDString("到期日不能早于业务日期", "ExpireDateValidator_0", GLApp.instance.oppluginModule(), new Object[0]));
	}
}
