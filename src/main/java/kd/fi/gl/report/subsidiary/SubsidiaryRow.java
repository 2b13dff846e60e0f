/*
 * Holds one ledger report row as a map from column name to value, plus the row's assist (flex)
 * values. The of method builds a row from a query row, using the lookup maps the caller stored in
 * the query's custom params. getGroupKey joins org, account, currency and flex values with '|' so
 * that rows of one balance group can be matched. add sums numeric columns through num, which reads
 * a missing value as zero. copy gives a row with its own value map but the same flex array.
 */
package kd.fi.gl.report.subsidiary;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.report.QueryParamRpt;

/**
 * One row of the auxiliary ledger, its values by column name.
 */
public class SubsidiaryRow {
    /**
     * Every getter reads this map, so a column that was never set reads as null.
     */
    private final Map<String, Object> values = new HashMap<>();
    /**
     * Set by of and carried over by copy; getGroupKey appends its values in array order.
     */
    private Tuple<String, Object>[] flexTuple;

    /**
     * A row of the given type from a query row: org, assist values, account (a master id) and currency, the named
     * columns, the account's number, name and direction and the org's local currency. Without currencies kept apart
     * the currency is the chosen one or else the local one.
     */
    @SuppressWarnings("unchecked")
    public static SubsidiaryRow of(ReportQueryParam param, Row row, String rowType, String... columns) {
        // The custom params must hold queryParamRpt, acctMID2IDMap, orgCurLocalMap and
        // flexFieldNames; of and flexTuple read all four.
        Map<String, Object> custom = param.getCustomParam();
        QueryParamRpt qp = (QueryParamRpt) custom.get("queryParamRpt");
        SubsidiaryRow r = new SubsidiaryRow();
        for (String column : columns) {
            // The named columns go in first, so the fixed keys set below override a column of the
            // same name.
            r.set(column, row.get(column));
        }
        r.set("rowtype", rowType);
        r.set("org", row.getLong("org"));
        r.set("account", row.getLong("account"));
        // When the account id has no entry in the map, account is null and reading account.number
        // throws NullPointerException.
        SubsidiaryAccount account = ((Map<Long, SubsidiaryAccount>) custom.get("acctMID2IDMap")).get(row.getLong("account"));
        r.set("accountnumber", account.number);
        r.set("accountname", account.name);
        r.set("accountdc", account.dc);
        Long local = ((Map<Long, Long>) custom.get("orgCurLocalMap")).get(row.getLong("org"));
        r.set("basecurrency", local);
        // Example: currencies are not kept apart, no currency was chosen and the org's local
        // currency is 1, so currency is 1.
        r.set("currency", qp.isQueryCurrency() ? row.getLong("currency") : qp.getCurrency() != null ? qp.getCurrency() : local);
        r.flexTuple = flexTuple(param, row);
        return r;
    }

    /** The (flex field, value) of each assist dimension of a query row. */
    @SuppressWarnings("unchecked")
    public static Tuple<String, Object>[] flexTuple(ReportQueryParam param, Row row) {
        List<String> names = (List<String>) param.getCustomParam().get("flexFieldNames");
        // The array has the same length and order as flexFieldNames, so rows built with the same
        // params line up field by field.
        Tuple<String, Object>[] tuples = new Tuple[names.size()];
        for (int i = 0; i < tuples.length; i++) {
            tuples[i] = Tuple.create(names.get(i), row.get(names.get(i)));
        }
        return tuples;
    }

    static String key(Object org, Object account, Object currency, Tuple<String, Object>[] flex) {
        // Example: org 10, account 20, currency 1 and flex values 5 and null give
        // "10|20|1|5|null".
        StringBuilder sb = new StringBuilder().append(org).append('|').append(account).append('|').append(currency);
        Arrays.stream(flex).forEach(t -> sb.append('|').append(t.item2));
        return sb.toString();
    }

    /** A copy of this row. */
    public SubsidiaryRow copy() {
        SubsidiaryRow r = new SubsidiaryRow();
        r.values.putAll(values);
        // The value map is copied, but its values and this array are shared with the source row.
        r.flexTuple = flexTuple;
        return r;
    }

    public Object get(String column) {
        return values.get(column);
    }

    public void set(String column, Object value) {
        values.put(column, value);
    }

    /** A numeric column as a decimal, zero when empty. */
    public BigDecimal num(String column) {
        Object v = values.get(column);
        // Other types are parsed from their text, so Integer 3 becomes 3, while non-numeric text
        // throws NumberFormatException.
        return v == null ? BigDecimal.ZERO : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    /** Adds the other row's amounts of the columns to this row's. */
    public SubsidiaryRow add(SubsidiaryRow other, String... columns) {
        // Each column becomes this row's value plus the other row's value, with a missing value
        // counted as zero. The sum is stored as a BigDecimal, and this row is returned so calls
        // can be chained.
        for (String c : columns) {
            set(c, num(c).add(other.num(c)));
        }
        return this;
    }

    /** Org, account, currency and assist values. */
    public String getGroupKey() {
        // Rows with equal keys match in org, account, currency and each flex value in order.
        return key(get("org"), get("account"), get("currency"), flexTuple);
    }

    public Tuple<String, Object>[] getFlexTuple() {
        return flexTuple;
    }

    public long getCount() {
        // Any fraction is dropped, and a missing count gives 0.
        return num("count").longValue();
    }

    public String getRowtype() {
        return (String) get("rowtype");
    }

    public Object getPeriodId() {
        return get("period");
    }

    public Object getAccountId() {
        return get("account");
    }

    public Object getAccountName() {
        return get("accountname");
    }

    public Object getAccountDc() {
        return get("accountdc");
    }

    public Object getAccountNumber() {
        return get("accountnumber");
    }

    public Object getOrgId() {
        return get("org");
    }

    public Object getBizDate() {
        return get("bizdate");
    }

    public Object getBookedDate() {
        return get("bookeddate");
    }

    public Object getBookedDateStr() {
        return get("bookeddatestr");
    }

    public Object getVoucherDesc() {
        return get("description");
    }

    public Object getVoucherId() {
        return get("voucherid");
    }

    public Object getVoucherEntryId() {
        return get("fentryid");
    }

    public Object getVoucherNum() {
        return get("vouchernumber");
    }

    public Object getVtNum() {
        return get("vtnumber");
    }

    public Object getVoucherNo() {
        return get("billno");
    }

    public Object getMeasureUnitId() {
        return get("measureunit");
    }

    public Object getCurrencyId() {
        return get("currency");
    }

    public Object getBaseCurrency() {
        return get("basecurrency");
    }

    /**
     * Reads the "dc" column, not "accountdc".
     */
    public Object getEndDC() {
        return get("dc");
    }

    public Object getEndFor() {
        return get("endfor");
    }

    public Object getEndLocal() {
        return get("endlocal");
    }

    public Object getEndQty() {
        return get("endqty");
    }

    public Object getCreditFor() {
        return get("creditfor");
    }

    public Object getCreditQty() {
        return get("creditqty");
    }

    public Object getDebitFor() {
        return get("debitfor");
    }

    public Object getDebitQty() {
        return get("debitqty");
    }

    public Object getCreditLocal() {
        return get("creditlocal");
    }

    public Object getDebitLocal() {
        return get("debitlocal");
    }
}
