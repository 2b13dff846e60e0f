package kd.fi.gl.util;

import static kd.fi.gl.formplugin.voucher.VoucherListTest.ADJUST;
import static kd.fi.gl.formplugin.voucher.VoucherListTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** The voucher number break check from both voucher lists, on src/test/resources/vouchernum.sql. */
public class VoucherNumCheckUtilTest {
    private static final String CHECK = "click:checkbreakpoint";

    /** What the voucher list shows after the check, with the filters and actions given. */
    private static List<String> check(String... args) throws Exception {
        List<String> line = new ArrayList<>(Arrays.asList("list", "gl_voucher"));
        line.addAll(Arrays.asList(args));
        line.add(CHECK);
        List<String> out = run(line.toArray(new String[0]));
        return out.subList(out.lastIndexOf("> " + CHECK) + 1, out.size());
    }

    private static List<String> checkOnBreakPointList(String org, String... actions) throws Exception {
        List<String> line = new ArrayList<>(Arrays.asList("list", "gl_vchbreakpointlist", "param:booktype=1",
                "param:period=202603", "filter:org.id=" + org, CHECK));
        line.addAll(Arrays.asList(actions));
        return run(line.toArray(new String[0]));
    }

    @Test
    public void voucherListChecksTheChoiceAndOpensTheBreakPointList() throws Exception {
        // The only book type is the main one; the period is org 1's current one.
        assertEquals(Arrays.asList("show gl_vchbreakpointlist of gl_voucher MainNewTabPage null", "  booktype: 1",
                "  period: 202603"), check("filter:org.id=1"));
    }

    @Test
    public void breakPointListReportsTheGapsOrNone() throws Exception {
        List<String> out = checkOnBreakPointList("1", ADJUST, CHECK);
        // GJ serial 3 is missing in 2026-03; once 0004 is renumbered 0003 nothing is, and the list returns 1.
        String gap = out.get(out.indexOf("> " + CHECK) + 1);
        assertTrue(gap, gap.startsWith("confirm OK: ") && gap.endsWith("[Org One 2026-03 GJ：断号3]"));
        assertTrue(out.get(out.size() - 2).startsWith("confirm Toast Default submit: "));
        assertEquals("return: 1", out.get(out.size() - 1));
    }

    @Test
    public void parameterAndCodeRuleBranches() throws Exception {
        // Each stops at its own tip and opens nothing: a scheme query, no org, no book of the orgs, and an
        // adjustment period (org 3's 202513) with no period before it.
        Set<String> tips = new HashSet<>();
        for (String[] args : new String[][]{{"filter:org.id=1", "switchmode"}, {}, {"filter:org.id=9"}, {"filter:org.id=3"}}) {
            List<String> shown = check(args);
            assertEquals(1, shown.size());
            assertTrue(shown.get(0).startsWith("tip: "));
            tips.add(shown.get(0));
        }
        assertEquals(4, tips.size());
        // Back in the common query the check passes again.
        assertEquals(3, check("filter:org.id=1", "switchmode", "switchmode").size());
        // Org 2 has no code rule: the message names it, also beside org 1.
        List<String> shown = check("filter:org.id=1,2", "filter:booktype.id=1");
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).startsWith("message Default: ") && shown.get(0).contains("Org Two"));
        // The break point list shows the same message and checks nothing.
        List<String> onList = checkOnBreakPointList("1,2");
        assertEquals(shown.get(0), onList.get(onList.size() - 1));
        // Org 3's rule numbers without breaks itself: its numbers cannot be adjusted.
        List<String> out = checkOnBreakPointList("3");
        assertTrue(out.get(out.size() - 1).startsWith("confirm Toast Wait submit: Org Three：凭证编码规则VCH3本身按无断号方式编号"));
    }
}
