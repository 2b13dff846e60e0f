// Stand-in for the host platform: names a database; every route leads to the one H2 database.
package kd.bos.db;

public class DBRoute {
    private final String name;

    public DBRoute(String name) {
        this.name = name;
    }

    public static DBRoute of(String name) {
        return new DBRoute(name);
    }

    public String getName() {
        return name;
    }
}
