/*
 * Checks the subsidiary ledger report end to end through the runner on ledger.sql, and the
 * opposite-account split directly on SubLedgerCollector.VoucherEntity. rows runs gl_rpt_subledger
 * for org 1 and book type 2 with the given filters and returns only the body lines, which the
 * tests compare column by column. In the expected lines the sixth column gives the row kind: 1 is
 * the opening row, 2 is an entry, 3 is a daily sum and appears only with showdailysum, and 4 and 5
 * close each period. The direct tests build a voucher in memory and read the split amounts from
 * getOpAccountList.
 */
package kd.fi.gl.report.subledger;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.host.Host;

/** The subsidiary ledger through the runner on src/test/resources/ledger.sql. */
public class SubLedgerCollectorTest {
    /** The rows the report prints (without the header and count) for book type 2 of org 1 with the filters. */
    private static List<String> rows(String... filters) throws Exception {
        // The seed and the report name come first so the filters can simply be appended.
        List<String> args = new ArrayList<>(Arrays.asList("--seed", "src/test/resources/ledger.sql", "report",
                "gl_rpt_subledger", "filter:org=1", "filter:booktype=2"));
        args.addAll(Arrays.asList(filters));
        List<String> lines = Arrays.asList(Host.run(args.toArray(new String[0])).split("\n"));
        // The body starts after the line beginning "account |" and leaves out the last line, which
        // is the row count.
        return lines.subList(lines.indexOf(lines.stream().filter(l -> l.startsWith("account |")).findFirst().get()) + 1,
                lines.size() - 1);
    }

    private static final String[] PERIODS = {"filter:startperiod=202601", "filter:endperiod=202602"};

    @Test
    public void openingEntriesWithRunningBalanceAndPeriodAndYearRows() throws Exception {
        // Opening 280, then the debits of 100 and 50 give 380 and 430, and 202602's credit of 30
        // gives 400. The kind 4 row of 202602 shows only that period, 0 and 30, while kind 5 shows
        // 150 and 30, the sums since 202601.
        assertEquals(Arrays.asList("11 | 1 | 0 |  | null | 1 | 0 | 0 | 280",
                "11 | 1 | 202601 | 2026-01-10 | 0001 | 2 | 100 | 0 | 380",
                "11 | 1 | 202601 | 2026-01-20 | 0002 | 2 | 50 | 0 | 430",
                "11 | 1 | 202601 | z | null | 4 | 150 | 0 | 430",
                "11 | 1 | 202601 | z | null | 5 | 150 | 0 | 430",
                "11 | 1 | 202602 | 2026-02-05 | 0003 | 2 | 0 | 30 | 400",
                "11 | 1 | 202602 | z | null | 4 | 0 | 30 | 400",
                "11 | 1 | 202602 | z | null | 5 | 150 | 30 | 400"), rows("filter:account=11", PERIODS[0], PERIODS[1]));
    }

    @Test
    public void byDateEarlierEntriesFoldIntoTheOpeningAndLaterOnesStayOutWithDailySums() throws Exception {
        // Searching by date from 2026-01-15, the 100 of 01-10 folds into the opening (280 + 100 =
        // 380). The 50 of 01-20 reaches 430 and gets a daily-sum row. The 02-05 credit falls after
        // 02-03, so 202602 shows no movement and stays at 430.
        assertEquals(Arrays.asList("11 | 1 | 0 |  | null | 1 | 0 | 0 | 380",
                "11 | 1 | 202601 | 2026-01-20 | 0002 | 2 | 50 | 0 | 430",
                "11 | 1 | 202601 | 2026-01-20 | 0002 | 3 | 50 | 0 | 430",
                "11 | 1 | 202601 | z | null | 4 | 50 | 0 | 430",
                "11 | 1 | 202601 | z | null | 5 | 50 | 0 | 430",
                "11 | 1 | 202602 | z | null | 4 | 0 | 0 | 430",
                "11 | 1 | 202602 | z | null | 5 | 50 | 0 | 430"), rows("filter:account=11", "filter:searchtype=2",
                "filter:startdate=2026-01-15", "filter:enddate=2026-02-03", "filter:showdailysum=true"));
    }

