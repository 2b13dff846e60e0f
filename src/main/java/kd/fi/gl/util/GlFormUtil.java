package kd.fi.gl.util;

import java.util.List;

import kd.bos.context.RequestContext;

/**
 * Helpers for GL forms.
 */
public class GlFormUtil {
    /**
     * The default accounting org among the orgs: the current org when it is one of them, else the
     * first; null when there are none.
     */
    public static Long getDefaultAcctOrg(List<Long> orgIds) {
        long current = RequestContext.get().getOrgId();
        return orgIds.contains(current) ? Long.valueOf(current) : orgIds.stream().findFirst().orElse(null);
    }
}
