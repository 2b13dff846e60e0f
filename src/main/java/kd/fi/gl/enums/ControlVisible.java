package kd.fi.gl.enums;

/**
 * The values of a list column's "visible" user setting.
 */
public enum ControlVisible {
    show(1), hide(0);

    public final int value;

    ControlVisible(int value) {
        this.value = value;
    }
}
