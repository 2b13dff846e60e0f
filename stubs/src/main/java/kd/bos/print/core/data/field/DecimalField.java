// Stand-in for the host platform: an amount print value with its currency symbol and code.
package kd.bos.print.core.data.field;

import java.math.BigDecimal;

public class DecimalField extends Field {
    private String symbol;
    private String code;

    public DecimalField(BigDecimal value) {
        super(value);
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return (symbol == null ? "" : symbol) + ((BigDecimal) getValue()).toPlainString() + (code == null ? "" : " " + code);
    }
}
