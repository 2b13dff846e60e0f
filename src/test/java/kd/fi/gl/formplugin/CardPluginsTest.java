package kd.fi.gl.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.host.Host;

/** The home cards through the runner's form command, on src/test/resources/cards.sql. */
public class CardPluginsTest {
    private static List<String> form(String user, String org, String... args) throws Exception {
        List<String> line = new ArrayList<>(Arrays.asList("--seed", "src/test/resources/cards.sql", "--user", user,
                "--org", org, "form"));
        line.addAll(Arrays.asList(args));
        return Arrays.asList(Host.run(line.toArray(new String[0])).split("\n"));
    }

    @Test
    public void automationCardCountsRatesAndOpensTheVouchersOfACount() throws Exception {
        List<String> out = form("7", "1", "gl_cardpercentage", "click:mechanismvouchercnt");
        // 2 manual and 4 other vouchers in 202603; 4/6 and (user 7's 2 others)/6, rounded to 0.67 and 0.33.
        assertTrue(out.containsAll(Arrays.asList("model personalautomationrate: 7", "label manualvouchercnt: 2 (click)",
                "label mechanismvouchercnt: 4 (click)", "progressbar companyautomationratepro: 67",
                "progressbar personalautomationratepro: 33", "show bos_list of gl_voucher MainNewTabPage _submaintab_",
                "  bookeddate: [2026-03-01, 2026-03-31]", "  booktype: 1", "  org: 1", "  source: GLIndexMulOrgPlugin")));
        assertTrue(out.get(out.size() - 3).contains("{\"property\":\"sourcetype\",\"cp\":\"!=\",\"value\":\"0\""));
    }

    @Test
    public void statusCardCountsUnpostedVouchersAndOpensThoseOfAStatus() throws Exception {
        List<String> out = form("8", "1", "gl_cardvoucher", "click:audcnt");
        // Temporary 601; submitted 602, 603; awaiting review 603, 604; awaiting posting 605 (606 is posted).
        assertEquals(Arrays.asList("label audcnt: 2 (click)", "label postcnt: 1 (click)", "label subcnt: 2 (click)",
                "label tempcnt: 1 (click)", "show bos_list of gl_voucher MainNewTabPage _submaintab_",
                "  addCheckColumn: [b]"), out.subList(0, 6));
        assertTrue(out.contains("  status: [B, C]"));
    }

    @Test
    public void noBookNoVoucherOrNoPermissionShowsNothing() throws Exception {
        // Org 3 has no book: nothing is counted, and clicks open nothing.
        assertEquals(Arrays.asList("model personalautomationrate: 7", "progressbar companyautomationratepro: null",
                "label manualvouchercnt: null (click)", "label mechanismvouchercnt: null (click)",
                "progressbar personalautomationratepro: null"), form("7", "3", "gl_cardpercentage", "click:manualvouchercnt"));
        assertEquals(Arrays.asList("label audcnt: null", "label postcnt: null", "label subcnt: null", "label tempcnt: null"),
                form("8", "3", "gl_cardvoucher"));
        // Org 2's book has no voucher: counts of 0 and no rates.
        assertTrue(form("7", "2", "gl_cardpercentage").containsAll(Arrays.asList("label manualvouchercnt: 0 (click)",
                "progressbar companyautomationratepro: null")));
        // User 7 may not audit or check: those counts stay unshown, and a click on them reaches nothing.
        assertEquals(Arrays.asList("label audcnt: null", "label postcnt: 1 (click)", "label subcnt: null",
                "label tempcnt: 1 (click)"), form("7", "1", "gl_cardvoucher", "click:subcnt"));
    }
}
