// Stand-in for the host platform: flat queries over entities (see kd.bos.host.Orm).
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return Orm.query(entity, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return Orm.query(entity, selectFields, filters, orderBy, -1);
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = Orm.query(entity, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Orm.query(entity, "id", filters, null, 1).isEmpty();
    }

    /**
     * algoKey is ignored here, unlike the platform, which uses it as the key of the DataSet it
     * builds.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return Orm.queryDataSet(entity, selectFields, filters, orderBy, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        return Orm.queryDataSet(entity, selectFields, filters, orderBy, top);
    }

    public static List<Object> queryPrimaryKeys(String algoKey, String entity, QFilter[] filters, String orderBy, int limit) {
        return Orm.queryPrimaryKeys(entity, filters, orderBy, limit);
    }
}
