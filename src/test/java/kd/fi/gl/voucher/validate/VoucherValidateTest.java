/*
 * Runs the voucher submit operation through the host runner and reads back what it printed or
 * stored. Each call passes voucher.sql and then the case's own SQL as seeds, so the case SQL
 * changes the base rows it relies on. The error helper cuts the one message out of the output. The
 * tests cover a balanced voucher, balance checks per assist bucket, required assist values,
 * written-off rows, and the cash flow statuses set during submit.
 */
package kd.fi.gl.voucher.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** Voucher validation through the submit operation on src/test/resources/voucher.sql. */
public class VoucherValidateTest {
    /** Runs "op gl_voucher submit" on the seed and then the SQL given; gives what it printed. */
    static String submit(String sql, Object... pks) throws Exception {
        // The runner takes seeds as file paths, so the SQL goes to a temp file. deleteOnExit
        // removes it when the JVM ends, not after this call.
        File file = File.createTempFile("voucher", ".sql");
        file.deleteOnExit();
        // UTF-8 is written explicitly so the bytes do not depend on the platform default charset.
        Files.write(file.toPath(), sql.getBytes(StandardCharsets.UTF_8));
        // voucher.sql comes first so the case SQL can update or insert against its rows. An empty
        // SQL string gives an empty second seed.
        List<String> args = new ArrayList<>(Arrays.asList("--seed", "src/test/resources/voucher.sql", "--seed", file.getPath(),
                "op", "gl_voucher", "submit"));
        // Each pk is passed through toString, so 101 and 101L give the same argument. With no pks,
        // as in the cash flow test, the call serves only to apply the seeds.
        Arrays.stream(pks).forEach(pk -> args.add(pk.toString()));
        return Host.run(args.toArray(new String[0]));
    }

    /** The error of one voucher, or "" when it passes. */
    static String error(long pk, String sql) throws Exception {
        String out = submit(sql, pk);
        // Failure must be reported exactly when an error line is printed, so a failure without a
        // message, or an error printed on success, fails the test here.
        assertEquals(out.contains("error: "), out.startsWith("success: false"));
        // The message is everything after the first "error: " (7 characters), trimmed. For
        // example, "success: false\nerror: V3: x\n" gives "V3: x". Anything printed after it stays
        // in the result.
        return out.contains("error: ") ? out.substring(out.indexOf("error: ") + 7).trim() : "";
    }

    @Test
    public void submitAcceptsABalancedVoucherAndSavesItsSummary() throws Exception {
        assertEquals("success: true\ndone: [101]\n", submit("", 101));
        // The voucher is read back from the store, so this checks what submit saved.
        // stripTrailingZeros prints a scaled amount such as 100.00 as 100.
        DynamicObject v = QueryServiceHelper.queryOne("gl_voucher", "billstatus, mainstatus, suppstatus, vdescription, debitlocamount, creditlocamount",
                new QFilter("id", "=", 101L).toArray());
        assertEquals("B 3 0 Cash sale 100 100", String.join(" ", v.getString("billstatus"), v.getString("mainstatus"), v.getString("suppstatus"),
                v.getString("vdescription"), v.getBigDecimal("debitlocamount").stripTrailingZeros().toPlainString(),
                v.getBigDecimal("creditlocamount").stripTrailingZeros().toPlainString()));
    }

    @Test
    public void totalsMustAgreePerBalancedAssistBucket() throws Exception {
        // The original-currency message is the same text with 本位币 replaced by 原币, for the same
        // Region=North bucket and the same 100 difference.
        String loc = "Region=North本位币借贷不相等，借方金额100.0000000000，贷方金额0.0000000000，差异金额100.0000000000";
        String ori = loc.replace("本位币", "原币");
        // By default both currencies are checked, and their messages are joined by a full-width
        // semicolon.
        assertEquals("V2: " + loc + "；" + ori, error(102, ""));
        // Setting foriamount to '0' in the validate config leaves only the local-currency message.
        assertEquals("V2: " + loc, error(102, "UPDATE t_gl_validateconfig SET foriamount = '0'"));
        // With an off-balance-sheet account the totals are checked only where the org says so.
        String bw = "UPDATE t_bd_account SET fbw = '1' WHERE fid = 61";
        // With account 61 marked fbw = '1' and the org setting off, the voucher passes. Turning
        // foffsheetaccount on brings both messages back.
        assertEquals("", error(102, bw));
        assertEquals("V2: " + loc + "；" + ori, error(102, bw + "; UPDATE t_gl_validateconfig SET foffsheetaccount = '1'"));
        // Giving every entry the same common assist 31 puts them in one bucket, where debit and
        // credit agree.
        assertEquals("", error(102, "UPDATE t_gl_voucherentry SET fcomassist1 = 31"));
    }

