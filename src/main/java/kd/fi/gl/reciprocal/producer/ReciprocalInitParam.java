package kd.fi.gl.reciprocal.producer;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.accsys.AccountBookInfo;

/**
 * What ending reciprocal initialization works on: the book, the gl_initacccurrent objects that carry
 * the accounts, and each account's end period.
 */
public class ReciprocalInitParam {
    private final AccountBookInfo book;
    private final List<DynamicObject> rows;
    private Map<Long, Long> accountToPeriodMap;

    public ReciprocalInitParam(AccountBookInfo book, List<DynamicObject> rows) {
        this.book = book;
        this.rows = rows;
    }

    public AccountBookInfo getBook() {
        return book;
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    /** Account id to the period in which its reciprocal initialization ends. */
    public Map<Long, Long> getAccountToPeriodMap() {
        return accountToPeriodMap;
    }

    public void setAccountToPeriodMap(Map<Long, Long> accountToPeriodMap) {
        this.accountToPeriodMap = accountToPeriodMap;
    }
}
