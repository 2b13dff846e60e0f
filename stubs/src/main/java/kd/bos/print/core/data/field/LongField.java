// Stand-in for the host platform: a long print value.
package kd.bos.print.core.data.field;

public class LongField extends Field {
    public LongField(Long value) {
        super(value);
    }
}
