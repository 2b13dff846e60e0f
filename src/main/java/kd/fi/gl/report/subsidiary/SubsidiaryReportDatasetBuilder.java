package kd.fi.gl.report.subsidiary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.util.GLUtil;

/**
 * The auxiliary ledger's queries over balances (account master ids) and voucher entries, split by the assist values
 * of the flex filter items; they read the custom params queryParamRpt, acctMID2IDMap and assTypenameList.
 */
public class SubsidiaryReportDatasetBuilder {
    private static final String[] AMOUNTS = {"local", "for", "qty"};

    /** The balance rows up to the end period: org, assist values, account, currency, period and entry count. */
    public static DataSet queryBalanceGroupDataSet(ReportQueryParam param) {
        List<Object> params = new ArrayList<>();
        String sql = select(param, null, "b", "b", "b.faccountid", ", b.fperiodid \"period\", b.fcount \"count\"",
                " FROM t_gl_balance b", params) + " AND b.fperiodid <= ?";
        params.add(qp(param).getEndPeriod());
        return query(sql, params);
    }

    /**
     * Per balance (org, account, assist group, currency) of the group (null: of the report) its opening at the start
     * period: from its last row up to the start period (the end before it, the begin at it), else the begin of its
     * first row in the range; as debit and credit the year's amounts before the start; as count the range's entries.
     */
    public static DataSet queryPeriodBeginByBatch(ReportQueryParam param, BalanceGroupRow group) {
        QueryParamRpt qp = qp(param);
        long start = qp.getStartPeriod();
        List<Object> params = new ArrayList<>();
        StringBuilder columns = new StringBuilder();
        for (String a : AMOUNTS) {
            columns.append(", CASE WHEN b.fperiodid < ? THEN b.fend").append(a).append(" ELSE b.fbegin").append(a)
                    .append(" END \"end").append(a).append('"');
            params.add(start);
            for (String dc : new String[] {"debit" + a, "credit" + a}) {
                columns.append(", CASE WHEN b.fperiodid / ? <> ? THEN 0 WHEN b.fperiodid < ? THEN b.fyear").append(dc)
                        .append(" ELSE b.fyear").append(dc).append(" - b.f").append(dc).append(" END \"").append(dc).append('"');
                Collections.addAll(params, GLUtil.YEAR_PERIOD_L, start / GLUtil.YEAR_PERIOD_L, start);
            }
        }
        String same = " FROM t_gl_balance c WHERE c.forgid = b.forgid AND c.fbooktypeid = b.fbooktypeid AND c.faccountid = "
                + "b.faccountid AND c.fassgrpid = b.fassgrpid AND c.fcurrencyid = b.fcurrencyid AND c.fperiodid ";
        columns.append(", (SELECT COALESCE(SUM(c.fcount), 0)").append(same).append("BETWEEN ? AND ?) \"count\"");
        Collections.addAll(params, start, qp.getEndPeriod());
        String sql = select(param, group, "b", "b", "b.faccountid", columns.toString(), " FROM t_gl_balance b", params)
                + " AND b.fperiodid = COALESCE((SELECT MAX(c.fperiodid)" + same + "<= ?), (SELECT MIN(c.fperiodid)" + same + "<= ?))";
        Collections.addAll(params, start, qp.getEndPeriod());
        return query(sql, params);
    }

