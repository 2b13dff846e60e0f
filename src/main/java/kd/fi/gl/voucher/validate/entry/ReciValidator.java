/*
 * Fails a voucher when any account master ID the wrapper lists has no gl_reciprocalstate row for
 * the voucher's org and book type with a non-zero endinitperiod. One query finds the ended IDs,
 * the voucher's own entries supply the account numbers for the message, and the two are joined to
 * name the open accounts.
 */
package kd.fi.gl.voucher.validate.entry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** The voucher's reconciliation accounts have ended their reciprocal initialization (gl_reciprocalstate). */
public class ReciValidator implements IVchEntriesSummaryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context) {
		List<Long> accounts = voucher.getAcAccMasterIdList();
		// An account counts as ended only when such a row exists with a non-zero end period; a
		// missing row and a zero value both leave it open.
		Set<Long> ended = QueryServiceHelper.query("gl_reciprocalstate", "account", new QFilter("org", "=", voucher.getOrgId())
				.and("booktype", "=", voucher.getBookTypeId()).and("account", "in", accounts).and("endinitperiod", "!=", 0L).toArray())
				.stream().map(r -> r.getLong("account")).collect(Collectors.toSet());
		Map<Long, String> numbers = new HashMap<>();
		for (DynamicObject entry : voucher.getVchDynWrapper().getDyn().getDynamicObjectCollection("entries")) {
			DynamicObject account = entry.getDynamicObject("account");
			if (account != null) {
				// putIfAbsent keeps the first entry's number when several entries share a master
				// ID, and entries without an account are skipped.
				numbers.putIfAbsent(account.getLong("masterid"), account.getString("number"));
			}
		}
		// distinct drops repeated IDs, so accounts [11, 11, 23] with ended {23} give one number,
		// that of 11.
		List<String> open = accounts.stream().distinct().filter(a -> !ended.contains(a)).map(numbers::get).collect(Collectors.toList());
		return ValidateResult.check(open.isEmpty(),
				String.format(ResManager.loadKDString("科目%s未结束往来初始化", "ReciValidator_0", GLApp.instance.oppluginModule(), new Object[0]),
						String.join(", ", open)));
	}
}
