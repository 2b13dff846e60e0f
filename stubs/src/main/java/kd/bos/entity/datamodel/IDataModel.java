// Stand-in for the host platform: the data of an open form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
    void setValue(String key, Object value);

    /** Sets a field of the entry row at this index, in the entry entity that has the field. */
    void setValue(String key, Object value, int row);

    /** Starts filling the model without change events. */
    void beginInit();

    void endInit();

    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int row);

    void deleteEntryData(String entryKey);

    /** Appends new rows and gives their indexes. */
    int[] batchCreateNewEntryRow(String entryKey, int count);
    Object getValue(String key);
}
