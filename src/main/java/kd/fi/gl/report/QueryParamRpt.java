package kd.fi.gl.report;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.vo.RateBean;

/**
 * The query parameters of a report, parsed from its filter: {@code org} (one id or a list), {@code booktype},
 * {@code startperiod}, {@code endperiod}, {@code account} (account ids; none: every account), {@code currency},
 * {@code showqty}, {@code showrpt} with {@code currencyrpt}, {@code nozeroamount}, {@code nozerosumamount},
 * {@code showopaccount}, {@code showdailysum}, {@code exportall}; {@code searchtype} 2 searches from {@code startdate}
 * to {@code enddate} (yyyy-MM-dd) instead of by period.
 */
public class QueryParamRpt {

    private final String entityId;
    private final CurType curType;
    private final boolean showSumQty;
    private final FilterInfo filter;
    private Long currency;
    private Map<Long, RateBean> orgRateMap;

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

    /** 1 by period, 2 by date. */
    public int getSearchType() {
        Long type = filter.getLong("searchtype");
        return type == null ? 1 : type.intValue();
    }

    public Date getStartDate() {
        return date("startdate");
    }

    public Date getEndDate() {
        return date("enddate");
    }

    /** The start period; by date, the period of the start date. */
    public long getStartPeriod() {
        return getSearchType() == 2 ? periodOf(getStartDate()) : filter.getLong("startperiod");
    }

    /** The end period; by date, the period of the end date. */
    public long getEndPeriod() {
        return getSearchType() == 2 ? periodOf(getEndDate()) : filter.getLong("endperiod");
    }

    private Date date(String key) {
        Object value = filter.getValue(key);
        try {
            return value instanceof Date ? (Date) value : new SimpleDateFormat("yyyy-MM-dd").parse(String.valueOf(value));
        } catch (ParseException e) {
            throw new IllegalArgumentException(key + " " + value, e);
        }
    }

    private static long periodOf(Date date) {
        return QueryServiceHelper.queryOne("bd_period", "id", new QFilter("begindate", "<=", date)
                .and("enddate", ">=", date).toArray()).getLong("id");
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

    /** Sum rows of periods without entries are not shown. */
    public boolean isNoZeroSumAmount() {
        return filter.getBoolean("nozerosumamount");
    }

    public boolean isShowOpAccount() {
        return filter.getBoolean("showopaccount");
    }

    public boolean isShowDailySum() {
        return filter.getBoolean("showdailysum");
    }

    /** Accounts sort by number. */
    public boolean isExportAll() {
        return filter.getBoolean("exportall");
    }

    /** The report currency. */
    public Long getCurRpt() {
        return filter.getLong("currencyrpt");
    }

    /**
     * Per org, the rate from its local currency to the report currency ({@code bd_exrate}; 1 for the same currency,
     * null when there is none), to the report currency's precision.
     */
    public Map<Long, RateBean> getOrgRateMap() {
        if (orgRateMap == null) {
            orgRateMap = new LinkedHashMap<>();
            int precision = QueryServiceHelper.queryOne("bd_currency", "amtprecision",
                    new QFilter("id", "=", getCurRpt()).toArray()).getInt("amtprecision");
            orgCurLocal(getAllEntityOrgs(), getBookType()).forEach((org, local) -> {
                DynamicObject rate = QueryServiceHelper.queryOne("bd_exrate", "excval, indirect",
                        new QFilter("orgcur", "=", local).and("cur", "=", getCurRpt()).toArray());
                orgRateMap.put(org, local.equals(getCurRpt()) ? new RateBean(true, BigDecimal.ONE, precision) : rate == null ? null
                        : new RateBean(!rate.getBoolean("indirect"), rate.getBigDecimal("excval"), precision));
            });
        }
        return orgRateMap;
    }

    public void setCurrency(Long currency) {
        this.currency = currency;
    }

    /** The local currency of the first org. */
    public Long getCurLocal() {
        return orgCurLocal(getAllEntityOrgs(), getBookType()).get(getAllEntityOrgs().iterator().next());
    }

    /** Adds the currency as column "currency". */
    public DataSet addCurOri(DataSet ds) {
        return ds.addField(currency + "L", "currency");
    }

    /** Adds the local currency of the org in the column as column "basecurrency". */
    public DataSet addCurLocal(String orgField, DataSet ds) {
        StringBuilder expr = new StringBuilder("case");
        orgCurLocal(getAllEntityOrgs(), getBookType()).forEach((org, local) -> expr.append(" when ").append(orgField)
                .append(" = ").append(org).append(" then ").append(local).append('L'));
        return ds.addField(expr.append(" else null end").toString(), "basecurrency");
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
