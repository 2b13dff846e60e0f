package kd.fi.gl.vo;

import java.math.BigDecimal;

/**
 * An exchange rate to a report currency: a direct rate multiplies, an indirect one divides to the precision.
 */
public class RateBean {
    private final boolean direct;
    private final BigDecimal rateVal;
    private final int precision;

    public RateBean(boolean direct, BigDecimal rateVal, int precision) {
        this.direct = direct;
        this.rateVal = rateVal;
        this.precision = precision;
    }

    public boolean isDirect() {
        return direct;
    }

    public BigDecimal getRateVal() {
        return rateVal;
    }

    public int getPrecision() {
        return precision;
    }
}
