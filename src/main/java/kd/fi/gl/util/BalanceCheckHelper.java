package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Queries behind the balance data checks.
 */
public class BalanceCheckHelper {

    /**
     * The account books the filter selects (every book when it is null), each with its org, bookstype,
     * curperiod, startperiod and basecurrency ids.
     */
    public static DynamicObjectCollection getAllBooks(QFilter filter) {
        return QueryServiceHelper.query("gl_accountbook", "org, bookstype, curperiod, startperiod, basecurrency",
                new QFilter[] {filter});
    }

    /**
     * One text per account balance of the book in the periods from startPeriod to endPeriod whose opening
     * amount differs from the closing amount of the same account, assist group and currency in the period
     * before; empty when every opening is right. A balance with no row in the period before is not compared.
     */
    public static List<String> checkBalPeriod(long orgId, long bookTypeId, long startPeriod, long endPeriod) {
        String sql = "SELECT b.fid, b.fbeginlocal, p.fendlocal FROM t_gl_balance b INNER JOIN t_gl_balance p"
                + " ON p.forgid = b.forgid AND p.fbooktypeid = b.fbooktypeid AND p.faccountid = b.faccountid"
                + " AND p.fassgrpid = b.fassgrpid AND p.fcurrencyid = b.fcurrencyid"
                + " AND p.fperiodid = (SELECT MAX(fid) FROM t_bd_period WHERE fid < b.fperiodid)"
                + " WHERE b.forgid = ? AND b.fbooktypeid = ? AND b.fperiodid BETWEEN ? AND ? AND b.fbeginlocal <> p.fendlocal";
        List<String> errors = new ArrayList<>();
        for (Row row : DB.queryDataSet("BalanceCheckHelper", DBRoute.of("gl"), sql,
                new Object[] {orgId, bookTypeId, startPeriod, endPeriod})) {
            errors.add("bal-id:" + row.getLong("fid") + " begin " + row.getBigDecimal("fbeginlocal").stripTrailingZeros().toPlainString()
                    + " previous end " + row.getBigDecimal("fendlocal").stripTrailingZeros().toPlainString() + "\n");
        }
        return errors;
    }
}
