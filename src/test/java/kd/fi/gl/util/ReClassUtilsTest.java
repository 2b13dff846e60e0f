/*
 * Checks the ReClassUtils lookups from entity numbers to ids and to master ids against accounts
 * seeded once for the class. Each lookup is tried with a given set of numbers, and with a null or
 * empty set with or without an extra filter.
 */
package kd.fi.gl.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.host.Database;
import kd.bos.orm.query.QFilter;

public class ReClassUtilsTest {
    @BeforeClass
    public static void seed() {
        // @BeforeClass runs this once, so both tests read the same seeded rows.
        Database.reset();
        Database.runScript("src/test/resources/accounts.sql");
    }

    @Test
    public void numbersToIdsMapsEachNumberToTheLastRowRead() {
        Map<String, Long> expected = new HashMap<>();
        expected.put("1001", 12L);
        expected.put("2202", 21L);
        assertEquals(expected, ReClassUtils.numbersToIds("bd_accountview", new HashSet<>(Arrays.asList("1001", "2202")), null));
        // With no numbers every row the other filters allow is mapped.
        assertEquals(Collections.singletonMap("1001", 12L), ReClassUtils.numbersToIds("bd_accountview", null,
                Collections.singletonList(new QFilter("masterid", "=", 11L))));
    }

    @Test
    public void numbersToMasteridsGivesMasterIds() {
        // Account 1001 gives master id 11 here but id 12 in numbersToIds. An empty set, like null,
        // maps every row: here the single assistant row A1, with master id 31.
        assertEquals(Collections.singletonMap("1001", 11L),
                ReClassUtils.numbersToMasterids("bd_accountview", Collections.singleton("1001"), null));
        assertEquals(Collections.singletonMap("A1", 31L),
                ReClassUtils.numbersToMasterids("bos_assistantdata_detail", Collections.emptySet(), null));
        // An entity without masterid falls back to id.
        assertEquals(Collections.emptyMap(), ReClassUtils.numbersToMasterids("bos_org", null, null));
    }
}
