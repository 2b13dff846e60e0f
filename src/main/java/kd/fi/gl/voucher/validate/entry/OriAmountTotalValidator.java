/*
 * Checks that a voucher's summed original-currency debit total equals its credit total, using the
 * VoucherEntriesSummary filled by VchEntryCollector. Original amounts are compared only on
 * single-currency, non-profit vouchers whose org enables the check. On a difference, the
 * comma-separated assist values from the triple are paired in order with the account table's
 * balanced common assists and named through the context cache. The message gives the debit, the
 * credit and their difference.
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
 * 原币合计校验
 */
public class OriAmountTotalValidator implements IVchEntriesSummaryValidator {

	@Override
	public boolean isEnable(VchExtDataEntityWrapper vchExtDataEntityWapper, VoucherContext context) {
		long orgId = vchExtDataEntityWapper.getOrgId();
		// The multi-currency flag is set by VchEntryCollector as entries are seen, so it is only
		// final after every entry has been collected.
		return !vchExtDataEntityWapper.isProfitVch()
				&& !vchExtDataEntityWapper.isMultiCurrency()
				&& (!vchExtDataEntityWapper.isExistsOffBalanceSheetAccount()
				|| context.getOffSheetAccountValidateConfigCache().get(orgId))
				&& context.getOriAmountValidateConfigCache().get(orgId) ;
	}

	@Override
	public ValidateResult validate(VchExtDataEntityWrapper vchExtDataEntityWapper, VoucherContext context) {
		ValidateResult result = ValidateResult.create();
		VoucherEntriesSummary accsum = vchExtDataEntityWapper.getVoucherEntriesSummary();
		
		// The triple is the assist value key, the original debit total and the original credit
		// total.
		Optional<Triple<String, BigDecimal, BigDecimal>> diffOpt = accsum.getDebitOriTotal().differenceWith(accsum.getCreditOriTotal());
		diffOpt.ifPresent(diffTriple -> {
			StringJoiner commonAssistTipJoiner = new StringJoiner(",");
			ComAssistTable accountTable = vchExtDataEntityWapper.getAccountTable();
			
			Iterator<CommonAssist> caIt = accountTable.getBalancedCommonAssists().iterator();
			Iterator<String> valueIt = Arrays.stream(diffTriple.getLeft().split(",")).iterator();
			// Pairs assists and values up to the shorter sequence; any surplus on either side is
			// dropped.
			while(caIt.hasNext() && valueIt.hasNext()) {
				CommonAssist commonAssist = caIt.next();
				// The cache key is the assist's valueSource and the value, joined by a comma.
				String searchKey = String.join(",", commonAssist.valueSource, valueIt.next());
				commonAssistTipJoiner.add(String.format("%s=%s", commonAssist.name , context.getAssistValueNameCache().get(searchKey)));
			}

			// Example: debit 50 and credit 80 report a difference of -30, because credit is
			// subtracted from debit.
			result.setErrorMsg(String.format(
					ResManager.loadKDString("%1$s原币借贷不相等，借方金额%2$s，贷方金额%3$s，差异金额%4$s",
							"OriAmountTotalValidator_0", GLApp.instance.oppluginModule(), new Object[0]),
					commonAssistTipJoiner, diffTriple.getMiddle().toPlainString(), diffTriple.getRight().toPlainString(),
					diffTriple.getMiddle().subtract(diffTriple.getRight())));
		});
		
		return result;
	}
}
