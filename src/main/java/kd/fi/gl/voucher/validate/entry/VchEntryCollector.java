/*
 * Runs once per voucher entry and gathers voucher-level facts on the VchExtDataEntityWrapper for
 * later validators to read. These include the entry count, debit and credit account number sets,
 * summary totals, the first currency and multi-currency flag, reconciliation account master ids,
 * debit and credit entry counts, and on- and off-balance-sheet flags. The entry form also sets the
 * send-notice flag. Every call returns an empty result. The row form hands over to the entry form
 * when an entry wrapper exists. Otherwise it also loads both cash-flow items onto the row under
 * the voucher's org.
 */
package kd.fi.gl.voucher.validate.entry;

import java.math.BigDecimal;
import java.util.List;

import kd.fi.gl.util.VoucherEntriesSummary;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.util.VoucherUtils;
import kd.fi.gl.voucher.validate.AccountWrapper;
import kd.fi.gl.voucher.validate.VchEntryWrapper;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;
import kd.fi.gl.voucher.validate.VoucherRowWrapper;
import kd.fi.gl.voucher.validate.VoucherValidateUtil;
import kd.fi.gl.wrap.DynWrapper;

/**
 * 分录信息收集器
 *
 */
public class VchEntryCollector implements IVchEntryValidator {

	@Override
	public ValidateResult validate(VchExtDataEntityWrapper vchExtDataEntityWapper, VchEntryWrapper vchEntryWrapper, VoucherContext context) {
		vchExtDataEntityWapper.setEntryCount(vchExtDataEntityWapper.getEntryCount() + 1);
		// A zero local debit puts the account on the credit side, even when the credit is also
		// zero.
		if (vchEntryWrapper.getDebitLocAmt().compareTo(BigDecimal.ZERO) == 0) {
			vchExtDataEntityWapper.getCreditAccNumSet().add(vchEntryWrapper.getAccNum());
		} else {
			vchExtDataEntityWapper.getDebitAccNumSet().add(vchEntryWrapper.getAccNum());
		}
		//求借贷合计
		VoucherEntriesSummary vchSummryResult = vchExtDataEntityWapper.getVoucherEntriesSummary();
		VoucherValidateUtil.sumEntry(vchSummryResult, vchEntryWrapper, vchExtDataEntityWapper.getAccountTable());

		//多币别
		Long currencyId = vchEntryWrapper.getCurrencyId();
		//多币别标识
		boolean multiCurrency = vchExtDataEntityWapper.isMultiCurrency();
		Long currencyIdForCheckOriAmount = vchExtDataEntityWapper.getCurrencyIdForCheckOriAmount();
		// A stored id of 0 means no currency has been seen yet. Example: entries in currencies 5,
		// 5, 7 record 5 first and then set multi-currency on the third entry.
		if (!multiCurrency && currencyIdForCheckOriAmount == 0L) {
			vchExtDataEntityWapper.setCurrencyIdForCheckOriAmount(currencyId);
		} else if (!multiCurrency && !currencyIdForCheckOriAmount.equals(currencyId)) {
			// Once set, the flag is never cleared here.
			vchExtDataEntityWapper.setMultiCurrency(true);
		}

		//对账科目masterId集合
		List<Long> acAccMasterIdList = vchExtDataEntityWapper.getAcAccMasterIdList();
		AccountWrapper account = vchEntryWrapper.getAccount();
		// 对账科目
		if (account.isAccheck()) {
			// A list, so an account used on several entries adds its master id more than once.
			acAccMasterIdList.add(account.getMasterId());
		}

		// 借贷分录计数
		int[] entryCountWithDc = vchExtDataEntityWapper.getEntryCountWithDc();
		String entryDc = VoucherUtils.getEntryDc(vchEntryWrapper.getEntryDyn());
		// entrydc is written back onto the entry; value "1" counts in slot 0 and any other value
		// counts in slot 1.
		vchEntryWrapper.set("entrydc", entryDc);
		entryCountWithDc["1".equals(entryDc) ? 0 : 1]++;

		//是否存在表外科目
		if (account.isBw()) {
			vchExtDataEntityWapper.setExistsOffBalanceSheetAccount(true);
		} else {
			vchExtDataEntityWapper.setExistsOnBalanceSheetAccount(true);
		}
		// 资金流主项目通知标识
		DynWrapper mainCfItem = vchEntryWrapper.getMainCfItem();

		// Set once per voucher when any entry's account, or its main cash-flow item, has the
		// notice flag.
		if (!vchExtDataEntityWapper.getVchDynWrapper().isSendNotice() 
				&& (account.isAcnotice() || (mainCfItem != null && mainCfItem.getBoolean("notice")))) {
			//是否发送资金通知标识
			vchExtDataEntityWapper.getVchDynWrapper().setSendNotice(Boolean.TRUE);
		}
		return ValidateResult.create();
	}

