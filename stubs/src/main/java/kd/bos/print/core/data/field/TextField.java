// Stand-in for the host platform: a text print value.
package kd.bos.print.core.data.field;

public class TextField extends Field {
    public TextField(String value) {
        super(value);
    }
}
