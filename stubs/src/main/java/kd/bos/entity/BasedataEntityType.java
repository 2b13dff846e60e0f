// Stand-in for the host platform: the type of base data (it has a number property).
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType(String name, String table) {
        super(name, table);
    }

    public String getNumberProperty() {
        return "number";
    }
}
