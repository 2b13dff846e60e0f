// Stand-in for the host platform: who is asking (user, org, tenant); the host runner sets it.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {
    /**
     * This stub keeps one context shared by every thread, whereas the host platform binds a
     * separate context to each thread handling a request.
     */
    private static volatile RequestContext current = new RequestContext();

    private long currUserId;
    private long orgId;
    private String tenantId = "";
    private final String requestId = UUID.randomUUID().toString();

    public static RequestContext get() {
        return current;
    }

    public static RequestContext getOrCreate() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getRequestId() {
        return requestId;
    }
}
