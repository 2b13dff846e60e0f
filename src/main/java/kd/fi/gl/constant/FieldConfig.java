package kd.fi.gl.constant;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.fi.gl.common.Tuple;

public class FieldConfig {
    /**
     * The org and book-type field keys of a bill entity: its first header fields that refer to
     * an org and to a book type ("org" and "booktype" on vouchers and balances). A key is null
     * when the entity has no such field.
     */
    public static Tuple<String, String> getOrgAndBookTypeFieldKey(String entityName) {
        String org = null;
        String bookType = null;
        for (DynamicProperty property : EntityMetadataCache.getDataEntityType(entityName).getProperties()) {
            if (org == null && "bos_org".equals(property.getRefEntity())) {
                org = property.getName();
            } else if (bookType == null && "bd_accountbookstype".equals(property.getRefEntity())) {
                bookType = property.getName();
            }
        }
        return Tuple.create(org, bookType);
    }
}