    @Test
    public void requiredAssistsMustBeFilledWithAvailableValues() throws Exception {
        // With no assist group, Customer is reported missing. Group 202 carries value 59, which is
        // reported unavailable, and group 201 passes.
        assertEquals("V3: 第1行分录（科目1122）：核算维度Customer必须录入", error(103, ""));
        String customer = "UPDATE t_gl_voucherentry SET fassgrpid = %d WHERE fentryid = 1031";
        assertEquals("V3: 第1行分录（科目1122）：核算维度Customer的值59不可用", error(103, String.format(customer, 202)));
        assertEquals("", error(103, String.format(customer, 201)));
        // A profit and loss transfer (source type 1) leaves the customer of an account of type 41 unchecked.
        assertEquals("", error(103, "UPDATE t_gl_voucher SET fsourcetype = '1'"));
    }

    @Test
    public void aWrittenOffRowMustNotChange() throws Exception {
        // The stopped entry is not summed, so the totals differ as well.
        assertTrue(error(104, "").endsWith("；第1行分录（科目1122）：往来科目已核销，不能改动该行数据"));
        // Either change alone clears the whole error, the imbalance included: once the row is no
        // longer written off in this period, it is summed again.
        assertEquals("", error(104, "UPDATE t_gl_acccurrent SET fstatus = '0'"));
        assertEquals("", error(104, "UPDATE t_gl_voucherentry SET fperiodid = 202602"));
    }

    @Test
    public void setSummaryDerivesTheCashFlowStatuses() throws Exception {
        // Source type; entries "account:debit:credit[:main item:amount[:supplementary item:amount]]"; main/supplementary status.
        String[][] table = {
            {"1", "11:100:0 61:0:100:81:100", "0/0"},
            {"0", "11:100:0 61:0:100:81:100", "3/0"},
            {"0", "11:100:0 61:0:100", "1/0"},
            {"0", "11:100:0 22:0:100:81:60", "2/1"},
            {"0", "11:100:0 22:0:100:0:0:82:5", "1/0"},
            {"0", "11:100:0 11:0:100", "0/0"},
            {"0", "22:100:0 61:0:100:0:0:82:-100", "0/3"},
            {"0", "22:100:0 61:0:100:0:0:82:-40", "0/2"},
            {"0", "61:100:0 61:0:100", "0/0"},
            {"0", "22:100:0 12:0:100", "0/a"},
            {"0", "22:100:0 12:0:100:0:0:82:5", "0/b"},
            {"0", "22:100:0:0:0:82:5 12:0:100:0:0:82:-5", "0/c"}};
        // Each table row becomes voucher 900+i, numbered S<i>, in org 1, book type 1 and period
        // 202601, with the row's source type.
        StringBuilder sql = new StringBuilder();
        Object[] ids = new Object[table.length];
        for (int i = 0; i < table.length; i++) {
            ids[i] = 900L + i;
            sql.append(String.format("INSERT INTO t_gl_voucher (fid, fbillno, forgid, fbooktypeid, fperiodid, fbookeddate, fbizdate, fsourcetype,"
                    + " fvouchertypeid) VALUES (%d, 'S%d', 1, 1, 202601, '2026-01-15', '2026-01-15', '%s', 1);\n", 900 + i, i, table[i][0]));
            String[] entries = table[i][1].split(" ");
            for (int j = 0; j < entries.length; j++) {
                // The padding fills the optional fields with 0. For example, "11:100:0" becomes
                // 11, 100, 0, 0, 0, 0, 0, and a five-part entry still yields at least seven parts,
                // so e[0] to e[6] always exist.
                String[] e = (entries[j] + ":0:0:0:0").split(":");
                // Entry ids are 9000+10i+j (row 11, entry 1 gives 9111), unique while a voucher
                // has at most ten entries. Amounts go to both local and original columns, and e[3]
                // to e[6] become the main item, main amount, supplementary item and supplementary
                // amount.
                sql.append(String.format("INSERT INTO t_gl_voucherentry (fentryid, fid, fseq, faccountid, fcurrencyid, fdescription, flocaldebit,"
                        + " foridebit, flocalcredit, foricredit, fcomassist1, fmaincfitemid, fmaincfamount, fsuppcfitemid, fsuppcfamount)"
                        + " VALUES (%d, %d, %d, %s, 7, 'x', %s, %s, %s, %s, 31, %s, %s, %s, %s);\n",
                        9000 + i * 10 + j, 900 + i, j + 1, e[0], e[1], e[1], e[2], e[2], e[3], e[4], e[5], e[6]));
            }
        }
        // The inserts are applied through the seed. The loaded vouchers are then submitted in
        // process.
        submit(sql.toString());
        DynamicObject[] vouchers = BusinessDataServiceHelper.load(ids, EntityMetadataCache.getDataEntityType("gl_voucher"));
        OperationServiceHelper.executeOperate("submit", "gl_voucher", vouchers, OperateOption.create());
        for (int i = 0; i < table.length; i++) {
            // Statuses are read from the same objects passed to the operation. The entry spec is
            // the failure message, so a mismatch names its row.
            assertEquals(table[i][1], table[i][2], vouchers[i].getString("mainstatus") + "/" + vouchers[i].getString("suppstatus"));
        }
    }
}
