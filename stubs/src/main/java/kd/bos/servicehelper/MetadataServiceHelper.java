// Stand-in for the host platform: entity types by id, from the metadata.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.host.Orm;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entity) {
        return Orm.type(entity);
    }
}
