// Stand-in for the host platform: raw SQL on the H2 database.
package kd.bos.db;

import kd.bos.algo.DataSet;
import kd.bos.host.Database;

/**
 * Ignores algoKey and route in every call; the platform's DB uses the route to choose the
 * database.
 */
public class DB {
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return Database.queryDataSet(sql, null, null, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return Database.queryDataSet(sql, params, null, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return Database.queryDataSet(sql.getSql(), sql.getParams(), null, null);
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return Database.query(sql, null, handler::handle);
    }

    public static int execute(DBRoute route, String sql, Object[] params) {
        return Database.execute(sql, params);
    }
}
