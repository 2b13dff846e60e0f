/*
 * Gives the current user's id from the request context.
 */
package kd.fi.gl.util;

import kd.bos.context.RequestContext;

/**
 * Who is asking.
 */
public class ContextUtil {
    public static long getUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
