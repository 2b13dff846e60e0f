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
            assertTrue(row[1] + " gave " + error, exact ? error.equals(row[2]) : error.contains(row[2]));
        }
    }

    @Test
    public void billStageStopsAtTheFirstBrokenRule() throws Exception {
        String v1 = "UPDATE t_gl_voucher SET %s WHERE fid = 101";
        String period = "UPDATE t_gl_accountbook SET fcurperiodid = 202602";
        check(new String[][]{
            {"101", period, "V1: the period is not the book's current period or a later one"},
            {"101", String.format(v1, "fbookeddate = '2026-02-01'"), "V1: the booked date is not in the period"},
            {"101", String.format(v1, "fbillno = ''"), "101: missing billno"},
            {"101", "UPDATE t_gl_vouchertype SET fenable = '0'", "V1: the voucher type does not exist or is disabled"},
            {"101", period + "; UPDATE t_gl_vouchertype SET fenable = '0'", "V1: the period is not the book's current period or a later one"},
            {"101", String.format(v1, "fsourcetype = '4', fbizdate = NULL"), "V1: a voucher of a distributed transaction needs its business date"},
            {"101", "INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fvouchertypeid) VALUES (199, 'V1', 1, 1, 202601, 1)",
                "V1: another voucher has the number V1"}}, true);
    }

    @Test
    public void entryStageTagsEachBrokenRule() throws Exception {
        String entry = "UPDATE t_gl_voucherentry SET %s WHERE fentryid = %d";
        check(new String[][]{
            {"101", String.format(entry, "faccountid = 0", 1011), "; entry 1 (): the entry has no account"},
            {"101", String.format(entry, "fdescription = ' '", 1012), "V1: entry 2 (6001): the description is blank"},
            {"101", "UPDATE t_bd_account SET fisleaf = '0' WHERE fid = 61", "V1: entry 2 (6001): the account is not an enabled leaf account"},
            {"101", String.format(entry, "fexpiredate = '2026-01-14'", 1011), "V1: entry 1 (1001): the expire date is before the business date"},
            {"101", String.format(entry, "flocalcredit = 5", 1011), "entry 1 (1001): amounts on both sides"},
            {"101", "UPDATE t_bd_account SET fisqty = '1' WHERE fid = 61", "V1: entry 2 (6001): the account keeps quantities, the quantity is missing"},
            {"101", String.format(entry, "fmaincfitemid = 81", 1011), "V1: entry 1 (1001): a cash account takes no main cash-flow item"},
            {"101", String.format(entry, "fcomassist1 = 0", 1012), "; entry 2 (6001): no value for Region"}}, false);
        // An entry carrying the id of another voucher's stored row (V2's 1021) stops without a message of its own.
        VoucherValidateTest.submit("");
        DynamicObject v1 = BusinessDataServiceHelper.loadSingle(101L, "gl_voucher");
        v1.getDynamicObjectCollection("entries").get(0).set("id", 1021L);
        String error = OperationServiceHelper.executeOperate("submit", "gl_voucher", new DynamicObject[]{v1}, OperateOption.create())
                .getValidateResult().getMessages().get(0);
        assertTrue(error, error.startsWith("V1: a voucher needs a debit and a credit entry；") && !error.contains("entry 1"));
    }

    @Test
    public void summaryStageRunsEveryRule() throws Exception {
        String entry = "UPDATE t_gl_voucherentry SET %s WHERE fentryid = 1012";
        String reviewed = "UPDATE t_gl_voucher SET fischeck = 'c'";
        String design = String.format(entry, "fmaincfamount = 60");
        check(new String[][]{
            {"101", String.format(entry, "flocaldebit = -100, foridebit = -100, flocalcredit = 0, foricredit = 0"),
                "V1: a voucher needs a debit and a credit entry"},
            {"101", design, "V1: the designated main cash flow 60 differs from the net cash amount 100"},
            {"101", String.format(entry, "fsuppcfitemid = 82, fsuppcfamount = 5"), "V1: the designated supplementary cash flow 5 does not match"},
            {"101", reviewed, "V1: the voucher has been reviewed"},
            {"101", design + "; " + reviewed, "V1: the designated main cash flow 60 differs from the net cash amount 100；the voucher has been reviewed"},
            {"104", "UPDATE t_gl_acccurrent SET fstatus = '0'; DELETE FROM t_gl_reciprocalstate; UPDATE t_bd_account SET fmasterid = 540 WHERE fid = 12", "V4: reciprocal initialization not ended for 1122"},
            {"101", "UPDATE t_gl_voucher SET fvouchertypeid = 2; UPDATE t_gl_vouchertypecontrol SET fdc = '-1'",
                "V1: voucher type RCV needs a credit account under 1001"}}, true);
    }
}
