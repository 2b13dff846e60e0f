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
}
