// Stand-in for the host platform: one primary key a list was linked from.
package kd.bos.list;

public class LinkQueryPkId {
    private final Object pkId;

    public LinkQueryPkId(Object pkId) {
        this.pkId = pkId;
    }

    public Object getPkId() {
        return pkId;
    }
}