    @Test
    public void oppositeAccountsSplitAnEntryOverTheOtherSideOfItsVoucher() throws Exception {
        // Debit 100 on account 11 against credits of 30 on 21 and 70 on 31; each add starts with
        // the seq and account and ends with the signed local amount.
        SubLedgerCollector.VoucherEntity voucher = new SubLedgerCollector.VoucherEntity(1);
        voucher.add(1, 11, 101, "1", new BigDecimal("100"));
        voucher.add(2, 21, 0, "-1", new BigDecimal("-30"));
        voucher.add(3, 31, 0, "-1", new BigDecimal("-70"));
        // From the debit entry, both credit entries come back in seq order; entry 3's share of 70
        // shows on the debit side, the side of the entry asked about.
        List<SubLedgerCollector.VoucherEntry> op = voucher.getOpAccountList(new SubLedgerCollector.VoucherEntry(1, 11));
        assertEquals(Arrays.asList(2, 3, 0, 70), Arrays.asList(op.get(0).getSeq(), op.get(1).getSeq(),
                op.get(1).getOpCreditLocal().intValue(), op.get(1).getOpDebitLocal().intValue()));
        // From credit entry 3, only debit entry 1 is opposite, and it takes the full 70 on the
        // credit side.
        op = voucher.getOpAccountList(new SubLedgerCollector.VoucherEntry(3, 31));
        assertEquals(Arrays.asList(1, 70), Arrays.asList(op.get(0).getSeq(), op.get(0).getOpCreditLocal().intValue()));
        // V1 debits 1122 100 against 6001 (60) and 2221 (40); report currency 2 is half the local amount.
        List<String> rows = rows("filter:account=11", PERIODS[0], PERIODS[1], "filter:showopaccount=true",
                "filter:showrpt=true", "filter:currencyrpt=2");
        // Entry 0001's 100 splits into 60 against 21 and 40 against 31, each with its own running
        // balance: 280 + 60 = 340, then 380. The report-currency columns are half of those: 30 and
        // 20, with balances of 170 and 190.
        assertEquals(Arrays.asList("11 | 1 | 202601 | 2026-01-10 | 0001 | 2 | 21 | 60 | 0 | 340 | 30 | 0 | 170",
                "11 | 1 | 202601 | 2026-01-10 | 0001 | 2 | 31 | 40 | 0 | 380 | 20 | 0 | 190"), rows.subList(1, 3));
        // The 202602 credit of 30 runs against account 41 and leaves 400 in local currency and 200
        // in report currency.
        assertEquals("11 | 1 | 202602 | 2026-02-05 | 0003 | 2 | 41 | 0 | 30 | 400 | 0 | 15 | 200", rows.get(6));
    }

    @Test
    public void anEntryStartingInsideAnOppositeRangeTakesOnlyTheOverlap() throws Exception {
        // Debits 60 and 40 against credits 70 and 30: the 40 (range 60..100) is 10 of the 70 and all of the 30.
        SubLedgerCollector.VoucherEntity voucher = new SubLedgerCollector.VoucherEntity(1);
        voucher.add(1, 11, 0, "1", new BigDecimal("60"));
        voucher.add(2, 11, 0, "1", new BigDecimal("40"));
        voucher.add(3, 21, 0, "-1", new BigDecimal("-70"));
        voucher.add(4, 31, 0, "-1", new BigDecimal("-30"));
        // Entry 2 covers the running debit range 60 to 100, while credit 3 covers 0 to 70 and
        // credit 4 covers 70 to 100, so the overlaps are 10 and 30.
        List<SubLedgerCollector.VoucherEntry> op = voucher.getOpAccountList(new SubLedgerCollector.VoucherEntry(2, 11));
        assertEquals(Arrays.asList(3, 10, 4, 30), Arrays.asList(op.get(0).getSeq(), op.get(0).getOpDebitLocal().intValue(),
                op.get(1).getSeq(), op.get(1).getOpDebitLocal().intValue()));
    }

    @Test
    public void noZeroOptionsDropIdleAccountsOrIdlePeriods() throws Exception {
        // 6001 (21) moves in 202601 only; 1001 (51) not at all.
        List<String> all = rows("filter:account=21,51", PERIODS[0], PERIODS[1]);
        // Twelve lines for two accounts over two periods.
        assertEquals(12, all.size());
        // nozeroamount keeps only the first seven lines, the block of account 21, which moves in
        // 202601.
        assertEquals(all.subList(0, 7), rows("filter:account=21,51", PERIODS[0], PERIODS[1], "filter:nozeroamount=true"));
        List<String> noZeroSums = new ArrayList<>(all.subList(0, 5));
        noZeroSums.add(all.get(7));
        assertEquals(noZeroSums, rows("filter:account=21,51", PERIODS[0], PERIODS[1], "filter:nozerosumamount=true"));
    }
}
