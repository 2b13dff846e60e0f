/*
 * Drives the gl_reciprocalendinit form through Host.run on the seed, with book 5, account table 10
 * and needEndInit true for ending or false for undoing. The tests compare the printed lines and
 * then read the tables back with rows. They cover a mixed end where one account's balance
 * mismatches, an end blocked by a lock held in another thread, an undo refused outside the current
 * period, and a click with no row selected.
 */
package kd.fi.gl.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.host.Database;
import kd.bos.host.Host;
import kd.fi.gl.lock.Lock;
import kd.fi.gl.lock.LockKey;

/** The end and undo-end dialog through the runner's form command, on src/test/resources/reciendinit.sql. */
public class ReciprocalInitEndInitPluginTest {
    static List<String> form(String needEndInit, String... actions) throws Exception {
        List<String> line = new ArrayList<>(Arrays.asList("--seed", "src/test/resources/reciendinit.sql", "form",
                "gl_reciprocalendinit", "param:book=5", "param:accounttable=10", "param:needEndInit=" + needEndInit));
        line.addAll(Arrays.asList(actions));
        List<String> out = Arrays.asList(Host.run(line.toArray(new String[0])).split("\n"));
        // The first two output lines are dropped, so index 0 of the returned list is the first
        // printed entry row.
        return out.subList(2, out.size());
    }

    /** The rows of a query, values joined by " | ". */
    public static List<String> rows(String sql) {
        DataSet ds = Database.queryDataSet(sql, null, null, null);
        List<String> rows = new ArrayList<>();
        for (Row row : ds) {
            StringJoiner values = new StringJoiner(" | ");
            // Every column of each row is formatted in query order, so a test's expected string
            // follows the select list.
            for (int i = 0; i < ds.getRowMeta().getFieldCount(); i++) {
                values.add(Database.format(row.get(i)));
            }
            rows.add(values.toString());
        }
        return rows;
    }

    @Test
    public void endingListsTheAccountsToEndAndEndsThoseThatMatchTheirBalance() throws Exception {
        // Both rows are ended at once: payables fail because the opening balance -80 differs from
        // the initialization total -50, yet account 11 is still ended below.
        assertEquals(Arrays.asList("entryentity 0: period=202603 (editable) account=21", "control btnok (click)", "control entryentity",
                "operation error: 2202 Payables：币别1的期初余额-80与往来初始化合计-50不一致。"),
                form("true", "select:entryentity=0,1", "click:btnok"));
        // 11 ended in 202603: a ledger row for its record (801) and for V1's entry; V0 (202602) is before.
        assertEquals(Arrays.asList("11 | 202603", "23 | 202603", "24 | 202602"),
                rows("select faccountid, fendinitperiodid from t_gl_reciprocalstate order by faccountid"));
        // Account 11 gets a ledger row without voucher for its record and one for V1's entry 6011,
        // each with the balance equal to the amount and status 0.
        assertEquals(Arrays.asList("202603 | 100 | 100 | 0 | 0 | 0", "202603 | 30 | 30 | 6011 | 601 | 0"), rows("select fperiodid, famount,"
                + " famountbal, fvchentryid, fvoucherid, fstatus from t_gl_acccurrent where faccountid = 11 order by fvchentryid"));

        assertEquals(Arrays.asList("returned: success", "closed"), form("true", "select:entryentity=0", "click:btnok").subList(4, 6));
    }

    @Test
    public void endingFailsAndWritesNothingWhileAnotherOperationHoldsTheBookLock() throws Exception {
        // held tells the test the other thread has the lock, and release keeps it held until the
        // assertions are done.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Thread other = new Thread(() -> Lock.tryLock(1, 2, LockKey.BalanceCal, () -> {
            held.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the thread's interruption is not lost.
                Thread.currentThread().interrupt();
            }
        }));
        other.start();
        // Waiting here makes the form run only after the lock is taken; otherwise the end could
        // win the race and succeed.
        held.await();
        try {
            List<String> out = form("true", "select:entryentity=0", "click:btnok");
            assertEquals(Arrays.asList("operation error: 该账簿正在进行其他余额计算操作，请稍后再试。"), out.subList(4, out.size()));
            // Nothing was written: the state table keeps its two rows and account 11 has no ledger
            // rows.
            assertEquals(Arrays.asList("23", "24"), rows("select faccountid from t_gl_reciprocalstate order by faccountid"));
            assertEquals(Arrays.asList("0"), rows("select count(*) from t_gl_acccurrent where faccountid = 11"));
        } finally {
            // Released in finally so the other thread ends even when an assertion fails, and join
            // waits for it to finish.
            release.countDown();
            other.join();
        }
    }

    @Test
    public void undoingReopensTheAccountsEndedInTheCurrentPeriod() throws Exception {
        List<String> out = form("false", "select:entryentity=0,1", "click:btnok");
        assertEquals(Arrays.asList("entryentity 0: period=202602 account=24", "control btnok (click)", "control entryentity"), out.subList(0, 3));
        // Account 24 ended in 202602, so undoing it is refused, while account 23, ended in the
        // current period, loses both its state and ledger rows.
        assertTrue(out.get(3), out.get(3).startsWith("operation error: 1221Other receivables") && out.get(3).contains("不是账簿当前期间"));
        assertEquals(Arrays.asList("24"), rows("select faccountid from t_gl_reciprocalstate"));
        assertEquals(Arrays.asList("24"), rows("select faccountid from t_gl_acccurrent"));
    }

    @Test
    public void noSelectedRowShowsANotificationAndChangesNothing() throws Exception {
        List<String> out = form("false", "click:btnok");
        assertEquals(Arrays.asList("entryentity 0: period=202603 account=23", "entryentity 1: period=202602 account=24",
                "control btnok (click)", "control entryentity"), out.subList(0, 4));
        // The single line after the four shown is the error notification, and both state rows
        // remain.
        assertEquals(5, out.size());
        assertTrue(out.get(4).startsWith("error notification: "));
        assertEquals(2, rows("select fid from t_gl_reciprocalstate").size());
    }
}
