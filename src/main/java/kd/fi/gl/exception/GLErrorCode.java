/*
 * Holds a shared error code constant.
 */
package kd.fi.gl.exception;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

/**
 * Error codes of the general ledger.
 */
public class GLErrorCode {
    /**
     * The message is loaded once, at class initialization, from resource key GLErrorCode_0 in
     * fi-gl-common.
     */
    public static final ErrorCode SYS_ERR = new ErrorCode("gl.sys_err",
            ResManager.loadKDString("系统错误", "GLErrorCode_0", "fi-gl-common", new Object[0]));
}
