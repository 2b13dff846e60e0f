/*
 * Runs two ledger repair units through the host runner on reciprocal.sql in three modes: query
 * lists suspect rows, condition repairs every row that matches the filters, and selected repairs
 * only the ids given. run always prepends the seed option, and the direct queries that follow a
 * run read the state it left. A successful repair writes one log row that names a backup table;
 * logAndBackup checks that row and reads the backup. Refusals come back either as a printed
 * message or as a KDBizException, which error turns into its message.
 */
package kd.fi.gl.reciprocal.datarepair.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.exception.KDBizException;
import kd.bos.host.Database;
import kd.bos.host.Host;

/** The two reciprocal ledger checks through the runner on src/test/resources/reciprocal.sql. */
public class ReciprocalRepairTest {
    /**
     * Fully qualified unit names are what the runner's repair command expects.
     */
    private static final String DUP = "kd.fi.gl.reciprocal.datarepair.service.impl.AcccurrentDuplicateUnit";
    private static final String ACC = "kd.fi.gl.reciprocal.datarepair.service.impl.AccountErrorUnit";
    /**
     * Printed when selected mode gets no rows to work on.
     */
    private static final String SELECT = "message: 请选择需要修复的行\n";
    /**
     * fbackuptable must stay the last column, because logAndBackup takes the text after the final
     * " | " as the table name.
     */
    private static final String LOG = "select fchecktype, fstatus, fmessage, fbackuptable from t_gl_recidatarepairlog";

    /**
     * The seed option goes first; calls that pass their own --seed add it after this one.
     */
    private static String run(String... args) throws Exception {
        List<String> all = new ArrayList<>(Arrays.asList("--seed", "src/test/resources/reciprocal.sql"));
        all.addAll(Arrays.asList(args));
        return Host.run(all.toArray(new String[0]));
    }

    /** The ids (first column) of the rows a query printed. */
    private static List<String> ids(String out) {
        String[] lines = out.split("\n");
        // The output must be a header, one line per row and a closing "(n rows)" line; for
        // example, seven lines yield five ids and must end with "(5 rows)".
        assertEquals("(" + (lines.length - 2) + " rows)", lines[lines.length - 1]);
        List<String> ids = new ArrayList<>();
        for (int i = 1; i < lines.length - 1; i++) {
            // The id is the text before the first " | ".
            ids.add(lines[i].split(" \\| ")[0]);
        }
        return ids;
    }

