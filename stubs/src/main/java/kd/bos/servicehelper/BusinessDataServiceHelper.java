// Stand-in for the host platform: whole data objects (with entries; references load when read).
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return Orm.load(pks, type);
    }

    /**
     * Ignores selectProperties and loads whole objects, unlike the platform, which loads only the
     * selected properties.
     */
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return Orm.load(Orm.queryPrimaryKeys(entity, filters, null, -1).toArray(), Orm.type(entity));
    }

    /**
     * Nothing is cached here: each call loads the objects again, unlike the platform, which reads
     * its cache first.
     */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject o : Orm.load(pks, type)) {
            map.put(o.getPkValue(), o);
        }
        return map;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectProperties, QFilter[] filters) {
        return loadFromCache(Orm.queryPrimaryKeys(entity, filters, null, -1).toArray(), Orm.type(entity));
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return Orm.loadSingle(pk, entity);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectProperties) {
        return Orm.loadSingle(pk, entity);
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        DynamicObject[] loaded = load(entity, null, filters);
        return loaded.length == 0 ? null : loaded[0];
    }

    public static DynamicObject newDynamicObject(String entity) {
        return Orm.newObject(entity);
    }
}
