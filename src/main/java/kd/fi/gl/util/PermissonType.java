package kd.fi.gl.util;

/**
 * Permission items the GL checks.
 */
public enum PermissonType {
    VIEW("view");

    private final String permId;

    PermissonType(String permId) {
        this.permId = permId;
    }

    /** The permission item id. */
    public String getPermId() {
        return permId;
    }
}
