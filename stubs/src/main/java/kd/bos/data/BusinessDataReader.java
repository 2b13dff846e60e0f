// Stand-in for the host platform: fills the references of loaded objects by the properties of a type.
package kd.bos.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.MemRow;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Orm;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BusinessDataReader {
    /**
     * Each reference property of {@code type} (in entries too) is replaced on the objects by the
     * object it refers to, read as {@code type} says, whatever the objects' own type says.
     */
    public static void loadRefence(DynamicObject[] objects, DynamicObjectType type) {
        for (DynamicProperty p : type.getProperties()) {
            if (p.isEntry()) {
                List<DynamicObject> rows = new ArrayList<>();
                for (DynamicObject o : objects) {
                    rows.addAll(o.getDynamicObjectCollection(p.getName()));
                }
                loadRefence(rows.toArray(new DynamicObject[0]), p.getItemType());
            } else if (p.isReference()) {
                List<Object> ids = new ArrayList<>();
                for (DynamicObject o : objects) {
                    Object raw = o.getRaw(p.getName());
                    if (raw != null && !(raw instanceof DynamicObject)) {
                        ids.add(MemRow.toLong(raw));
                    }
                }
                Map<Object, DynamicObject> loaded =
                        BusinessDataServiceHelper.loadFromCache(ids.toArray(), Orm.type(p.getRefEntity()));
                for (DynamicObject o : objects) {
                    Object raw = o.getRaw(p.getName());
                    if (raw != null && loaded.containsKey(MemRow.toLong(raw))) {
                        o.set(p.getName(), loaded.get(MemRow.toLong(raw)));
                    }
                }
            }
        }
    }
}
