package kd.fi.gl.report.auxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.host.Host;

/** The auxiliary ledger through the runner on src/test/resources/ledger.sql. */
public class AuxSubLedgerQueryRptTest {
    /**
     * The rows the report prints (without the header and count) for account 1122 over 202601 and 202602, with the
     * options ("--" and a value) and filters given.
     */
    private static List<String> rows(String... args) throws Exception {
        List<String> all = new ArrayList<>(Arrays.asList("--seed", "src/test/resources/ledger.sql", "report", "t_rpt_aux_subledger",
                "filter:org=1", "filter:booktype=2", "filter:startperiod=202601", "filter:endperiod=202602", "filter:account=11",
                "filter:flex.customer="));
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--")) {
                all.addAll(0, Arrays.asList(args[i], args[++i]));
            } else {
                all.add(args[i]);
            }
        }
        List<String> lines = new ArrayList<>(Arrays.asList(Host.run(all.toArray(new String[0])).split("\n")));
        return lines.subList(lines.indexOf(lines.stream().filter(l -> l.startsWith("org |")).findFirst().get()) + 1, lines.size() - 1);
    }

    @Test
    public void oneBlockPerCustomerWithRunningBalancesAndPeriodAndYearRowsInCustomerNumberOrder() throws Exception {
        List<String> rows = rows();
        assertEquals(18, rows.size());
        assertEquals(Arrays.asList("1 | 501 | 1122 | 1 | 202601 | null | null | 1 | 0 | 0 | 1 | 200 | 0 | 0 | 200",
                "1 | 501 | 1122 | 1 | 202601 | 2026-01-10 | GJ 0001 | 2 | 100 | 0 | 1 | 300 | 100 | 0 | 300",
                "1 | 501 | 1122 | 1 | 202601 | null | null | 4 | 100 | 0 | 1 | 300 | 100 | 0 | 300",
                "1 | 501 | 1122 | 1 | 202601 | null | null | 5 | 100 | 0 | 1 | 300 | 100 | 0 | 300",
                "1 | 501 | 1122 | 1 | 202602 | 2026-02-05 | GJ 0003 | 2 | 0 | 30 | 1 | 270 | 0 | 30 | 270",
                "1 | 501 | 1122 | 1 | 202602 | null | null | 4 | 0 | 30 | 1 | 270 | 0 | 30 | 270",
                "1 | 501 | 1122 | 1 | 202602 | null | null | 5 | 100 | 30 | 1 | 270 | 100 | 30 | 270"), rows.subList(6, 13));
        assertTrue(rows.get(0).startsWith("1 | 502 |"));   // customer 502 has number C01
        assertEquals("1 | 503 | 1122 | 1 | 202602 | null | null | 5 | 0 | 0 | 1 | 80 | 0 | 0 | 80", rows.get(17));
    }

    @Test
    public void batchesZeroAmountsAndEmptyAssistValues() throws Exception {
        // Over the voucher limit: groups in batches (501 fills the limit of 2, so 502 shows nothing).
        List<String> batched = rows("--prop", "fi.gl.report.newauxsubledger.voucherlimit=2");
        assertEquals(rows().subList(6, 13), batched);
        // No zero amount: customer 503, without entries in the range, is left out.
        List<String> noZero = rows("filter:nozeroamount=true");
        assertEquals(rows().subList(0, 13), noZero);
        // Two dimensions in batches: group (0, 702) has no customer and (501, null) no project; the empty values
        // query every value and keep only the empty ones, so (501, 701) stays out of the second batch.
        List<String> empty = rows("--seed", "src/test/resources/ledger-project.sql", "filter:flex.project=",
                "--prop", "fi.gl.report.newauxsubledger.voucherlimit=2");
        assertEquals(12, empty.size());
        assertEquals("1 | 0 | 702 | 1122 | 1 | 202602 | 2026-02-06 | GJ 0004 | 2 | 20 | 0 | 1 | 20 | 0 | 0 | 0", empty.get(3));
        assertTrue(empty.get(11).startsWith("1 | 501 | null | 1122 | 1 | 202602 | null | null | 5 | 100 | 0 | 1 | 300"));
    }
}