    /**
     * The first limit voucher entries of the range of the group (null: of the report) in group, period, date, number
     * and seq order, with empty columns for what the ledger fills in.
     */
    public static DataSet queryVoucherByBatch(ReportQueryParam param, BalanceGroupRow group, int limit) {
        QueryParamRpt qp = qp(param);
        List<Object> params = new ArrayList<>();
        String columns = ", e.fmeasureunitid \"measureunit\", v.fperiodid \"period\", v.fbizdate \"bizdate\", v.fbookeddate "
                + "\"bookeddate\", v.fid \"voucherid\", e.fentryid \"fentryid\", v.fvouchertypeid \"vouchertype\", v.fbillno \"billno\", "
                + "e.fseq \"accountseq\", e.fdescription \"description\", e.flocaldebit \"debitlocal\", e.flocalcredit \"creditlocal\", "
                + "e.foridebit \"debitfor\", e.foricredit \"creditfor\", CASE WHEN e.fentrydc = '1' THEN e.fquantity ELSE 0 END "
                + "\"debitqty\", CASE WHEN e.fentrydc = '1' THEN 0 ELSE e.fquantity END \"creditqty\"";
        StringBuilder sql = new StringBuilder(select(param, group, "v", "e", "ac.fmasterid", columns, " FROM t_gl_voucherentry e "
                + "JOIN t_gl_voucher v ON v.fid = e.fid JOIN t_bd_account ac ON ac.fid = e.faccountid", params))
                .append(" AND v.fperiodid BETWEEN ? AND ? ORDER BY 1");
        for (int i = 2; i <= 3 + param.getFilter().getFlexFilterItems().size(); i++) {
            sql.append(", ").append(i);
        }
        sql.append(", v.fperiodid, v.fbookeddate, v.fbillno, e.fseq FETCH FIRST ? ROWS ONLY");
        Collections.addAll(params, qp.getStartPeriod(), qp.getEndPeriod(), limit);
        return query(sql.toString(), params).addNullField(new String[] {"accountname", "accountdc", "accountnumber", "bookeddatestr", "vouchernumber",
                        "vtnumber", "basecurrency", "dc", "endlocal", "endfor", "endqty", "rowtype"});
    }

    /**
     * "SELECT org, assist values, account, currency" and the columns from the tables with the assist details of each
     * dimension, where book type, orgs, accounts, currency and assist values match the report (or the group) and some
     * dimension has a value. h aliases the org and book type, l the account, currency and assist group; params holds
     * the columns' parameters and gets the others.
     */
    @SuppressWarnings("unchecked")
    private static String select(ReportQueryParam param, BalanceGroupRow group, String h, String l, String account,
                                 String columns, String from, List<Object> params) {
        QueryParamRpt qp = qp(param);
        List<FilterItemInfo> flex = param.getFilter().getFlexFilterItems();
        List<Tuple<String, String>> types = (List<Tuple<String, String>>) param.getCustomParam().get("assTypenameList");
        StringBuilder select = new StringBuilder("SELECT ").append(h).append(".forgid \"org\"");
        StringBuilder joins = new StringBuilder();
        StringBuilder where = new StringBuilder(" WHERE ").append(h).append(".fbooktypeid = ?");
        List<Object> whereParams = new ArrayList<>(Collections.singletonList(qp.getBookType()));
        for (int i = 0; i < flex.size(); i++) {
            String a = "a" + i;
            String value = types.get(i).item2 == null ? a + ".fassval" : "COALESCE(" + a + ".fassval, 0)";
            select.append(", ").append(value).append(" \"assval").append(i == 0 ? "" : i).append('"');
            joins.append(" LEFT JOIN t_gl_assist_bd ").append(a).append(" ON ").append(a).append(".fid = ").append(l)
                    .append(".fassgrpid AND ").append(a).append(".fflexfield = ?");
            params.add(flex.get(i).getPropName());
            where.append(i == 0 ? " AND (" : " OR ").append(a).append(".fassval IS NOT NULL").append(i == flex.size() - 1 ? ")" : "");
        }
        for (int i = 0; i < flex.size(); i++) {
            in(where, whereParams, "a" + i + ".fassval", (Collection<?>) flex.get(i).getValue());
        }
        select.append(", ").append(account).append(" \"account\", ").append(qp.isQueryCurrency() ? l + ".fcurrencyid" : "0")
                .append(" \"currency\"").append(columns);
        in(where, whereParams, h + ".forgid", group != null ? Collections.singleton(group.org) : qp.getAllEntityOrgs());
        in(where, whereParams, account, group != null ? Collections.singleton(group.account)
                : ((Map<Long, ?>) param.getCustomParam().get("acctMID2IDMap")).keySet());
        Long currency = group != null && qp.isQueryCurrency() ? Long.valueOf(group.currency) : qp.getCurrency();
        in(where, whereParams, l + ".fcurrencyid", currency == null ? null : Collections.singleton(currency));
        params.addAll(whereParams);
        return select + from + joins + where;
    }

