package kd.fi.gl.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The query parameters of a report, parsed from its filter: {@code org} (one id or a list), {@code booktype},
 * {@code startperiod}, {@code endperiod}, {@code account} (account ids; none: every account), {@code currency},
 * {@code showqty}, {@code showrpt}, {@code nozeroamount}.
 */
public class QueryParamRpt {

    private final String entityId;
    private final CurType curType;
    private final boolean showSumQty;
    private final FilterInfo filter;
    private Long currency;

    /**
     * @param filter the report filter: {@code currency} is "all" or "base" (any other value is one
     *               currency), {@code showqty} shows quantities
     */
    public QueryParamRpt(FilterInfo filter, String entityId) {
        this.filter = filter;
        this.entityId = entityId;
        Object currency = filter.getValue("currency");
        this.curType = "all".equals(currency) ? CurType.ALL : "base".equals(currency) ? CurType.BASE : null;
        this.currency = curType == null ? filter.getLong("currency") : null;
        this.showSumQty = filter.getBoolean("showqty");
    }

    public String getEntityId() {
        return entityId;
    }

    /** The currency type; null when one currency is chosen. */
    public CurType getCurType() {
        return curType;
    }

    /** The chosen currency; null for every currency or the local one. */
    public Long getCurrency() {
        return currency;
    }

    /** True when the report keeps the currencies apart (every currency). */
    public boolean isQueryCurrency() {
        return curType == CurType.ALL;
    }

    public boolean isShowSumQty() {
        return showSumQty;
    }

    public Collection<Long> getAllEntityOrgs() {
        return ids(filter.getValue("org"));
    }

    public Long getBookType() {
        return filter.getLong("booktype");
    }

    public long getStartPeriod() {
        return filter.getLong("startperiod");
    }

    public long getEndPeriod() {
        return filter.getLong("endperiod");
    }

    /** The chosen account ids; empty for every account. */
    public List<Long> getAccounts() {
        return ids(filter.getValue("account"));
    }

    /** Report-currency amounts are shown. */
    public boolean isShowRpt() {
        return filter.getBoolean("showrpt");
    }

    /** Balances without any entry in the range are not shown. */
    public boolean isNoZeroAmount() {
        return filter.getBoolean("nozeroamount");
    }

    /** The local currency of each org's book of the book type. */
    public static Map<Long, Long> orgCurLocal(Collection<Long> orgs, Long bookType) {
        Map<Long, Long> map = new HashMap<>();
        for (DynamicObject book : QueryServiceHelper.query("gl_accountbook", "org, basecurrency",
                new QFilter("org", "in", orgs).and("bookstype", "=", bookType).toArray())) {
            map.put(book.getLong("org"), book.getLong("basecurrency"));
        }
        return map;
    }

    private static List<Long> ids(Object value) {
        List<Long> ids = new ArrayList<>();
        for (Object v : value instanceof Collection ? (Collection<?>) value : value == null ? Collections.emptyList()
                : Collections.singletonList(value)) {
            ids.add(Long.valueOf(v.toString()));
        }
        return ids;
    }
}
