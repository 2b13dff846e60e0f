// Stand-in for the host platform: writes data objects (insert or update, entries anew).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Orm;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objects) {
        Orm.save(objects);
        return objects;
    }

    public static void update(DynamicObject[] objects) {
        Orm.save(objects);
    }
}
