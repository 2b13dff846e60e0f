package kd.fi.gl.voucher.validate;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.gl.validate.bigdata.ValidateResult;

/**
 * Validates vouchers on submit through {@link VoucherValidateService}: the header, then each entry
 * (with its stored row when the voucher is saved), then the summary; a voucher whose header fails
 * goes no further. The messages of a voucher become its error.
 */
public class VoucherSubmitValidator extends AbstractValidator {
    @Override
    public void validate() {
        VoucherContext context = new VoucherContext();
        for (ExtendedDataEntity data : getDataEntities()) {
            VchExtDataEntityWrapper voucher = new VchExtDataEntityWrapper(data.getDataEntity());
            if (VoucherValidateService.validateBill(voucher, context).stream().allMatch(ValidateResult::isSuccess)) {
                Map<Long, VoucherRowWrapper> rows = voucher.getVoucherId() == 0L ? null : context.getStoredRows(voucher);
                for (DynamicObject entry : data.getDataEntity().getDynamicObjectCollection("entries")) {
                    VchEntryWrapper entryWrapper = new VchEntryWrapper(entry, context);
                    if (rows == null) {
                        VoucherValidateService.validateEntry(voucher, entryWrapper, context);
                    } else {
                        VoucherValidateService.validateDataSetRow(voucher, entryWrapper, rows.get(entry.getLong("id")), context);
                    }
                }
                VoucherValidateService.validateEntries(voucher, context);
            }
            if (!voucher.getMsgBuilder().isEmpty()) {
                addErrorMessage(data, voucher.getMsgBuilder().toString());
            }
        }
    }
}
