// Stand-in for the host platform: an entity type seen from outside.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();

    IDataEntityType getParent();
}
