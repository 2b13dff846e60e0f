// Stand-in for the host platform: an empty print value.
package kd.bos.print.core.data.field;

public class NullField extends Field {
    private static final NullField INSTANCE = new NullField();

    private NullField() {
        super(null);
    }

    public static NullField get() {
        return INSTANCE;
    }

    @Override
    public String toString() {
        return "";
    }
}
