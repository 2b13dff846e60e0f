/*
 * Checks GLServiceUtils.getAssFilterAndAssDs for two accounts, each given its own assist
 * combinations, against accounts.sql and assists.sql. The result map holds the matched group ids,
 * the flex fields, the account-to-master map and a DataSet of the groups that match each account.
 */
package kd.fi.gl.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.host.Database;

public class GLServiceUtilsTest {
    @Test
    public void eachAccountGetsTheGroupsOfItsOwnCombinations() {
        Database.reset();
        Database.runScript("src/test/resources/accounts.sql");
        Database.runScript("src/test/resources/assists.sql");
        Map<String, Long> anyDept = new HashMap<>();
        anyDept.put("customer", 501L);
        // A null value leaves dept open, so any department matches for account 12.
        anyDept.put("dept", null);
        Map<Long, List<Map<String, Long>>> accounts = new LinkedHashMap<>();
        accounts.put(12L, Collections.singletonList(anyDept));
        accounts.put(21L, Collections.singletonList(Collections.singletonMap("dept", 601L)));

        Map<String, Object> result = GLServiceUtils.getAssFilterAndAssDs(accounts, "bd_accountview");

        assertEquals(new HashSet<>(Arrays.asList(101L, 102L, 103L)), result.get("assIds"));
        assertEquals(new HashSet<>(Arrays.asList("customer", "dept")), new HashSet<>((List<?>) result.get("flexFields")));
        Map<Long, Long> masters = new HashMap<>();
        masters.put(12L, 11L);
        masters.put(21L, 21L);
        // Account 12 maps to master 11, while 21 is its own master.
        assertEquals(masters, result.get("acctIdToMasterId"));
        Set<String> rows = new HashSet<>();
        for (Row row : (DataSet) result.get("assDs")) {
            rows.add(row.get("aliasAcct") + "/" + row.get("masterid") + ": " + row.get("id") + " " + row.get("customer") + " " + row.get("dept"));
        }
        // Account 12 takes groups 101 and 102 (customer 501, any department), and 21 takes 101 and
        // 103 (department 601); together they give assIds 101 to 103.
        assertEquals(new HashSet<>(Arrays.asList("12/11: 101 501 601", "12/11: 102 501 602", "21/21: 101 null 601", "21/21: 103 null 601")), rows);
    }
}
