/*
 * Validates one voucher entry's auxiliary accounting values and its cash-flow item, either from an
 * entry wrapper holding the entry object or from a row wrapper whose values are read as JSON
 * strings from the context's flex-id cache. Each form runs the account must-input check, then the
 * account availability check, then the cash-flow checks. It returns a ValidateResult with the
 * first error it finds. Private guards decide which checks run, based on the voucher kind and the
 * account or cash-flow item settings. The row form hands over to the entry form whenever an entry
 * wrapper is present.
 */
package kd.fi.gl.voucher.validate.entry;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import org.apache.commons.lang3.StringUtils;
import kd.fi.gl.validate.AssGrpMustInputValidator;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.AccountWrapper;
import kd.fi.gl.voucher.validate.CfMainItemWrapper;
import kd.fi.gl.voucher.validate.VchEntryWrapper;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;
import kd.fi.gl.voucher.validate.VoucherRowWrapper;

/**
 * 辅助核算校验
 */
public class FlexValueValidator implements IVchEntryValidator {

	@Override
	public ValidateResult validate(VchExtDataEntityWrapper vchExtDataEntityWrapper,
			VchEntryWrapper vchEntryWrapper, VoucherContext context) {
		ValidateResult result = ValidateResult.create();
		AccountWrapper accountObjWrapper = vchEntryWrapper.getAccount();
		// Starts empty so that a skipped must-input check still lets the availability check run.
		Optional<String> flexError = Optional.empty();

		// 是否由必录引起的异常
		if (this.isEnableMustInputValidate(vchExtDataEntityWrapper, vchEntryWrapper, context)) {
			// 1.必录
			flexError = context.getFlexValueValidateService().validateMustInput(accountObjWrapper, vchEntryWrapper);
		}

		// Availability is checked only when must-input found nothing, so at most one account error
		// is reported per entry.
		if (!flexError.isPresent() && this.isEnableAvailableValidate(vchExtDataEntityWrapper)) {
			flexError = context.getFlexValueValidateService().validateAvailable(accountObjWrapper, vchEntryWrapper,
					"assgrp", Boolean.TRUE);
		}

		if (flexError.isPresent()) {
			return result.setErrorMsg(flexError.get());
		}
		// 资金流量项目必录校验
		String cfItemErrorMsg = AssGrpMustInputValidator.validateCFItem(null, vchEntryWrapper.getEntryDyn());
		// A null or empty message means the cash-flow item passed its must-input check.
		if (!StringUtils.isEmpty(cfItemErrorMsg)) {
			return result.setErrorMsg(cfItemErrorMsg);
		}

		// Uses the one-argument guard, so this check does not depend on the account being
		// auxiliary.
		if (this.isEnableAvailableValidate(vchExtDataEntityWrapper)) {
			// 资金流可用性校验只校验主项目
			// 资金流项目可用校验
			if (vchEntryWrapper.getCfMainItem() != null) {
				CfMainItemWrapper cfMainItem = vchEntryWrapper.getCfMainItem();
				// The last argument is false here, while the account availability check passes
				// TRUE.
				flexError = context.getFlexValueValidateService().validateAvailable(cfMainItem, vchEntryWrapper,
						"maincfassgrp", false);
			}
		}

		// flexError was empty on reaching the cash-flow steps, so only a cash-flow availability
		// error can be present here.
		if (flexError.isPresent()) {
			return result.setErrorMsg(flexError.get());
		}
		return result;
	}

	/**
	 * Example: on a profit voucher, an account of type "1" skips the check; an account of type "2"
	 * is checked only if it is auxiliary and has at least one required flex.
	 */
	private boolean isEnableMustInputValidate(VchExtDataEntityWrapper vchExtDataEntityWrapper,
			VchEntryWrapper vchEntryWrapper, VoucherContext context) {

		AccountWrapper accountWrapper = vchEntryWrapper.getAccount();
		String accountType = accountWrapper.getAccountType();

		// 1. 损益结转凭证且科目类型不为2时不校验必录
		if (vchExtDataEntityWrapper.isProfitVch() && !"2".equals(accountType)) {
			return false;
		}
		// 2.科目辅助核算 && 配置了必录辅助核算
		return accountWrapper.isAssist() && !accountWrapper.getRequiredFlexs().isEmpty();
	}

	private boolean isEnableAvailableValidate(VchExtDataEntityWrapper vchExtDataEntityWrapper) {

		boolean isDapVch = "4".equals(vchExtDataEntityWrapper.getVchDynWrapper().getSourceType());
		// 期末处理、来源类型为4、冲销及结转凭证不做可用校验
		return !vchExtDataEntityWrapper.isFinalProcessVch()
				&& !isDapVch
				&& !vchExtDataEntityWrapper.getVchDynWrapper().isReverse()
				&& !vchExtDataEntityWrapper.isCarryOverVch();

	}

