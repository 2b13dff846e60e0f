package kd.fi.gl.formplugin.comassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.host.Host;

/** The voucher list with CommonAssistListPlugin through the runner, on src/test/resources/comassistlist.sql. */
public class CommonAssistListPluginTest {
    private static final String REJECTED = "error: 所选组织及账簿对应科目表的公共维度不一致，请重新筛选。";

    /** The runner's output of "list gl_voucher" and the arguments, as user 7 (unless an option says otherwise). */
    private static List<String> list(String... args) throws Exception {
        List<String> line = new ArrayList<>(Arrays.asList("--seed", "src/test/resources/comassistlist.sql", "--user", "7"));
        int i = 0;
        for (; i < args.length && args[i].startsWith("--"); i += 2) {
            line.addAll(Arrays.asList(args[i], args[i + 1]));
        }
        line.add("list");
        line.add("gl_voucher");
        line.addAll(Arrays.asList(args).subList(i, args.length));
        return Arrays.asList(Host.run(line.toArray(new String[0])).split("\n"));
    }

    @Test
    public void listShowsTheAssistsOfTheDefaultOrgsTableAndExportsTheirValues() throws Exception {
        List<String> out = list("export");
        // Default org 1 (the first the user may view), its book type 1, table 20: Region only.
        assertTrue(out.containsAll(Arrays.asList("filter columns: entries.comassist1 (Region)",
                "column comassist1 | Region | visible", "column comassist2 | Assist 2 | hidden",
                "id | billno | org.number | booktype.number | comassist1 | debitlocal",
                "502 | V2 | O2 | B1 | 32 | 50", "count: 4, bills: 3", "sum entries.debitlocal: 420")));
        // Exported vouchers load each assist from its own book's table: org 2's book 2 holds orgs.
        assertTrue(out.containsAll(Arrays.asList("> export", "501 | V1 | O1 | B1 | Region A | 100",
                "503 | V3 | O2 | B2 | Org One | 70")));
    }

    @Test
    public void defaultsWideningAndSearchRejection() throws Exception {
        // The current org 2 is the default, with its first book type (B1, table 10).
        assertTrue(list("--org", "2").contains("column comassist2 | Employee | visible"));
        // A user who may view nothing has no table: every assist column is hidden.
        assertTrue(list("--user", "8").contains("column comassist1 | Assist 1 | hidden"));
        // After the first setFilter an empty filter means every org the user may view (tables 20, 10).
        List<String> out = list("refresh");
        assertTrue(out.indexOf("column comassist2 | Assist 2 | visible") > out.indexOf("> refresh"));
        // Orgs 1 and 2 with every book type reach tables 20, 10 and 30, whose assists differ.
        assertTrue(list("filter:org.id=1,2", "search").contains(REJECTED));
        assertFalse(list("filter:org.id=1,2", "filter:booktype.id=1", "search").contains(REJECTED));
    }

    @Test
    public void schemeGridAndLinkedRowsFollowTheTable() throws Exception {
        // The scheme grid gets org 2's table 10 assists once, however often the panel switches.
        List<String> out = list("--org", "2", "switchmode", "switchmode");
        String grid = "scheme filter columns: entries.comassist1 (Region), entries.comassist2 (Employee)";
        assertEquals(grid, out.get(out.indexOf("> switchmode") + 1));
        assertEquals(grid, out.get(out.lastIndexOf("> switchmode") + 1));
        // A blank org parameter takes the org of the first linked voucher (V2 of org 2: table 10).
        assertTrue(list("param:org=", "link:502").contains("column comassist2 | Employee | visible"));
        assertTrue(list("param:org=").contains("column comassist2 | Assist 2 | hidden"));
    }
}
