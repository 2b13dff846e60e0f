package kd.fi.gl.accsys;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * An account book (gl_accountbook) of an org and book type.
 */
public class AccountBookInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The gl_accountbook properties a book is built from. */
    static final String FIELDS = "id, org, bookstype, curperiod, accounttable, isendinit";

    private final long id;
    private final long orgId;
    private final long bookTypeId;
    private final long curPeriodId;
    private final long accountTableId;
    private final boolean isendinit;

    AccountBookInfo(DynamicObject book) {
        this.id = book.getLong("id");
        this.orgId = book.getLong("org");
        this.bookTypeId = book.getLong("bookstype");
        this.curPeriodId = book.getLong("curperiod");
        this.accountTableId = book.getLong("accounttable");
        this.isendinit = book.getBoolean("isendinit");
    }

    /** The book with this id, read anew. */
    public AccountBookInfo(long bookId) {
        this(find(new QFilter("id", "=", bookId)));
    }

    /** The book of the org and book type. */
    public AccountBookInfo(long orgId, long bookTypeId) {
        this(find(new QFilter("org", "=", orgId).and("bookstype", "=", bookTypeId)));
    }

    private static DynamicObject find(QFilter filter) {
        DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", FIELDS, filter.toArray());
        if (book == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("未找到账簿：%s",
                    "AccountBookInfo_0", "fi-gl-common", new Object[0]), filter));
        }
        return book;
    }

    public long getId() {
        return id;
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

    /** Whether the book has ended its initialization. */
    public boolean isIsendinit() {
        return isendinit;
    }
}
