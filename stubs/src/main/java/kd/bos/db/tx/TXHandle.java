// Stand-in for the host platform: an open transaction; closing it commits unless a rollback was asked.
package kd.bos.db.tx;

import kd.bos.host.Database;

public class TXHandle implements AutoCloseable {
    private boolean rollback;

    TXHandle() {
        Database.begin();
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        Database.end(rollback);
    }
}
