// Stand-in for the host platform: user settings, rows of bos_usersetting (a seed script fills them).
package kd.bos.servicehelper.user;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UserConfigServiceHelper {
    /** The user's setting under the key, or null when there is none. */
    public static String getSetting(long userId, String key) {
        DynamicObject row = QueryServiceHelper.queryOne("bos_usersetting", "value",
                new QFilter[]{new QFilter("user", "=", userId), new QFilter("key", "=", key)});
        return row == null ? null : row.getString("value");
    }
}
