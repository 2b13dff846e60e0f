// Stand-in for the host platform: starts transactions on the H2 database.
package kd.bos.db.tx;

public class TX {
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
