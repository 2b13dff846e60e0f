package kd.fi.gl.comassist.service;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.filter.FilterColumn;
import kd.bos.list.ListColumn;
import kd.bos.mvc.list.ListView;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.util.CommonAssistUtil;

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

    /**
     * A filter column for each assist of the table that the list's bill has a field for and
     * shows in its filters: the field's path (entries.comassist1 on vouchers), under the
     * assist's name.
     */
    public static Collection<FilterColumn> getCommonFilterColumns(ComAssistTable table, ListView view) {
        Map<String, IDataEntityProperty> fields =
                EntityMetadataCache.getDataEntityType(view.getBillFormId()).getAllFields();
        return table.getCommonAssists().stream()
                .filter(assist -> fields.containsKey(assist.key)
                        && CommonAssistUtil.showSpecifyFilter(assist, view.getBillFormId()))
                .map(assist -> {
                    IDataEntityProperty field = fields.get(assist.key);
                    String entry = field.getParent().getParent() == null ? "" : field.getParent().getName() + ".";
                    return new FilterColumn(entry + assist.key, assist.name);
                }).collect(Collectors.toList());
    }

    /**
     * Each comassist column (its key before the first "." names the assist) is shown under the
     * assist's name when the table has that assist, and hidden otherwise; all are hidden when
     * there is no table.
     */
    public static void modifyListColumn(ComAssistTable table, List<ListColumn> columns) {
        for (ListColumn column : columns) {
            if (column.getListFieldKey().contains("comassist")) {
                Optional<CommonAssist> assist = table == null ? Optional.empty()
                        : table.getCommonAssist(column.getListFieldKey().split("\\.")[0]);
                column.setVisible(assist.isPresent());
                assist.ifPresent(found -> column.setCaption(found.name));
            }
        }
    }
}
