/*
 * Checks that a voucher's summed local-currency debit total equals its credit total, using the
 * VoucherEntriesSummary that VchEntryCollector fills entry by entry. When differenceWith reports a
 * difference, the left part of the triple holds comma-separated assist values. These are paired in
 * order with the account table's balanced common assists and shown as name=value pairs looked up
 * in the context's assist-name cache. The message then gives the debit, the credit and their
 * difference.
 */
package kd.fi.gl.voucher.validate.entry;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Optional;
import java.util.StringJoiner;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.util.VoucherEntriesSummary;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

import org.apache.commons.lang3.tuple.Triple;

/**
 * 本位币合计校验
 *
 */
public class LocAmountTotalValidator implements IVchEntriesSummaryValidator {

	/**
	 * Always runs when the voucher has no off-balance-sheet account; otherwise it runs only if the
	 * org's off-sheet config is true.
	 */
	@Override
	public boolean isEnable(VchExtDataEntityWrapper vchExtDataEntityWapper, VoucherContext context) {
		long orgId = vchExtDataEntityWapper.getOrgId();
		return !vchExtDataEntityWapper.isExistsOffBalanceSheetAccount()
				|| context.getOffSheetAccountValidateConfigCache().get(orgId);
	}

	@Override
	public ValidateResult validate(VchExtDataEntityWrapper vchExtDataEntityWapper, VoucherContext context) {
		ValidateResult result = ValidateResult.create();
		
		VoucherEntriesSummary accsum = vchExtDataEntityWapper.getVoucherEntriesSummary();
		// The triple is the assist value key, the debit total and the credit total.
		Optional<Triple<String, BigDecimal, BigDecimal>> diffOpt = accsum.getDebitLocTotal().differenceWith(accsum.getCreditLocTotal());
		diffOpt.ifPresent(diffTriple -> {
			StringJoiner commonAssistTipJoiner = new StringJoiner(",");
			ComAssistTable accountTable = vchExtDataEntityWapper.getAccountTable();
			
			Iterator<CommonAssist> caIt = accountTable.getBalancedCommonAssists().iterator();
			Iterator<String> valueIt = Arrays.stream(diffTriple.getLeft().split(",")).iterator();
			// Stops at the shorter of the two sequences, so extra values or extra assists are left
			// out of the tip.
			while(caIt.hasNext() && valueIt.hasNext()) {
				CommonAssist commonAssist = caIt.next();
				String searchKey = String.join(",", commonAssist.valueSource, valueIt.next());
				commonAssistTipJoiner.add(String.format("%s=%s", commonAssist.name , context.getAssistValueNameCache().get(searchKey)));
			}

			// Example: debit 100.00 and credit 99.50 give a difference of 0.50; toPlainString
			// keeps the amounts out of exponent notation.
			result.setErrorMsg(String.format(
					ResManager.loadKDString("%1$s本位币借贷不相等，借方金额%2$s，贷方金额%3$s，差异金额%4$s",
							"LocAmountTotalValidator_0", GLApp.instance.oppluginModule(), new Object[0]),
					commonAssistTipJoiner, diffTriple.getMiddle().toPlainString(), diffTriple.getRight().toPlainString(),
					diffTriple.getMiddle().subtract(diffTriple.getRight())));
		});
		
		// Carries no error when the totals balance, because the lambda runs only on a present
		// Optional.
		return result;
	}
}
