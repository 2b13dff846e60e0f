package kd.fi.gl.comassist.service;

import java.util.Optional;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.comassist.model.ComAssistTable;

public class ComAssistTableService {
    /**
     * A copy of the entity type (with its entries) in which each common-assist field of the table
     * refers to the assist's value source entity, so that its references load. The given type is
     * left as it is.
     */
    @SuppressWarnings("unchecked")
    public static <T extends EntityType> T modifyEntityType(ComAssistTable table, T entityType) {
        return (T) copy(table, entityType);
    }

    private static EntityType copy(ComAssistTable table, EntityType type) {
        EntityType copy = type instanceof MainEntityType ? new MainEntityType(type.getName(), type.getTable())
                : new EntityType(type.getName(), type.getTable());
        for (DynamicProperty property : type.getProperties()) {
            Optional<CommonAssist> assist = table.getCommonAssist(property.getName());
            DynamicProperty changed = new DynamicProperty(property.getName(), property.getAlias(),
                    assist.isPresent() ? assist.get().valueSource : property.getType());
            if (property.isEntry()) {
                EntityType entry = copy(table, (EntityType) property.getItemType());
                entry.setParent(copy);
                changed.setItemType(entry);
            }
            copy.addProperty(changed);
        }
        return copy;
    }
}
