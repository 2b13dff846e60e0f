package kd.fi.gl.accsys;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * An account book (gl_accountbook) of an org and book type.
 */
public class AccountBookInfo {
    private final long accountTableId;

    AccountBookInfo(DynamicObject book) {
        this.accountTableId = book.getLong("accounttable");
    }

    /** The account table (bd_accounttable) the book uses. */
    public long getAccountTableId() {
        return accountTableId;
    }
}
