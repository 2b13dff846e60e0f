/*
 * Checks CommonAssistUtil's lookups, its reference loading and its hyperlink filter building
 * against comassist.sql, which is seeded once for the class. Lookups take an account table and
 * books from the seed, and user-scoped answers depend on the RequestContext set in the first test.
 * All tests read the same seeded rows and none of them writes.
 */
package kd.fi.gl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.host.Database;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CommonAssistUtilTest {
    /**
     * Runs once for the whole class, so no test may change the seeded rows.
     */
    @BeforeClass
    public static void seed() {
        Database.reset();
        Database.runScript("src/test/resources/comassist.sql");
        // Cleared so that lookups read the new rows rather than anything cached earlier on this
        // thread.
        ThreadCache.clear();
    }

    @Test
    public void lookupsAnswerFromAccountTablesAndBooks() {
        assertTrue(CommonAssistUtil.isCommonAssistEnabled());
        assertEquals(Arrays.asList("bos_assistantdata_detail", "bos_user"), CommonAssistUtil.getComAssistValSource(1, 1));
        // An unknown id gives an empty list, not null.
        assertEquals(Collections.emptyList(), CommonAssistUtil.getComAssistValSource(9, 1));
        assertEquals(Collections.singletonList("bos_assistantdata_detail"), CommonAssistUtil.getBalanceComassistValueSource(1, 1));
        assertEquals("Employee", CommonAssistUtil.getComAssistEntityName(1, 1, "bos_user"));
        // No match gives an empty string, not null.
        assertEquals("", CommonAssistUtil.getComAssistEntityName(30, "bos_user"));
        assertTrue(CommonAssistUtil.hasMasteridProp("bd_accountview"));
        assertFalse(CommonAssistUtil.hasMasteridProp("bos_org"));
        assertTrue(CommonAssistUtil.existCommonAssist(3, 1));
        // Table 40 has no assists.
        assertFalse(CommonAssistUtil.existCommonAssist(40));
        assertFalse(CommonAssistUtil.existCommonAssist(9, 1));
        // Voucher keys sit on the entries and are aliased, while balance keys are plain field
        // names.
        assertEquals("entries.comassist1 comassist1,entries.comassist2 comassist2", CommonAssistUtil.getAllSelectKeys("gl_voucher"));
        assertEquals("comassist1,comassist2", CommonAssistUtil.getAllSelectKeys("gl_balance"));
        // Without orgs, the orgs the user may view count; nobody may view anything ungranted.
        assertEquals(new HashSet<>(Arrays.asList(30L)), CommonAssistUtil.getAccountTableIds(Arrays.asList(3L), Arrays.asList(1L), "gl_voucher"));
        RequestContext user = new RequestContext();
        RequestContext.set(user);
        // A new context has no user id set, so nothing is granted and the set is empty.
        assertEquals(Collections.emptySet(), CommonAssistUtil.getAccountTableIds(null, null, "gl_voucher"));
        user.setCurrUserId(7);
        // Once user 7 is set, the granted tables 10 and 20 appear.
        assertEquals(new HashSet<>(Arrays.asList(10L, 20L)), CommonAssistUtil.getAccountTableIds(null, null, "gl_voucher"));
        // The nearest org above both: 100 is above 2, and above 3 through 2.
        assertEquals(100L, CommonAssistUtil.getPermParentOrg(Arrays.asList(2L, 3L)));
    }

    @Test
    public void sameAssistsByTableAndReferencesLoadedPerTable() {
        // An empty or single-table list counts as the same.
        assertTrue(CommonAssistUtil.isSameComAssistByTable(Collections.emptyList()));
        assertTrue(CommonAssistUtil.isSameComAssistByTable(Collections.singletonList(30L)));
        // {Region} is within {Region, Employee}; a table without assists takes no part.
        assertTrue(CommonAssistUtil.isSameComAssistByTable(Arrays.asList(20L, 10L, 40L)));
        // The assists of tables 10 and 30 do not match.
        assertFalse(CommonAssistUtil.isSameComAssistByTable(Arrays.asList(10L, 30L)));

        DynamicObject[] vouchers = BusinessDataServiceHelper.load(new Object[] {501L, 503L},
                EntityMetadataCache.getDataEntityType("gl_voucher"));
        // Fills the entries in place, choosing each field's entity from the voucher's account
        // table.
        CommonAssistUtil.loadReference(Arrays.asList(vouchers));
        DynamicObject entry1 = vouchers[0].getDynamicObjectCollection("entries").get(0);
        DynamicObject entry3 = vouchers[1].getDynamicObjectCollection("entries").get(0);
        // The same field refers to another entity under each voucher's account table.
        assertEquals("Region A", entry1.getDynamicObject("comassist1").getString("name"));
        assertEquals("Ann", entry1.getDynamicObject("comassist2").getString("name"));
        assertEquals("Org Two", entry3.getDynamicObject("comassist1").getString("name"));
        // An entry without a second assist keeps the raw 0 rather than an object.
        assertEquals(0L, entry3.get("comassist2"));
    }

    @Test
    public void hyperlinkFilterTakesAssistItemsOrRowValues() {
        ReportQueryParam query = new ReportQueryParam();
        query.getFilter().addFilterItem("accounttable", 10L);
        query.getFilter().addFilterItem("comassist1", Arrays.asList(31L), "in");
        FilterInfo target = new FilterInfo();
        // Without a row, the filter items are copied along with their compare type.
        CommonAssistUtil.addComassitHyperParam(query, target);
        assertEquals("in", target.getFilterItem("comassist1").getCompareType());
        assertNull(target.getFilterItem("comassist2"));
        // showcomassist is absent from the source, so it reads as false.
        assertFalse(target.getBoolean("showcomassist"));

        // With details shown, a row's value wins over the filter item.
        query.getFilter().addFilterItem("accounttable", BusinessDataServiceHelper.loadSingle(10L, "bd_accounttable"));
        query.getFilter().addFilterItem("showcomassist", true);
        DynamicObjectType rowType = new DynamicObjectType("row");
        rowType.addProperty(new DynamicProperty("comassist1id", null, "long"));
        rowType.addProperty(new DynamicProperty("comassist2id", null, "long"));
        DynamicObject row = new DynamicObject(rowType);
        row.set("comassist2id", 41L);
        target = new FilterInfo();
        // The row's comassist1id is never set, so comassist1 keeps the filter's list, while
        // comassist2id 41 is taken from the row.
        CommonAssistUtil.addComassitHyperParam(query, row, target);
        assertEquals(Arrays.asList(31L), target.getValue("comassist1"));
        assertEquals(41L, target.getValue("comassist2"));
        assertTrue(target.getBoolean("showcomassist"));

        // A table without assists adds nothing.
        query.getFilter().addFilterItem("accounttable", 40L);
        target = new FilterInfo();
        CommonAssistUtil.addComassitHyperParam(query, row, target);
        // With table 40, not even the showcomassist flag is copied.
        assertNull(target.getFilterItem("showcomassist"));
    }
}
