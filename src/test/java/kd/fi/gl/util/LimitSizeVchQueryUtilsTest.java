/*
 * Checks LimitSizeVchQueryUtils.query on vouchers of org 1 and book type 2, which returns the rows
 * together with a count and is capped by top. The seed is rebuilt before each test because one
 * test edits it. The tests expect whole balance groups of period and currency up to top, the rest
 * filled from the group that crosses it, and a plain voucher query when another field is filtered.
 */
package kd.fi.gl.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.report.FilterInfo;
import kd.bos.host.Database;
import kd.bos.orm.query.QFilter;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.report.QueryParamRpt;

public class LimitSizeVchQueryUtilsTest {
    @Before
    public void seed() {
        Database.reset();
        Database.runScript("src/test/resources/limitsize.sql");
    }

    private static Tuple<DataSet, Integer> query(int top, QFilter... extra) {
        FilterInfo filter = new FilterInfo();
        // Currency "all" makes every currency count.
        filter.addFilterItem("currency", "all");
        List<QFilter> filters = new ArrayList<>(Arrays.asList(
                new QFilter("org", "in", Collections.singletonList(1L)), new QFilter("booktype", "=", 2L)));
        filters.addAll(Arrays.asList(extra));
        return LimitSizeVchQueryUtils.query(new QueryParamRpt(filter, "test"), "billno, entries.id entryid",
                filters.toArray(new QFilter[0]), top);
    }

    private static List<String> billnos(DataSet ds) {
        List<String> billnos = new ArrayList<>();
        for (Row row : ds) {
            billnos.add(row.getString("billno"));
        }
        return billnos;
    }

    @Test
    public void limitedQueryTakesWholeGroupsUnderTopAndFillsFromTheCrossingGroup() {
        Tuple<DataSet, Integer> result = query(4);
        // Top 4 is reached: V1 to V3 come first, taken whole, and the fourth row comes from the
        // group that crosses the limit.
        assertEquals(Integer.valueOf(4), result.item2);
        List<String> billnos = billnos(result.item1);
        assertEquals(Arrays.asList("V1", "V2", "V3"), billnos.subList(0, 3));
        assertEquals(4, billnos.size());
    }

    @Test
    public void crossingGroupWhoseValuesAllLieInEarlierGroupsIsReadOnce() {
        // Groups in order: currency 1 of 202602 (V4, V5), currency 2 of 202601 (V2, V3), then the
        // crossing group, currency 2 of 202602 (V1).
        Database.execute("UPDATE t_gl_voucher SET fperiodid = 202602 WHERE fid = 1");
        Database.execute("UPDATE t_gl_voucherentry SET fcurrencyid = 2, fperiodid = 202602 WHERE fentryid = 11");
        Database.execute("UPDATE t_gl_voucherentry SET fcurrencyid = 2 WHERE fentryid IN (21, 31)");
        Database.execute("UPDATE t_gl_balance SET fcurrencyid = 2, fcount = 1 WHERE fid IN (101, 102)");
        Database.execute("INSERT INTO t_gl_balance (fid, forgid, fbooktypeid, fperiodid, faccountid, fcurrencyid, fcount) VALUES (104, 1, 2, 202602, 11, 2, 1)");
        List<String> billnos = billnos(query(5, new QFilter("period", "in", Arrays.asList(202601L, 202602L))).item1);
        // Sorted because only membership is checked: each of the five vouchers appears exactly
        // once.
        Collections.sort(billnos);
        assertEquals(Arrays.asList("V1", "V2", "V3", "V4", "V5"), billnos);
    }

    @Test
    public void filterOnAnotherFieldRunsTheFullVoucherQuery() {
        // A billno filter is not a balance field, so both vouchers come back with a count of 2.
        Tuple<DataSet, Integer> result = query(10, new QFilter("billno", "in", Arrays.asList("V1", "V4")));
        assertEquals(Integer.valueOf(2), result.item2);
        assertEquals(Arrays.asList("V1", "V4"), billnos(result.item1));
    }

    @Test
    public void edgeCases() {
        Tuple<DataSet, Integer> underTop = query(10);
        // Top 10 exceeds the five vouchers, so all of them come back.
        assertEquals(Integer.valueOf(5), underTop.item2);
        assertEquals(5, billnos(underTop.item1).size());
        // The first group lands exactly on top: it is taken from the on-limit side.
        Tuple<DataSet, Integer> onTop = query(3);
        assertEquals(Integer.valueOf(3), onTop.item2);
        assertEquals(Arrays.asList("V1", "V2", "V3"), billnos(onTop.item1));
        // An empty period list matches nothing: a count of 0 and no rows.
        Tuple<DataSet, Integer> emptyIn = query(4, new QFilter("period", "in", Collections.emptyList()));
        assertEquals(Integer.valueOf(0), emptyIn.item2);
        assertEquals(0, billnos(emptyIn.item1).size());
    }
}
