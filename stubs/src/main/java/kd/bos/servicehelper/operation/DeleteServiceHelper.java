// Stand-in for the host platform: deletes data objects with their entries.
package kd.bos.servicehelper.operation;

import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entity, QFilter[] filters) {
        return Orm.delete(entity, filters);
    }
}
