// Stand-in for the host platform: the column types of a data set.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public final class DataType {
    public static final DataType LongType = new DataType("Long", Long.class);
    public static final DataType IntegerType = new DataType("Integer", Integer.class);
    public static final DataType StringType = new DataType("String", String.class);
    public static final DataType BooleanType = new DataType("Boolean", Boolean.class);
    public static final DataType BigDecimalType = new DataType("BigDecimal", BigDecimal.class);
    public static final DataType DateType = new DataType("Date", Date.class);
    public static final DataType AnyType = new DataType("Any", Object.class);

    private final String name;
    private final Class<?> javaType;

    private DataType(String name, Class<?> javaType) {
        this.name = name;
        this.javaType = javaType;
    }

    public Class<?> getJavaType() {
        return javaType;
    }

    /** The type of a value, AnyType for null or an unknown class. */
    public static DataType of(Object value) {
        if (value instanceof Long) return LongType;
        if (value instanceof Integer) return IntegerType;
        if (value instanceof String) return StringType;
        if (value instanceof Boolean) return BooleanType;
        if (value instanceof BigDecimal) return BigDecimalType;
        if (value instanceof Date) return DateType;
        return AnyType;
    }

    @Override
    public String toString() {
        return name;
    }
}
