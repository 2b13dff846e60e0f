// Stand-in for the host platform: the data of an open form: one object of the type its metadata
// gives (fields, and entry entities as collections of rows). It fires no change events, so
// beginInit and endInit have nothing to hold back.
package kd.bos.mvc.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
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
    public void setValue(String key, Object value, int row) {
        for (DynamicProperty p : dataEntity.getDynamicObjectType().getProperties()) {
            if (p.isEntry() && p.getItemType().getProperty(key) != null) {
                getEntryRowEntity(p.getName(), row).set(key, value);
                return;
            }
        }
        throw new IllegalArgumentException("no entry field " + key);
    }

    @Override
    public void beginInit() {
    }

    @Override
    public void endInit() {
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            rows.addNew();
            indexes[i] = rows.size() - 1;
        }
        return indexes;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }
}
