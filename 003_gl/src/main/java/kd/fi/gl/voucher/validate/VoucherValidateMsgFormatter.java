package kd.fi.gl.voucher.validate;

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
        return String.format("entry %d (%s): %s", seq, accNum, errors);
    }
}
