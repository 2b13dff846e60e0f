// Stand-in for the host platform: names a database; every route leads to the one H2 database.
package kd.bos.db;

public class DBRoute {
    public DBRoute(String name) {
    }

    public static DBRoute of(String name) {
        return new DBRoute(name);
    }
}
