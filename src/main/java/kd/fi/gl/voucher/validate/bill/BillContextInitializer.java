/*
 * Runs as a header step that never fails and fills caches for later stages. It touches the account
 * table, loads stored rows for saved vouchers, and requests each entry's assist and main cash-flow
 * assist values from the context's flex cache.
 */
package kd.fi.gl.voucher.validate.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.VchExtDataEntityWrapper;
import kd.fi.gl.voucher.validate.VoucherContext;

/** No check: loads what the entry stage reads (account table, stored rows and their statuses, assist values). */
public class BillContextInitializer implements IVoucherValidator {
    @Override
    public ValidateResult validate(VchExtDataEntityWrapper voucher, VoucherContext context) {
        voucher.getAccountTable();
        // A voucher id of 0 has no stored rows to load.
        if (voucher.getVoucherId() != 0L) {
            context.getStoredRows(voucher);
        }
        for (DynamicObject entry : voucher.getVchDynWrapper().getDyn().getDynamicObjectCollection("entries")) {
            context.getFlexIdValueCache().get(entry.getLong("assgrp"));
            context.getFlexIdValueCache().get(entry.getLong("maincfassgrp"));
        }
        return ValidateResult.create();
    }
}
