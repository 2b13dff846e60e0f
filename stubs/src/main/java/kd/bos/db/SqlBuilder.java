// Stand-in for the host platform: SQL text with parameters, built piece by piece.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... values) {
        sql.append(text);
        params.addAll(Arrays.asList(values));
        return this;
    }

    /** " column IN (?, …)"; the column part may start with "and"; an empty list is IN (NULL), matching nothing. */
    public SqlBuilder appendIn(String column, Object[] values) {
        sql.append(' ').append(column).append(" IN (").append(values.length == 0 ? "NULL" : "");
        for (int i = 0; i < values.length; i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        sql.append(") ");
        params.addAll(Arrays.asList(values));
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
