// Stand-in for the host platform: a whole number print value.
package kd.bos.print.core.data.field;

public class IntegerField extends Field {
    public IntegerField(Integer value) {
        super(value);
    }
}
