// Stand-in for the host platform: a property seen from outside.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    IDataEntityType getParent();

    Object getValueFast(Object dataEntity);
}
