// Stand-in for the host platform: a row of an in-memory data set, with lenient conversions.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public class MemRow implements Row {
    private final RowMeta meta;
    private final Object[] values;

    public MemRow(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    @Override
    public Object get(int index) {
        return values[index];
    }

    @Override
    public Object get(String field) {
        return values[meta.getFieldIndex(field)];
    }

    public static Long toLong(Object v) {
        if (v == null) return null;
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Boolean) return (Boolean) v ? 1L : 0L;
        String s = v.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s).longValue();
    }

    public static BigDecimal toBigDecimal(Object v) {
        if (v == null) return null;
        if (v instanceof BigDecimal) return (BigDecimal) v;
        if (v instanceof Long || v instanceof Integer) return BigDecimal.valueOf(((Number) v).longValue());
        if (v instanceof Number) return BigDecimal.valueOf(((Number) v).doubleValue());
        String s = v.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    public static Boolean toBoolean(Object v) {
        if (v == null) return null;
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).intValue() != 0;
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public static String toStr(Object v) {
        if (v instanceof Boolean) return (Boolean) v ? "1" : "0";
        if (v instanceof BigDecimal) return ((BigDecimal) v).toPlainString();
        return v == null ? null : v.toString();
    }

    @Override
    public Long getLong(int index) {
        return toLong(get(index));
    }

    @Override
    public Long getLong(String field) {
        return toLong(get(field));
    }

    @Override
    public Integer getInteger(int index) {
        Long v = toLong(get(index));
        return v == null ? null : v.intValue();
    }

    @Override
    public Integer getInteger(String field) {
        return getInteger(meta.getFieldIndex(field));
    }

    @Override
    public String getString(int index) {
        return toStr(get(index));
    }

    @Override
    public String getString(String field) {
        return toStr(get(field));
    }

    @Override
    public BigDecimal getBigDecimal(int index) {
        return toBigDecimal(get(index));
    }

    @Override
    public BigDecimal getBigDecimal(String field) {
        return toBigDecimal(get(field));
    }

    @Override
    public Boolean getBoolean(int index) {
        return toBoolean(get(index));
    }

    @Override
    public Date getDate(int index) {
        return (Date) get(index);
    }

    @Override
    public Date getDate(String field) {
        return (Date) get(field);
    }
}
