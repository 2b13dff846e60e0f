package kd.fi.gl.accsys;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * An account book (gl_accountbook) of an org and book type.
 */
public class AccountBookInfo {
    private final long orgId;
    private final long bookTypeId;
    private final long curPeriodId;
    private final long accountTableId;

    AccountBookInfo(DynamicObject book) {
        this.orgId = book.getLong("org");
        this.bookTypeId = book.getLong("bookstype");
        this.curPeriodId = book.getLong("curperiod");
        this.accountTableId = book.getLong("accounttable");
    }

    public long getOrgId() {
        return orgId;
    }

    public long getBookTypeId() {
        return bookTypeId;
    }

    /** The book's current period (bd_period). */
    public long getCurPeriodId() {
        return curPeriodId;
    }

    /** The account table (bd_accounttable) the book uses. */
    public long getAccountTableId() {
        return accountTableId;
    }
}
