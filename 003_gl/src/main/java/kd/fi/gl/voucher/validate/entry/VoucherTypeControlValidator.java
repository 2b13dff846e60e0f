package kd.fi.gl.voucher.validate.entry;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** Each account control of the voucher type (a side must, or must not, have an account under a given one) holds. */
public class VoucherTypeControlValidator implements IVchEntriesSummaryValidator {
	@Override
	public ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context) {
		DynamicObject type = voucher.getVchDynWrapper().getDyn().getDynamicObject("vouchertype");
		for (DynamicObject control : type == null ? new DynamicObject[0] : type.getDynamicObjectCollection("controlentry").toArray(new DynamicObject[0])) {
			boolean debit = "1".equals(control.getString("dc"));
			Set<String> side = debit ? voucher.getDebitAccNumSet() : voucher.getCreditAccNumSet();
			String number = control.getString("account.number");
			if (side.stream().anyMatch(n -> n.startsWith(number)) != control.getBoolean("must")) {
				return ValidateResult.create().setErrorMsg(String.format("voucher type %s %s %s account under %s", type.getString("number"),
						control.getBoolean("must") ? "needs a" : "allows no", debit ? "debit" : "credit", number));
			}
		}
		return ValidateResult.create();
	}
}