    /** The rows of a query on the database, values joined by " | ". */
    private static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        // Queries the database directly rather than through the runner, so it sees whatever the
        // last run left behind.
        DataSet ds = Database.queryDataSet(sql, null, null, null);
        for (Row row : ds) {
            List<String> values = new ArrayList<>();
            for (int i = 0; i < ds.getRowMeta().getFieldCount(); i++) {
                // Every value goes through Database.format, so the expected strings must match its
                // rendering.
                values.add(Database.format(row.get(i)));
            }
            rows.add(String.join(" | ", values));
        }
        return rows;
    }

    /**
     * fail throws, so the null return is never reached; a run that ends normally fails the test.
     */
    private static String error(String... args) throws Exception {
        try {
            run(args);
        } catch (KDBizException e) {
            return e.getMessage();
        }
        fail("no error");
        return null;
    }

    /** Checks the start of the one log row and gives the rows of the backup table it names. */
    private static List<String> logAndBackup(String logStart, String backupColumns) {
        List<String> log = rows(LOG);
        assertEquals(1, log.size());
        // Adding 3 skips the separator itself, leaving just the table name.
        String table = log.get(0).substring(log.get(0).lastIndexOf(" | ") + 3);
        assertTrue(log.get(0), log.get(0).startsWith(logStart) && table.startsWith("t_gl_acccurrent_bak"));
        // Ordering by fid keeps the expected lists stable.
        return rows("select " + backupColumns + " from " + table + " order by fid");
    }

    @Test
    public void duplicateRowsKeepTheEarliestOfEachEntry() throws Exception {
        // Before any repair, rows 1 to 5 are listed as duplicates.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), ids(run("repair", DUP, "query")));
        // An empty message means the condition repair succeeded.
        assertEquals("message: \n", run("repair", DUP, "condition", "filter:checktype=duplicate"));
        // Of entry rows 1 and 2 only 1 stays, and of 3, 4 and 5 only 3 stays, the lowest id in
        // each; rows 6 to 8 were never duplicates.
        assertEquals(Arrays.asList("1", "3", "6", "7", "8"), rows("select fid from t_gl_acccurrent order by fid"));
        // The backup keeps the three deleted rows with their own status; the log starts with the
        // check type, status 1 and an empty message.
        assertEquals(Arrays.asList("2 | 1", "4 | 0", "5 | 1"), logAndBackup("duplicate | 1 |  | ", "fid, fstatus"));
    }

    @Test
    public void duplicateChecks() throws Exception {
        List<String> firstEntry = ids(run("repair", DUP, "query", "filter:querynumber=1"));
        // Either entry may be numbered first, so both groupings are accepted.
        assertTrue(firstEntry.toString(), firstEntry.equals(Arrays.asList("1", "2")) || firstEntry.equals(Arrays.asList("3", "4", "5")));
        // An empty result still prints the header and "(0 rows)", which ids checks.
        assertEquals(Collections.emptyList(), ids(run("repair", DUP, "query", "filter:org=2", "filter:booktype=2", "filter:accounttable=10")));
        // A missing book type is raised as an exception before the account table is checked.
        assertEquals("请选择账簿类型", error("repair", DUP, "query", "filter:org=1"));
        assertEquals("请选择科目表", error("repair", DUP, "condition", "filter:org=1", "filter:booktype=2"));
        // Selected mode without ids changes nothing, as the unchanged count of 8 confirms.
        assertEquals(SELECT, run("repair", DUP, "selected", "filter:checktype=duplicate"));
        assertEquals(8, rows("select fid from t_gl_acccurrent").size());
        // A row deleted by an earlier repair makes the selection stale.
        assertEquals("message: 选择的数据有误，请刷新后重新选择\n", run("repair", DUP, "selected", "ids:99"));
        // Entry 5013's current rows 6 and 9 are duplicates: 6 stays, and so does the expired row 7.
        run("--seed", "src/test/resources/reciprocal-expired.sql", "repair", DUP, "condition", "filter:checktype=duplicate");
        assertEquals(Arrays.asList("1", "3", "6", "7", "8"), rows("select fid from t_gl_acccurrent order by fid"));
    }

    @Test
    public void wrongAccountBecomesTheEntrysMasterId() throws Exception {
        // Only row 8 is listed for this check.
        assertEquals(Collections.singletonList("8"), ids(run("repair", ACC, "query")));
        assertEquals("message: \n", run("repair", ACC, "selected", "filter:checktype=account", "ids:8"));
        // Row 8 now carries account 11, status 0 and balances of 60.
        assertEquals(Collections.singletonList("11 | 0 | 60 | 60"),
                rows("select faccountid, fstatus, famountbalfor, famountbal from t_gl_acccurrent where fid = 8"));
        // The backup holds row 8 as it was before the repair: account 21, status 1.
        assertEquals(Collections.singletonList("8 | 21 | 1"), logAndBackup("account | 1 |  | ", "fid, faccountid, fstatus"));
    }

    @Test
    public void accountErrorChecks() throws Exception {
        String row8 = "select faccountid, fstatus, famountbal from t_gl_acccurrent where fid = 8";
        assertEquals("请选择账簿类型", error("repair", ACC, "condition", "filter:org=1"));
        assertEquals("请选择科目表", error("repair", ACC, "query", "filter:org=1", "filter:booktype=2"));
        // No ids and no filters: the selection message again.
        assertEquals(SELECT, run("repair", ACC, "selected"));
        // Row 1 is right, so the selection is stale and row 8 is left as it was.
        assertEquals("message: 选择的数据有误，请刷新后重新选择\n", run("repair", ACC, "selected", "ids:8,1"));
        assertEquals(Collections.singletonList("21 | 1 | 0"), rows(row8));
        assertEquals(Collections.emptyList(), rows(LOG));
        // A failure at the last step rolls back the backup's rows and the un-write-off; the log says so.
        try {
            // With this seed the final write breaks constraint C_ACCCURRENT_8, which surfaces as
            // an IllegalStateException rather than as a printed message.
            run("--seed", "src/test/resources/reciprocal-fail.sql", "repair", ACC, "condition", "filter:checktype=account");
            fail("no error");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("C_ACCCURRENT_8"));
        }
        assertEquals(Collections.singletonList("21 | 1 | 0"), rows(row8));
        // A log row is still written, with status 0 and the constraint text, while its backup
        // table is empty because its inserts were rolled back.
        assertEquals(Collections.emptyList(), logAndBackup("account | 0 | Check constraint", "fid"));
    }
}
