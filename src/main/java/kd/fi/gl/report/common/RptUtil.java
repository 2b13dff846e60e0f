package kd.fi.gl.report.common;

import java.math.BigDecimal;

/**
 * Arithmetic on report amount cells, an empty cell counting as zero.
 */
public class RptUtil {
    public static Object sum(Object a, Object b) {
        return num(a).add(num(b));
    }

    public static Object subtract(Object a, Object b) {
        return num(a).subtract(num(b));
    }

    private static BigDecimal num(Object v) {
        return v == null ? BigDecimal.ZERO : (BigDecimal) v;
    }
}
