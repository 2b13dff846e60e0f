// Stand-in for the host platform: entity types by id, from the metadata.
package kd.bos.entity;

import kd.bos.host.Orm;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entity) {
        return Orm.type(entity);
    }
}
