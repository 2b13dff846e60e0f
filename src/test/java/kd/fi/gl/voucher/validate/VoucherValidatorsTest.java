/*
 * Runs submit on voucher 101 (or 104) with one seeded change per row and matches the error text.
 * The bill stage reports only the first failure, the entry stage prefixes each message with its
 * row and account, and the summary stage joins the messages of every failing rule. Each row goes
 * through VoucherValidateTest.error, so it gets the base seed plus its own SQL.
 */
package kd.fi.gl.voucher.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** The validators of each stage through the submit operation: each row breaks one rule of voucher V1 (or V4). */
public class VoucherValidatorsTest {
    /** Rows {pk, SQL, expected error}; the error must equal it, or, when not exact, contain it. */
    private static void check(String[][] rows, boolean exact) throws Exception {
        for (String[] row : rows) {
            String error = VoucherValidateTest.error(Long.parseLong(row[0]), row[1]);
            // The row's SQL leads the failure message, so a failing row is named by its change.
            // When exact is false, a substring is enough, since the same change can also trigger
            // messages from other rules.
            assertTrue(row[1] + " gave " + error, exact ? error.equals(row[2]) : error.contains(row[2]));
        }
    }

    @Test
    public void billStageStopsAtTheFirstBrokenRule() throws Exception {
        String v1 = "UPDATE t_gl_voucher SET %s WHERE fid = 101";
        // Moving the book's current period to 202602 makes the voucher's period earlier than it.
        String period = "UPDATE t_gl_accountbook SET fcurperiodid = 202602";
        // With the bill number emptied, the prefix falls back to the pk 101. In the combined
        // period and type row, only the period message appears, because this stage stops at the
        // first failure. Inserting voucher 199 under the number V1 makes the number a duplicate.
        check(new String[][]{
            {"101", period, "V1: 凭证期间不能早于账簿的当前期间"},
            {"101", String.format(v1, "fbookeddate = '2026-02-01'"), "V1: 记账日期不在凭证期间内"},
            {"101", String.format(v1, "fbillno = ''"), "101: 凭证缺少必录项：billno"},
            {"101", "UPDATE t_gl_vouchertype SET fenable = '0'", "V1: 凭证类型不存在或已禁用"},
            {"101", period + "; UPDATE t_gl_vouchertype SET fenable = '0'", "V1: 凭证期间不能早于账簿的当前期间"},
            {"101", String.format(v1, "fsourcetype = '4', fbizdate = NULL"), "V1: 分布式事务生成的凭证必须录入业务日期"},
            {"101", "INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fvouchertypeid) VALUES (199, 'V1', 1, 1, 202601, 1)",
                "V1: 凭证号V1已被其他凭证使用"}}, true);
    }

    @Test
    public void entryStageTagsEachBrokenRule() throws Exception {
        String entry = "UPDATE t_gl_voucherentry SET %s WHERE fentryid = %d";
        // Entries 1011 and 1012 are rows 1 and 2, on accounts 1001 and 6001 as the messages show,
        // and fid 61 is account 6001. A missing account is matched from its "；", because other
        // text comes before it.
        check(new String[][]{
            {"101", String.format(entry, "faccountid = 0", 1011), "；第1行分录（科目）：分录没有录入科目"},
            {"101", String.format(entry, "fdescription = ' '", 1012), "V1: 第2行分录（科目6001）：摘要不能为空"},
            {"101", "UPDATE t_bd_account SET fisleaf = '0' WHERE fid = 61", "V1: 第2行分录（科目6001）：科目不是已启用的明细科目"},
            {"101", String.format(entry, "fexpiredate = '2026-01-14'", 1011), "V1: 第1行分录（科目1001）：到期日不能早于业务日期"},
            {"101", String.format(entry, "flocalcredit = 5", 1011), "第1行分录（科目1001）：借方和贷方不能同时有金额"},
            {"101", "UPDATE t_bd_account SET fisqty = '1' WHERE fid = 61", "V1: 第2行分录（科目6001）：科目核算数量，数量不能为空"},
            {"101", String.format(entry, "fmaincfitemid = 81", 1011), "V1: 第1行分录（科目1001）：现金类科目不能指定主表项目"},
            {"101", String.format(entry, "fcomassist1 = 0", 1012), "；第2行分录（科目6001）：公共维度Region未录入值"}}, false);
        // An entry carrying the id of another voucher's stored row (V2's 1021) stops without a message of its own.
        VoucherValidateTest.submit("");
        // With only the base seed applied, V1 is loaded and changed in memory rather than through
        // SQL.
        DynamicObject v1 = BusinessDataServiceHelper.loadSingle(101L, "gl_voucher");
        v1.getDynamicObjectCollection("entries").get(0).set("id", 1021L);
        // The message comes from the operation's validate result, not from printed output.
        String error = OperationServiceHelper.executeOperate("submit", "gl_voucher", new DynamicObject[]{v1}, OperateOption.create())
                .getValidateResult().getMessages().get(0);
        assertTrue(error, error.startsWith("V1: 凭证至少需要一条借方分录和一条贷方分录；") && !error.contains("第1行"));
    }

    @Test
    public void summaryStageRunsEveryRule() throws Exception {
        String entry = "UPDATE t_gl_voucherentry SET %s WHERE fentryid = 1012";
        String reviewed = "UPDATE t_gl_voucher SET fischeck = 'c'";
        String design = String.format(entry, "fmaincfamount = 60");
        // Unlike the bill stage, the combined design and reviewed row reports both rules, joined
        // by "；". For V4, the SQL clears the written-off status and reciprocal state and sets
        // account 12's master id to 540, so the initialization message is the only error.
        check(new String[][]{
            {"101", String.format(entry, "flocaldebit = -100, foridebit = -100, flocalcredit = 0, foricredit = 0"),
                "V1: 凭证至少需要一条借方分录和一条贷方分录"},
            {"101", design, "V1: 指定的主表现金流量60与现金净额100不一致"},
            {"101", String.format(entry, "fsuppcfitemid = 82, fsuppcfamount = 5"), "V1: 指定的附表现金流量5与分录不符"},
            {"101", reviewed, "V1: 凭证已复核"},
            {"101", design + "; " + reviewed, "V1: 指定的主表现金流量60与现金净额100不一致；凭证已复核"},
            {"104", "UPDATE t_gl_acccurrent SET fstatus = '0'; DELETE FROM t_gl_reciprocalstate; UPDATE t_bd_account SET fmasterid = 540 WHERE fid = 12", "V4: 科目1122未结束往来初始化"},
            {"101", "UPDATE t_gl_voucher SET fvouchertypeid = 2; UPDATE t_gl_vouchertypecontrol SET fdc = '-1'",
                "V1: 凭证类型RCV的贷方必须有科目1001下的科目"}}, true);
    }
}
