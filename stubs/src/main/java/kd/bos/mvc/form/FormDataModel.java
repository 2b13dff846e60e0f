// Stand-in for the host platform: the data of an open form: one object of the type its metadata
// gives (fields, and entry entities as collections of rows).
package kd.bos.mvc.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;

public class FormDataModel implements IDataModel {
    private final DynamicObject dataEntity;

    public FormDataModel(DynamicObjectType type) {
        this.dataEntity = new DynamicObject(type);
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }
}
