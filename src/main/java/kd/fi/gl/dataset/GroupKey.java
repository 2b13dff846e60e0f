package kd.fi.gl.dataset;

import java.util.Arrays;

/**
 * The values of a row's group columns, equal by content.
 */
public class GroupKey {
    private final Object[] ids;

    public GroupKey(Object[] ids) {
        this.ids = ids;
    }

    public Object[] getIds() {
        return ids;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof GroupKey && Arrays.equals(ids, ((GroupKey) obj).ids);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(ids);
    }
}
