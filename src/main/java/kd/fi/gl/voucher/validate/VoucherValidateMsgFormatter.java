package kd.fi.gl.voucher.validate;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.util.GLApp;

/**
 * The texts of voucher validation messages.
 */
public class VoucherValidateMsgFormatter {
    private static final VoucherValidateMsgFormatter INSTANCE = new VoucherValidateMsgFormatter();

    public static VoucherValidateMsgFormatter get() {
        return INSTANCE;
    }

    /** An entry's errors, tagged with its seq and account number. */
    public String createEntryErrorMsg(int seq, String accNum, String errors) {
        return String.format(ResManager.loadKDString("第%1$d行分录（科目%2$s）：%3$s",
                "VoucherValidateMsgFormatter_0", GLApp.instance.oppluginModule(), new Object[0]),
                seq, accNum, errors);
    }
}
