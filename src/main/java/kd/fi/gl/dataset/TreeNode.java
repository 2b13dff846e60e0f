package kd.fi.gl.dataset;

import java.util.HashMap;
import java.util.Map;

/**
 * A node of a tree of ids, with a parent id (0 when none) and named values.
 */
public class TreeNode {
    private final Long id;
    private long parentId;
    private TreeNode parent;
    private final Map<String, Object> props = new HashMap<>();

    public TreeNode(Long id) {
        this.id = id;
    }

    public void setPropValue(String name, Object value) {
        props.put(name, value);
    }

    /** The named value, or null. */
    public Object getPropValue(String name) {
        return props.get(name);
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParent(TreeNode parent) {
        this.parent = parent;
    }
}
