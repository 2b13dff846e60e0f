package kd.fi.gl.lock;

/**
 * The kinds of work on a book that exclude each other.
 */
public enum LockKey {
    /** Work that changes the book's balances or reciprocal ledger. */
    BalanceCal
}
