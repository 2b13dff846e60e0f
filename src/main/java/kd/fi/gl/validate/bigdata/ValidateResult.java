package kd.fi.gl.validate.bigdata;

/**
 * The outcome of one validator: a success until an error message is set (a blank message is a
 * failure that adds no text).
 */
public class ValidateResult {
    private boolean success = true;
    private String msg;

    public static ValidateResult create() {
        return new ValidateResult();
    }

    /** A success when ok holds, else a failure with the message. */
    public static ValidateResult check(boolean ok, String msg) {
        return ok ? create() : create().setErrorMsg(msg);
    }

    public ValidateResult setErrorMsg(String msg) {
        this.success = false;
        this.msg = msg;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
