// Stand-in for the host platform: the data of an open form.
package kd.bos.entity.datamodel;

public interface IDataModel {
    void setValue(String key, Object value);

    Object getValue(String key);
}
