/*
 * Requires a voucher to have at least one debit entry and one credit entry, as counted by the
 * voucher wrapper.
 */
package kd.fi.gl.voucher.validate.entry;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** The voucher has at least one debit and one credit entry. */
public class EntryCountValidator implements IVchEntriesSummaryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context) {
		int[] counts = voucher.getEntryCountWithDc();
		// Both counts must be above zero, so a voucher with entries on only one side fails.
		return ValidateResult.check(counts[0] > 0 && counts[1] > 0,
				ResManager.loadKDString("凭证至少需要一条借方分录和一条贷方分录", "EntryCountValidator_0", GLApp.instance.oppluginModule(), new Object[0]));
	}
}
