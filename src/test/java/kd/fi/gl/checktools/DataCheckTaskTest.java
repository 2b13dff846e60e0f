package kd.fi.gl.checktools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.host.Host;

/** The three data-check tasks through the runner on src/test/resources/datacheck.sql, where each fails. */
public class DataCheckTaskTest {
    private static final String BAL = "BalanceCheckTask";
    private static final String CASH = "CheckCashAcctHasMainCFTask";
    private static final String CF = "CheckVchCashFlowAssistTask";

    /** Runs "task" on the seed, then on the SQL statements given, with the options (those starting "--"). */
    private static String run(String task, String... sqlOrOptions) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("--seed", "src/test/resources/datacheck.sql"));
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < sqlOrOptions.length; i++) {
            if (sqlOrOptions[i].startsWith("--")) {
                args.addAll(Arrays.asList(sqlOrOptions[i], sqlOrOptions[++i]));
            } else {
                sql.append(sqlOrOptions[i]).append(";\n");
            }
        }
        if (sql.length() > 0) {
            File file = File.createTempFile("datacheck", ".sql");
            file.deleteOnExit();
            Files.write(file.toPath(), sql.toString().getBytes(StandardCharsets.UTF_8));
            args.addAll(Arrays.asList("--seed", file.getPath()));
        }
        args.addAll(Arrays.asList("task", "kd.fi.gl.checktools." + task));
        return Host.run(args.toArray(new String[0]));
    }

    /** The messages of the saved results; the task returns true exactly when it saved none. */
    private static List<String> messages(String out, String key, String className) {
        String[] lines = out.split("\n");
        List<String> messages = new ArrayList<>();
        for (int i = 2; i < lines.length - 1; i++) {
            String[] cols = lines[i].split(" \\| ");
            assertEquals(Arrays.asList(key, "gl", "false", className), Arrays.asList(cols[0], cols[1], cols[2], cols[4]));
            messages.add(cols[3]);
        }
        assertEquals("(" + messages.size() + " rows)", lines[lines.length - 1]);
        assertEquals("execute: " + messages.isEmpty(), lines[0]);
        return messages;
    }

    private static List<String> balance(String... sqlOrOptions) throws Exception {
        return messages(run(BAL, sqlOrOptions), "balancecheck", "kd.fi.gl.checktools.BalanceCheckTask");
    }

    private static List<String> cashAccount(String... sqlOrOptions) throws Exception {
        return messages(run(CASH, sqlOrOptions), "cashacchascf", "kd.fi.gl.checktools.BalanceCheckTask");
    }

    private static List<String> cashFlowAssist(String... sql) throws Exception {
        return messages(run(CF, sql), "cashflowAssistCheck", "kd.fi.gl.task.CheckVchCashFlowAssistTask");
    }

    @Test
    public void balanceCheckReportsTheOpeningAndTheCashFlowFaults() throws Exception {
        List<String> both = balance();
        assertEquals(2, both.size());
        assertNotEquals(both.get(0), both.get(1));
    }

    @Test
    public void balanceCheckComparesOpeningsWithClosingsAndCashFlowsWithVouchers() throws Exception {
        List<String> both = balance();
        String rightOpening = "UPDATE t_gl_balance SET fbeginlocal = 100 WHERE fid = 2";
        // The profit item's balance is right when it holds V1's credit less debit on P&L accounts.
        String rightProfit = "UPDATE t_gl_cashflow SET famount = 50 WHERE fid = 92";
        assertEquals(both.subList(1, 2), balance(rightOpening));
        assertEquals(both.subList(0, 1), balance(rightProfit));
        assertEquals(Arrays.asList(), balance(rightOpening, rightProfit));
        // An extra voucher of 202602 on item 81 makes its balance of 50 wrong; a saved one (A) does not count.
        String v4 = "INSERT INTO t_gl_voucher (fid, forgid, fbooktypeid, fperiodid, fbillstatus, fsourcetype) VALUES (104, 1, 2, 202602, '%s', '0')";
        String v4Entry = "INSERT INTO t_gl_voucherentry (fentryid, fid, faccountid, fmaincfitemid, fmaincfamount) VALUES (1041, 104, 11, 81, 7)";
        assertEquals(both.subList(1, 2), balance(rightOpening, rightProfit, String.format(v4, "B"), v4Entry));
        assertEquals(Arrays.asList(), balance(rightOpening, rightProfit, String.format(v4, "A"), v4Entry));
        // Only base-currency balances are compared, with the main and supplementary amounts of an item summed.
        assertEquals(Arrays.asList(), balance(rightOpening, rightProfit,
                "INSERT INTO t_gl_cashflow (fid, forgid, fbooktypeid, fperiodid, fcfitemid, fcurrencyid, famount) VALUES (93, 1, 2, 202602, 81, 8, 7)",
                "UPDATE t_gl_voucherentry SET fsuppcfitemid = 81, fsuppcfamount = 20 WHERE fentryid = 1011",
                "UPDATE t_gl_cashflow SET famount = 70 WHERE fid = 91"));
        // A check whose query fails does not pass.
        assertEquals(both.subList(0, 1), balance(rightProfit, "DROP TABLE t_gl_balance"));
        assertEquals(both.subList(1, 2), balance(rightOpening, "DROP TABLE t_gl_cashflow"));
        // The tenants the code names are skipped.
        assertEquals(Arrays.asList(), balance("--tenant", "pretest"));
    }

    @Test
    public void cashAccountCheckFindsTheVoucherInTheBooksPeriods() throws Exception {
        assertEquals(1, cashAccount().size());
    }

    @Test
    public void cashAccountCheckPassesOutsideTheBooksPeriodsAndForTheSkippedTenants() throws Exception {
        assertEquals(Arrays.asList(), cashAccount("UPDATE t_gl_voucher SET fperiodid = 202603 WHERE fid = 102"));
        assertEquals(Arrays.asList(), cashAccount("--tenant", "agilepre"));
    }

    @Test
    public void cashFlowAssistCheckStopsAtTheFirstFault() throws Exception {
        assertEquals(1, cashFlowAssist().size());
    }

    @Test
    public void cashFlowAssistChecksRunInOrder() throws Exception {
        String noAssist = cashFlowAssist().get(0);
        String fix1 = "UPDATE t_gl_voucherentry SET fmaincfassgrpid = 0 WHERE fentryid = 1031";
        String fix2 = "INSERT INTO t_gl_assist_bd (fpkid, fid, fflexfield) VALUES (4, 201, 'f2')";
        String fix3 = "DELETE FROM t_gl_presetcfentry";
        // Entry 1032 lacks f2: found when the next entry's rows start.
        String missing = cashFlowAssist(fix1).get(0);
        // The last entry lacking f2 is found after the rows end.
        assertEquals(Arrays.asList(missing), cashFlowAssist(fix1, fix2, "DELETE FROM t_gl_assist_bd WHERE fpkid = 3"));
        // An entry without assist group on item 83 lacks both required dimensions.
        assertEquals(Arrays.asList(missing), cashFlowAssist(fix1, fix2, "UPDATE t_gl_voucherentry SET fmaincfassgrpid = 0 WHERE fentryid = 1033"));
        String noAccount = cashFlowAssist(fix1, fix2).get(0);
        assertEquals(3, new java.util.HashSet<>(Arrays.asList(noAssist, missing, noAccount)).size());
        assertEquals(Arrays.asList(), cashFlowAssist(fix1, fix2, fix3));
    }
}
