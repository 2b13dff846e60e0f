// Stand-in for the host platform: a property of a dynamic object type. The alias is its column
// (null when it is not stored); a reference names the entity it refers to; an entry collection
// carries the type of its rows.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final String alias;
    private final String type;
    private DynamicObjectType parent;
    private DynamicObjectType itemType;

    /**
     * @param type long, int, text, bool, decimal, date, entry (a collection), or the id of the
     *             entity a reference points to
     */
    public DynamicProperty(String name, String alias, String type) {
        this.name = name;
        this.alias = alias;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getType() {
        return type;
    }

    public boolean isReference() {
        switch (type) {
            case "long": case "int": case "text": case "bool": case "decimal": case "date": case "entry": case "any":
                return false;
            default:
                return true;
        }
    }

    public boolean isEntry() {
        return "entry".equals(type);
    }

    /** The entity id a reference points to. */
    public String getRefEntity() {
        return isReference() ? type : null;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    @Override
    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    @Override
    public Object getValueFast(Object dataEntity) {
        return ((DynamicObject) dataEntity).get(name);
    }
}
