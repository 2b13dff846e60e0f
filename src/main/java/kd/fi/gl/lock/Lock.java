package kd.fi.gl.lock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Locks of a book (org and book type) per kind of work.
 */
public class Lock {
    private static final ConcurrentMap<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    /**
     * Runs the action while holding the book's lock of this kind. Gives false, running nothing, when
     * the lock is held elsewhere.
     */
    public static boolean tryLock(long orgId, long bookTypeId, LockKey key, Runnable action) {
        ReentrantLock lock = LOCKS.computeIfAbsent(key + "#" + orgId + "#" + bookTypeId, k -> new ReentrantLock());
        if (!lock.tryLock()) {
            return false;
        }
        try {
            action.run();
        } finally {
            lock.unlock();
        }
        return true;
    }
}
