// Stand-in for the host platform: a value in a print data row.
package kd.bos.print.core.data.field;

public abstract class Field {
    private final Object value;

    protected Field(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
