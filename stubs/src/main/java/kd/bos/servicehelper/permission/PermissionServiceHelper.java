// Stand-in for the host platform: permissions, granted as rows of bos_permgrant (user, org, entity,
// permission item); nothing is granted that no row grants.
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {
    /** The orgs in which the user holds the permission item on the entity. */
    public static List<Long> getPermOrgs(long userId, String entity, String permItemId) {
        return QueryServiceHelper.query("bos_permgrant", "org", new QFilter[] {new QFilter("user", "=", userId),
                new QFilter("entity", "=", entity), new QFilter("permitem", "=", permItemId)})
                .stream().map(row -> row.getLong("org")).distinct().collect(Collectors.toList());
    }

    /**
     * 1 when a grant gives the user the permission item on the entity in the org (dimension
     * "DIM_ORG"; grants are not kept per application), else 0.
     */
    public static int checkPermission(long userId, String dimType, long orgId, String appId, String entity, String permItemId) {
        return "DIM_ORG".equals(dimType) && getPermOrgs(userId, entity, permItemId).contains(orgId) ? 1 : 0;
    }
}
