package kd.fi.gl.exception;

import kd.bos.exception.ErrorCode;

/**
 * Error codes of the general ledger.
 */
public class GLErrorCode {
    public static final ErrorCode SYS_ERR = new ErrorCode("gl.sys_err", "system error");
}
