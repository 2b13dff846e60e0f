package kd.fi.gl.formplugin.voucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.host.Host;

/** The voucher lists through the runner, on src/test/resources/vouchernum.sql. */
public class VoucherListTest {
    public static final String SEED = "src/test/resources/vouchernum.sql";
    public static final String ADJUST = "seed:src/test/resources/vouchernum-adjust.sql";

    public static List<String> run(String... args) throws Exception {
        List<String> line = new ArrayList<>(Arrays.asList("--seed", SEED));
        line.addAll(Arrays.asList(args));
        return Arrays.asList(Host.run(line.toArray(new String[0])).split("\n"));
    }

    @Test
    public void voucherListShowsEntryRowsOfTheAssistValuesItsOrgsMayUse() throws Exception {
        List<String> out = run("list", "gl_voucher", "filter:org.id=1", "filter:booktype.id=1");
        // Region B (32) is org 2's: entries 5012 and 5041 are left out.
        assertEquals(Arrays.asList("id | billno | org.number | booktype.number | comassist1 | debitlocal",
                "501 | 0001 | O1 | B1 | 31 | 100", "502 | 0002 | O1 | B1 | 31 | 50", "count: 2, bills: 2"), out.subList(7, 11));
    }

    @Test
    public void breakpointListShowsTheAdjustmentsMadeSinceItOpened() throws Exception {
        List<String> out = run("list", "gl_vchbreakpointlist", "filter:org.id=1", ADJUST, "refresh");
        assertTrue(out.contains("504 | 0004 | O1 | null | null | null"));
        String adjusted = out.get(out.size() - 2);
        assertTrue(adjusted, adjusted.startsWith("504 | 0003 | O1 | 0004 | ") && adjusted.endsWith(" | Bob"));
        // An adjustment from before the list opened is not shown.
        assertTrue(run("--seed", ADJUST.substring(5), "list", "gl_vchbreakpointlist", "filter:org.id=1", "refresh")
                .contains("504 | 0003 | O1 | null | null | null"));
    }

    @Test
    public void listCountsEntryRowsAndVouchersWithoutAnOrgFilter() throws Exception {
        // No orgs in use: nothing limits the assists; the list's own count of entry rows and of vouchers.
        assertTrue(run("list", "gl_voucher", "filter:booktype.id=1").contains("count: 4, bills: 3"));
    }
}
