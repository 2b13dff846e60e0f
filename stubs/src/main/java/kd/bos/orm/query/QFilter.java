// Stand-in for the host platform: a query condition on entity properties, with and/or chains that
// change the filter in place. toString() is SQL text with literal values; the ORM renders it with
// parameters through toSql.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private String property;
    private final String cp;
    private final Object value;
    private final String expression;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, null);
    }

    private QFilter(String property, String cp, Object value, String expression) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.expression = expression;
    }

    /** A filter written as SQL text over columns, with ? for each parameter. */
    public static QFilter of(String expression, Object... params) {
        return new QFilter(null, null, params, expression);
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"and", other});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new Object[]{"or", other});
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** Every property this filter and its chain name. */
    public List<String> properties() {
        List<String> all = new ArrayList<>();
        if (property != null) {
            all.add(property);
        }
        for (Object[] nest : nests) {
            all.addAll(((QFilter) nest[1]).properties());
        }
        return all;
    }

    /** The filter as a SQL condition with ? parameters; {@code column} maps a property to its column. */
    public String toSql(Function<String, String> column, List<Object> params) {
        return render(column, params);
    }

    /** With {@code params} null the values are written inline, and an empty IN list as "()". */
    private String render(Function<String, String> column, List<Object> params) {
        String sql;
        if (expression != null) {
            sql = "(" + expression + ")";
            for (Object v : (Object[]) value) {
                if (params == null) {
                    sql = sql.replaceFirst("\\?", Matcher.quoteReplacement(literal(v)));
                } else {
                    params.add(v);
                }
            }
        } else {
            String op = cp.trim().toLowerCase(Locale.ROOT);
            String col = column.apply(property);
            if (op.endsWith("in")) {
                List<Object> values = values(value);
                if (values.isEmpty() && params != null) {
                    sql = op.startsWith("not") ? "1 = 1" : "1 = 0";
                } else {
                    StringBuilder sb = new StringBuilder(col).append(' ').append(op).append(" (");
                    for (int i = 0; i < values.size(); i++) {
                        sb.append(i == 0 ? "" : ", ").append(bind(values.get(i), params));
                    }
                    sql = sb.append(')').toString();
                }
            } else if (op.startsWith("is")) {
                sql = col + " " + op;
            } else if (value == null) {
                sql = col + ("=".equals(op) ? " is null" : " is not null");
            } else {
                sql = col + " " + op + " " + bind(value, params);
            }
        }
        for (Object[] nest : nests) {
            sql = "(" + sql + " " + nest[0] + " " + ((QFilter) nest[1]).render(column, params) + ")";
        }
        return sql;
    }

    private static String bind(Object v, List<Object> params) {
        if (params == null) {
            return literal(v);
        }
        params.add(param(v));
        return "?";
    }

    private static Object param(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private static List<Object> values(Object v) {
        List<Object> list = new ArrayList<>();
        if (v instanceof Collection) {
            list.addAll((Collection<?>) v);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
        } else if (v != null) {
            list.add(v);
        }
        return list;
    }

    private static String literal(Object v) {
        v = param(v);
        if (v instanceof Number) return v.toString();
        if (v instanceof Boolean) return (Boolean) v ? "'1'" : "'0'";
        if (v instanceof Date) return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) + "'";
        return v == null ? "null" : "'" + v.toString().replace("'", "''") + "'";
    }

    @Override
    public String toString() {
        return render(p -> p, null);
    }

    public String toSerializedString() {
        return JSON.toJSONString(toJson());
    }

    private JSONObject toJson() {
        JSONObject json = new JSONObject(true);
        json.put("expression", expression);
        json.put("property", property);
        json.put("cp", cp);
        json.put("value", value instanceof Date ? ((Date) value).getTime() : value);
        JSONArray chain = new JSONArray();
        for (Object[] nest : nests) {
            chain.add(Arrays.asList(nest[0], ((QFilter) nest[1]).toJson()));
        }
        json.put("nests", chain);
        return json;
    }
}