	@Override
	public ValidateResult validate(VchExtDataEntityWrapper vchExtDataEntityWrapper,
			VchEntryWrapper vchEntryWrapper, VoucherRowWrapper vchRowWrapper,
			VoucherContext context) {

		// With an entry wrapper, the row wrapper is ignored and the entry-object checks run
		// instead.
		if (vchEntryWrapper != null) {
			return validate(vchExtDataEntityWrapper, vchEntryWrapper, context);
		}

		ValidateResult result = ValidateResult.create();
		Optional<String> flexError = Optional.empty();
		// 缓存中，通过辅助核算组ID获取分录的辅助项目值
		String entryJsonCache = context.getFlexIdValueCache().get(vchRowWrapper.getFlexGroupId());

		// Same rule as the entry form, but the account comes from the row.
		if (this.isEnableMustInputValidate(vchExtDataEntityWrapper, vchRowWrapper)) {
			// 1.必录
			flexError = context.getFlexValueValidateService().validateMustInput(vchRowWrapper.getAccount(), entryJsonCache);
		}

		// The row guard also needs an auxiliary account and a flex group id above 0, so a row with
		// group id 0 skips this check.
		if (!flexError.isPresent() && this.isEnableAvailableValidate(vchExtDataEntityWrapper, vchRowWrapper)) {
			flexError = context.getFlexValueValidateService().validateAvailable(vchRowWrapper.getAccount(),
					entryJsonCache, Boolean.TRUE);
		}

		if (flexError.isPresent()) {
			return result.setErrorMsg(flexError.get());
		}
		// 凭证资金流量项目必录校验
		String cfEntryJsonCache = context.getFlexIdValueCache().get(vchRowWrapper.getCfFlexGroupId());
		
		// Runs only when the row's main cash-flow item exists, is auxiliary, and has a required
		// assist entry.
		if (this.isEnableCashFlowMustInputValidate(vchRowWrapper)){
			String cfItemErrorMsg = AssGrpMustInputValidator.validateCFItemAsstMuestInput(cfEntryJsonCache,vchRowWrapper.getMainCfItem());
			if (!StringUtils.isEmpty(cfItemErrorMsg)) {
				return result.setErrorMsg(cfItemErrorMsg);
			}
		}

		// As in the entry form, flexError is empty at this point, so only the cash-flow result can
		// fail here.
		if (this.isEnableAvailableValidate(vchExtDataEntityWrapper)) {
			// 资金流可用性校验只校验主项目
			// 资金流项目可用校验
			if (vchRowWrapper.getCfMainItem() != null) {
				flexError = context.getFlexValueValidateService().validateAvailable(vchRowWrapper.getCfMainItem(),
						cfEntryJsonCache, false);
			}
		}
		if (flexError.isPresent()) {
			return result.setErrorMsg(flexError.get());
		}
		return result;		
	}

	private boolean isEnableMustInputValidate(VchExtDataEntityWrapper vchExtDataEntityWrapper,
			VoucherRowWrapper vchRowMapper) {

		AccountWrapper accountWrapper = vchRowMapper.getAccount();
		String accountType = accountWrapper.getAccountType();

		// 1. 损益结转凭证且科目类型不为2时不校验必录
		if (vchExtDataEntityWrapper.isProfitVch() && !"2".equals(accountType)) {
			return false;
		}
		// 2.科目辅助核算 && 配置了必录辅助核算
		return accountWrapper.isAssist() && !accountWrapper.getRequiredFlexs().isEmpty();
	}

	/**
	 * Example: a reverse voucher, or a row whose flex group id is 0, returns false.
	 */
	private boolean isEnableAvailableValidate(VchExtDataEntityWrapper vchExtDataEntityWrapper,
			VoucherRowWrapper vchRowMapper) {
		boolean isDapVch = "4".equals(vchExtDataEntityWrapper.getVchDynWrapper().getSourceType());
		// 期末处理、来源类型为4、冲销及结转凭证不做可用校验；
		// 且科目须为辅助核算、辅助值不为空
		return !vchExtDataEntityWrapper.isFinalProcessVch()
				&& !isDapVch
				&& !vchExtDataEntityWrapper.getVchDynWrapper().isReverse()
				&& !vchExtDataEntityWrapper.isCarryOverVch()
				&& vchRowMapper.getAccount().isAssist()
				&& vchRowMapper.getFlexGroupId() > 0L;
	}

	/**
	 * 校验资金流项目辅助核算项是否必录。
	 */
	private boolean isEnableCashFlowMustInputValidate(VoucherRowWrapper vchRowMapper) {
		// Null when the row has no main cash-flow item, in which case nothing is required.
		DynamicObject cfItem = vchRowMapper.getMainCfItem();

		if (cfItem == null) {
			return false;
		}

		// 是否辅助核算
		boolean isAssist = cfItem.getBoolean("isassist");
		if (!isAssist) {
			return false;
		}

		// 是否有必录的辅助核算
		DynamicObjectCollection assistentryColl = cfItem.getDynamicObjectCollection("assistentry");
		// True as soon as any assist entry has isrequire set; an empty collection gives false.
		return assistentryColl.stream().anyMatch(x -> x.getBoolean("isrequire"));
	}

}
