// Stand-in for the host platform: a big integer print value.
package kd.bos.print.core.data.field;

public class BigIntegerField extends Field {
    public BigIntegerField(java.math.BigInteger value) {
        super(value);
    }
}