	@Override
	public ValidateResult validate(VchExtDataEntityWrapper vchExtDataEntityWapper, VchEntryWrapper vchEntryWrapper,
			VoucherRowWrapper vchRowMapper, VoucherContext context) {
		// With an entry wrapper, the row is ignored and the entry form does the collecting.
		if (vchEntryWrapper != null) {
			return validate(vchExtDataEntityWapper, vchEntryWrapper, context);
		}
		
		vchExtDataEntityWapper.setEntryCount(vchExtDataEntityWapper.getEntryCount() + 1);
		
		if(vchRowMapper.getDebitLocAmt().compareTo(BigDecimal.ZERO) == 0) {
			vchExtDataEntityWapper.getCreditAccNumSet().add(vchRowMapper.getAccount().getNumber());
		}else {
			vchExtDataEntityWapper.getDebitAccNumSet().add(vchRowMapper.getAccount().getNumber());
		}

		// 分录中使用核算组织下的资金流量项目
		vchRowMapper.setMainCfItem(VoucherUtils.getCFitem(vchExtDataEntityWapper.getOrgId(),vchRowMapper.getMainCfItemId()));
		// The main item set here is the one FlexValueValidator's row path reads for its cash-flow
		// checks.
		vchRowMapper.setSuppCfItem(VoucherUtils.getCFitem(vchExtDataEntityWapper.getOrgId(),vchRowMapper.getSuppCfItemId()));
		
		//求借贷合计
		VoucherValidateUtil.sumEntry(vchExtDataEntityWapper, vchRowMapper, vchExtDataEntityWapper.getAccountTable());
		
		//多币别
		Long currencyId = vchRowMapper.getCurrencyId();
		//多币别标识
		boolean multiCurrency = vchExtDataEntityWapper.isMultiCurrency();
		Long currencyIdForCheckOriAmount = vchExtDataEntityWapper.getCurrencyIdForCheckOriAmount();
		// Same first-currency and multi-currency rule as the entry form.
		if (!multiCurrency && currencyIdForCheckOriAmount == 0L) {
			vchExtDataEntityWapper.setCurrencyIdForCheckOriAmount(currencyId);
		} else if (!multiCurrency && !currencyIdForCheckOriAmount.equals(currencyId)) {
			vchExtDataEntityWapper.setMultiCurrency(true);
		}
		
		//对账科目masterId集合
		List<Long> acAccMasterIdList = vchExtDataEntityWapper.getAcAccMasterIdList();
		AccountWrapper account = vchRowMapper.getAccount();
		// 对账科目
		if (account.isAccheck()) {
			acAccMasterIdList.add(account.getMasterId());
		}
		
		// 借贷分录计数
		BigDecimal creditLoc = vchRowMapper.getCreditLocAmt();
		int [] entryCountWithDc = vchExtDataEntityWapper.getEntryCountWithDc();
		// The row form picks the slot by a zero local credit rather than by entrydc. Example:
		// credit 0 counts in slot 0 even if the debit is also 0.
		if(creditLoc.signum() == 0) {
			entryCountWithDc[0]++;
		}else {
			entryCountWithDc[1] ++;
		}
		//是否存在表外科目
		if (account.isBw()) {
			vchExtDataEntityWapper.setExistsOffBalanceSheetAccount(true);
		} else {
			vchExtDataEntityWapper.setExistsOnBalanceSheetAccount(true);
		}
		// Returns an empty result, so collection never fails a voucher.
		return ValidateResult.create();
	}
}
