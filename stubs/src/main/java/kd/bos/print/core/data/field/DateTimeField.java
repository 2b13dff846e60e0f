// Stand-in for the host platform: a date and time print value.
package kd.bos.print.core.data.field;

public class DateTimeField extends Field {
    public DateTimeField(java.util.Date value) {
        super(value);
    }
}
