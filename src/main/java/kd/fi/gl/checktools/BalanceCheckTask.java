/*
 * Checks, for each book's current period, that stored balances agree with the vouchers. It runs
 * one check for account balances and one for cash-flow items. execute gives each check its own
 * StringBuilder, and saves a failed result through FIDataCheckUtil, logging the gathered text, for
 * each builder that ends non-empty. Both checks read the book list from
 * BalanceCheckHelper.getAllBooks, poll FIDataCheckUtil.isStop between books, and catch exceptions
 * so a failure becomes text in the builder instead of propagating. The account check is delegated
 * to BalanceCheckHelper.checkBalPeriod; the cash-flow check compares t_gl_cashflow rows with
 * voucher sums built here.
 */
package kd.fi.gl.checktools;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.gl.util.BalanceCheckHelper;

/**
 * @className: BalanceCheckTask
 * @description: 科目余额检查
 **/
public class BalanceCheckTask implements FIDataCheckTask {

    private static final Log logger = LogFactory.getLog("kd.fi.gl.checktools.BalanceCheckTask");

    /**
     * Returns false at once on a stop request, and true without checking for the two listed tenant
     * ids. Otherwise both checks run even when the first fails, so one run can save two failed
     * results, and true comes back only when neither builder got text.
     */
    @Override
    public boolean execute() {

        if (FIDataCheckUtil.isStop()) {
            return false;
        }

        // 指定租户不跑余额检查
        String tenantId = RequestContext.get().getTenantId();
        if(tenantId.equals("agilepre") || tenantId.equals("pretest")){
            return true;
        }

        boolean checkResult  = true;

        // 科目检查
        StringBuilder bal = new StringBuilder();
        // Exceptions are caught inside checkBalCurPeriod, so a failure there does not keep the
        // cash-flow check below from running.
        checkBalCurPeriod(bal);
        // A non-empty builder is the only failure signal. An exception inside a check is logged
        // and appended after the text gathered before it.
        if(bal.length() > 0){
            FIDataCheckUtil.saveResult("balancecheck",
                    "gl", false,
                    ResManager.loadKDString("\u79d1\u76ee\u4f59\u989d\u51fa\u73b0\u672c\u671f\u4f59\u989d\u6570\u636e\u4e0d\u5bf9\u3002", "BalanceCheckTask_0", "fi-gl-formplugin"),
                    "kd.fi.gl.checktools.BalanceCheckTask");
            checkResult = false;
            logger.info("balanceerrinfo:{}", bal.toString());
        }

        // 现金流量检查
        StringBuilder cf = new StringBuilder();
        // Same pattern for cash flow: sb stays empty unless a mismatching balance id or an error
        // message was appended.
        checkCfBalCurPeriod(cf);
        if(cf.length() > 0){
            FIDataCheckUtil.saveResult("balancecheck",
                    "gl", false,
                    ResManager.loadKDString("\u73b0\u91d1\u6d41\u91cf\u51fa\u73b0\u672c\u671f\u4f59\u989d\u6570\u636e\u4e0d\u5bf9\u3002", "BalanceCheckTask_2", "fi-gl-formplugin"),
                    "kd.fi.gl.checktools.BalanceCheckTask");
            checkResult = false;
            logger.info("cferrinfo:{}", cf.toString());
        }

        return checkResult;
    }


    /**
     * Runs checkCfitemFlow for each book's current period. A stop request returns early, and ids
     * already appended for earlier books stay in sb. An exception ends the run with its message in sb.
     */
    private void checkCfBalCurPeriod(StringBuilder sb) {

        try{
            DynamicObjectCollection col = BalanceCheckHelper.getAllBooks(null);
            for(DynamicObject book : col){

                if(FIDataCheckUtil.isStop()){
                    return;
                }

                // The current period is checked in the book's base currency, because the balance
                // query filters cash-flow rows by that currency.
                long org = book.getLong("org");
                long bt = book.getLong("bookstype");
                long curPeriod = book.getLong("curperiod");
                long baseCurrencyId = book.getLong("basecurrency");

                checkCfitemFlow(sb, org, bt, baseCurrencyId, curPeriod);
            }
        }
        catch (Exception e) {
            logger.error("###### gl-acct-balance execute error!" + e.getMessage());
            sb.append("error:").append(e.getMessage()).append("\n");
        }
    }

