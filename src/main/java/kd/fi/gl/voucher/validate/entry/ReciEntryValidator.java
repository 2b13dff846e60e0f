/*
 * Stops edits to entries of reconciliation-check accounts whose stored status, read from the
 * context's database map by entry id, is other than "0". Only the four-argument path does any
 * work: the three-argument isEnable is false and its validate returns an empty result. isModify
 * compares the entry wrapper and the voucher with the stored Row by column index. Any change in
 * account, period, flex, currency, text, dates or amounts counts as a modification.
 */
package kd.fi.gl.voucher.validate.entry;

import java.util.Map;
import java.util.Objects;

import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.util.VoucherUtils;
import kd.fi.gl.voucher.validate.VchEntryWrapper;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;
import kd.fi.gl.voucher.validate.VoucherRowWrapper;

public class ReciEntryValidator implements IVchEntryValidator {

	@Override
	public boolean cancelValidate(ValidateResult validateResult) {
		// Reports true whenever the result holds an error.
		return !validateResult.isSuccess();
	}

	@Override
	public boolean isEnable(VchExtDataEntityWrapper vchExtDataEntityWapper, VchEntryWrapper vchEntryWrapper, VoucherContext context) {
		return false;
	}

	@Override
	public boolean isEnable(VchExtDataEntityWrapper vchExtDataEntityWapper, VchEntryWrapper vchEntryWrapper,
			VoucherRowWrapper vchRowMapper, VoucherContext context) {
		// Needs both wrappers, so rows with no matching entry and new entries with no stored row
		// are skipped.
		return vchEntryWrapper != null && vchRowMapper != null;
	}

	@Override
	public ValidateResult validate(VchExtDataEntityWrapper vchExtDataEntityWapper, VchEntryWrapper vchEntryWrapper,
			VoucherContext context) {

		return ValidateResult.create();
	}

	@Override
	public ValidateResult validate(VchExtDataEntityWrapper vchExtDataEntityWapper, VchEntryWrapper vchEntryWrapper,
			VoucherRowWrapper vchRowMapper, VoucherContext context) {
		ValidateResult result = ValidateResult.create();
		
		// Repeats the isEnable condition so a direct call without both wrappers returns an empty
		// result.
		if(vchRowMapper == null || vchEntryWrapper == null) {
			return result;
		}
		
		Map<Long, String> reciStatusData = context.getReciStatusMapFromDb();
		
		// 判断是否修改
		if(reciStatusData.containsKey(vchRowMapper.getEntryId())
				&& vchEntryWrapper.getAccount().isAccheck()) {
			boolean isModify = isModify(vchExtDataEntityWapper, vchEntryWrapper, vchRowMapper);
			// Example: status "0" allows any change; any other status together with a modification
			// returns the error.
			if (isModify && !reciStatusData.get(vchRowMapper.getEntryId()).equals("0")) {
					return result.setErrorMsg(ResManager.loadKDString("往来科目已核销，不能改动该行数据", "ReciEntryValidator_0", GLApp.instance.oppluginModule(), new Object[0]));
			}
		}

		return result;
	}

	private boolean isModify(VchExtDataEntityWrapper vchExtDataEntityWapper, VchEntryWrapper vchEntryWrapper, VoucherRowWrapper vchRowMapper) {
		Row oldRow = vchRowMapper.getRow();
		// Amounts use compareTo, so 10.0 and 10.00 count as equal; a null flex object counts as id
		// 0.
		return vchEntryWrapper.getAccId() != oldRow.getLong(7).longValue()
				|| vchExtDataEntityWapper.getPeriodId() != oldRow.getLong(3).longValue()
				|| (vchEntryWrapper.getFlexObj() == null ? 0L : vchEntryWrapper.getFlexObj().getId() )
					!= oldRow.getLong(24).longValue()
				|| vchEntryWrapper.getCurrencyId() != oldRow.getLong(26).longValue()
				|| !Objects.equals(vchEntryWrapper.getString("edescription"), oldRow.getString(27)) 
				|| !Objects.equals(vchEntryWrapper.getString("businessnum"),oldRow.getString(20))
				|| !VoucherUtils.isDateEqual(vchEntryWrapper.getExpireDate(), oldRow.getDate(21))
				|| !VoucherUtils.isDateEqual(vchExtDataEntityWapper.getVchDynWrapper().getBizDate(), oldRow.getDate(2))
				|| vchEntryWrapper.getDebitOriAmt().compareTo(oldRow.getBigDecimal(13)) != 0 
				|| vchEntryWrapper.getCreditOriAmt().compareTo(oldRow.getBigDecimal(11)) != 0
				|| vchEntryWrapper.getDebitLocAmt().compareTo(oldRow.getBigDecimal(12)) != 0
				|| vchEntryWrapper.getCreditLocAmt().compareTo(oldRow.getBigDecimal(10)) != 0;

	}

}