    /** Adds "AND column IN (?, …)" with the values; nothing when there are none. */
    private static void in(StringBuilder where, List<Object> params, String column, Collection<?> values) {
        if (values != null && !values.isEmpty()) {
            where.append(" AND ").append(column).append(" IN (").append(String.join(", ", Collections.nCopies(values.size(), "?"))).append(')');
            params.addAll(values);
        }
    }

    private static DataSet query(String sql, List<Object> params) {
        return DB.queryDataSet("SubsidiaryReportDatasetBuilder", DBRoute.of("gl"), sql, params.toArray());
    }

    private static QueryParamRpt qp(ReportQueryParam param) {
        return (QueryParamRpt) param.getCustomParam().get("queryParamRpt");
    }

    /** Entry "orgCurLocal": the local currency of each org's book of the book type. */
    public static Map<String, Map> initOrgAccountbookMap(Set<Long> orgIds, Long bookTypeId) {
        return Collections.singletonMap("orgCurLocal", QueryParamRpt.orgCurLocal(orgIds, bookTypeId));
    }

    /** The number (item1) and the name (item2) of each voucher type. */
    public static Tuple<Map<Long, String>, Map<Long, String>> initVoucherTypeMap() {
        Tuple<Map<Long, String>, Map<Long, String>> maps = Tuple.create(new HashMap<>(), new HashMap<>());
        for (DynamicObject type : QueryServiceHelper.query("gl_vouchertype", "id, number, name", null)) {
            maps.item1.put(type.getLong("id"), type.getString("number"));
            maps.item2.put(type.getLong("id"), type.getString("name"));
        }
        return maps;
    }

    /** The chosen accounts (every account when none is chosen) by master id. */
    public static Map<Long, SubsidiaryAccount> initAcctMID2IDMap(QueryParamRpt qp) {
        Map<Long, SubsidiaryAccount> map = new HashMap<>();
        List<Long> ids = qp.getAccounts();
        accounts(ids.isEmpty() ? null : new QFilter("id", "in", ids)).forEach(a -> map.put(a.masterId, a));
        return map;
    }

    /** Every version of the chosen accounts by id. */
    public static Map<Long, SubsidiaryAccount> initAcctID2MIDMap(QueryParamRpt qp) {
        Map<Long, SubsidiaryAccount> map = new HashMap<>();
        accounts(new QFilter("masterid", "in", initAcctMID2IDMap(qp).keySet())).forEach(a -> map.put(a.id, a));
        return map;
    }

    private static List<SubsidiaryAccount> accounts(QFilter filter) {
        List<SubsidiaryAccount> accounts = new ArrayList<>();
        for (DynamicObject a : QueryServiceHelper.query("bd_accountview", "id, masterid, number, name, dc", new QFilter[] {filter})) {
            accounts.add(new SubsidiaryAccount(a.getLong("id"), a.getLong("masterid"), a.getString("number"),
                    a.getString("name"), a.getString("dc")));
        }
        return accounts;
    }

    /** The periods from the filter's start period to its end period, in order. */
    public static Map<Long, SubsidiaryPeriod> initPeriodMap(FilterInfo filter) {
        Map<Long, SubsidiaryPeriod> map = new TreeMap<>();
        for (DynamicObject p : QueryServiceHelper.query("bd_period", "id, enddate", new QFilter("id", ">=",
                filter.getLong("startperiod")).and("id", "<=", filter.getLong("endperiod")).toArray())) {
            map.put(p.getLong("id"), new SubsidiaryPeriod(p.getDate("enddate")));
        }
        return map;
    }
}