    /**
     * Loads from cache the gl_cashflowitem that matches the org's base-data filter and has
     * isprefit set, and returns its masterid. It returns 0 when there is none, and 0 makes
     * checkCfitemFlow skip the profit query.
     */
    private Long getCashProfit(long orgId){

        // 获取组织的现金流量中关于利润的项目
        QFilter fid = BaseDataServiceHelper.getBaseDataFilter("gl_cashflowitem", orgId);
        QFilter cashProfitQf = new QFilter("isprefit", "=", "1");

        DynamicObject cashProfitDb = BusinessDataServiceHelper.loadSingleFromCache("gl_cashflowitem",
                new QFilter[] {fid, cashProfitQf});

        if(cashProfitDb != null){
            return cashProfitDb.getLong("masterid");
        }
        else{
            return 0L;
        }
    }


    /**
     * 校验指定账簿的所有现金流量项目指定期间的余额是否等于本期发生额，
     * 不相等的余额记录id追加到sb中。
     * @param sb
     * @param orgId
     * @param btId
     * @param baseCurrencyId
     * @param periodId
     */
    private void checkCfitemFlow(StringBuilder sb, long orgId, long btId,long baseCurrencyId, long periodId) {

        DBRoute route = DBRoute.of("gl");
        // All five DataSets start null so the finally block can close whichever ones were created
        // before an exception.
        DataSet main = null;
        DataSet supp = null;
        DataSet cashProfit = null;
        DataSet cashBalSet = null;
        DataSet ds = null;
        try {

            // Sums main cash-flow amounts per item master id and main assist group, over vouchers
            // of this org, book type and period whose status is B or C.
            String mainSql =
                    "SELECT v.forgid,v.fbooktypeid,v.fperiodid,cfi.fmasterid fcfitemid,ve.fmaincfassgrpid fassgrpid,sum(ve.fmaincfamount) famount "
                            + " FROM t_gl_voucher v INNER JOIN t_gl_voucherentry ve ON v.fid = ve.fid INNER JOIN t_gl_cashflowitem cfi ON cfi.fid=ve.fmaincfitemid "
                            + " WHERE v.forgid = ? and v.fbooktypeid = ? and v.fperiodid=? and v.fbillstatus in ('B','C') "
                            + "group by v.forgid,fbooktypeid,v.fperiodid,fcfitemid,fmaincfassgrpid";

            main = DB.queryDataSet("BalanceCheckTask", route, mainSql, new Object[] { orgId, btId, periodId });

            // Supplementary amounts have no assist group, so fassgrpid is the constant 0 and these
            // sums can only pair with balance rows whose assist group is 0.
            String suppSql =
                    "SELECT v.forgid,v.fbooktypeid,v.fperiodid,cfi.fmasterid fcfitemid, 0 fassgrpid, sum(ve.fsuppcfamount) famount "
                            + " FROM t_gl_voucher v INNER JOIN t_gl_voucherentry ve ON v.fid = ve.fid INNER JOIN t_gl_cashflowitem cfi ON cfi.fid=ve.fsuppcfitemid "
                            + " WHERE v.forgid = ? and v.fbooktypeid = ? and v.fperiodid=? and v.fbillstatus in ('B','C') "
                            + "group by v.forgid,fbooktypeid,v.fperiodid,fcfitemid";

            supp = DB.queryDataSet("BalanceCheckTask", route, suppSql, new Object[] { orgId, btId, periodId });

            Long cashProfitId = getCashProfit(orgId);
            // With a profit item, local credit minus debit is summed over entries on accounts of
            // type '4', leaving out vouchers of source type '1'. The sum is booked to that item
            // with assist group 0; for example, credit 500 and debit 200 add 300.
            if(cashProfitId != 0L){
                String profit = "SELECT v.forgid,v.fbooktypeid,v.fperiodid," + cashProfitId + " fcfitemid, 0 fassgrpid, sum(ve.flocalcredit-ve.flocaldebit) famount "
                        + " FROM t_gl_voucher v INNER JOIN t_gl_voucherentry ve ON v.fid = ve.fid INNER JOIN t_bd_account ba ON ba.fid=ve.faccountid "
                        + " INNER JOIN t_bd_accounttype bat ON bat.fid=ba.faccounttypeid "
                        + " WHERE v.forgid = ? and v.fbooktypeid = ? and v.fperiodid=? and v.fbillstatus in ('B','C') AND v.fsourcetype <> '1' AND bat.faccounttype = '4' "
                        + "group by v.forgid, v.fbooktypeid,v.fperiodid";

                cashProfit = DB.queryDataSet("BalanceCheckTask", route, profit, new Object[] { orgId, btId, periodId });
            }

            // union needs matching columns, which is why all three queries select the same six
            // columns in the same order.
            DataSet all = main.union(supp);

            if(cashProfit != null) {
                all = all.union(cashProfit);
            }
            // Main, supplementary and profit amounts of the same item and assist group make one sum.
            all = all.groupBy(new String[] {"forgid", "fbooktypeid", "fperiodid", "fcfitemid", "fassgrpid"}).sum("famount").finish();

            // Stored balances are read for the base currency only; bamt is renamed so it stays
            // apart from the voucher sum famount after the join.
            String caslBal = "SELECT b.fid,b.forgid,b.fbooktypeid,b.fassgrpid,"
                    + " b.fcfitemid,b.fperiodid,b.fcurrencyid,"
                    + " b.famount bamt "
                    + "FROM t_gl_cashflow b "
                    + "where b.forgid =? and b.fbooktypeid=? and b.fperiodid=? and b.fcurrencyid=? ";


            cashBalSet = DB.queryDataSet("kd.fi.gl.common.BalanceCheckTask", route, caslBal,
                    new Object[] {orgId, btId, periodId, baseCurrencyId});


            // Rows are paired on the five key columns, and only pairs whose amounts differ are
            // kept. For example, bamt 1000 against famount 950 reports that balance's fid.
            ds = cashBalSet.join(all)
                    .on("forgid", "forgid")
                    .on("fbooktypeid", "fbooktypeid")
                    .on("fperiodid", "fperiodid")
                    .on("fcfitemid", "fcfitemid")
                    .on("fassgrpid", "fassgrpid")
                    .select(
                            new String[]{"fid", "bamt"},
                            new String[]{"famount"}
                    ).finish().filter("bamt <> famount");

            for(Row row : ds){
                sb.append("cf-id:").append(row.getLong("fid")).append("\n");
            }
        } finally {
            // The DataSets are closed whether the queries succeed or throw; the intermediate union
            // and grouped sets are not in this array.
            for (DataSet set : new DataSet[] {main, supp, cashProfit, cashBalSet, ds}) {
                if (set != null) {
                    set.close();
                }
            }
        }
    }


    /**
     * 校验指定的所有账簿本期的期初是否正确。
     */
    private void checkBalCurPeriod(StringBuilder sb) {

        // Messages are gathered in a list and copied into sb only at the end, so after an
        // exception the messages from books checked before it come first, then the error line.
        List<String> err = new ArrayList<>(100);
        try{

            DynamicObjectCollection col = BalanceCheckHelper.getAllBooks(null);

            for(DynamicObject book : col){

                // break rather than return, so the messages already gathered are still written to
                // sb.
                if(FIDataCheckUtil.isStop()){
                    break;
                }

                long org = book.getLong("org");
                long bt = book.getLong("bookstype");
                long curPeriod = book.getLong("curperiod");
                // Start and end period are both the current period, so only that one period is
                // checked per book.
                err.addAll(BalanceCheckHelper.checkBalPeriod(org, bt, curPeriod, curPeriod));
            }
        }
        catch (Exception e) {
            logger.error("###### gl-acct-balance execute error!" + e.getMessage());
            err.add("error:" + e.getMessage() + "\n");
        }

        if(!err.isEmpty()){
            err.stream().forEach(msg -> sb.append(msg));
        }

    }
}
