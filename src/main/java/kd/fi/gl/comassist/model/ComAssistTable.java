package kd.fi.gl.comassist.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.vo.CommonAssist;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;

/**
 * The common assists of one account table, read from its comassistentry rows in their order: the
 * i-th row is the assist with key comassist<i>.
 */
public class ComAssistTable {
    private final long acctTableID;
    private final List<CommonAssist> commonAssists = new ArrayList<>();

    private ComAssistTable(long acctTableID) {
        this.acctTableID = acctTableID;
        DynamicObject table = BusinessDataServiceHelper.loadSingleFromCache(acctTableID, "bd_accounttable",
                "id,comassistentry.comassistnumber,comassistentry.name,comassistentry.valuesource,comassistentry.isbalanced");
        if (table != null) {
            for (DynamicObject row : table.getDynamicObjectCollection("comassistentry")) {
                commonAssists.add(new CommonAssist("comassist" + (commonAssists.size() + 1),
                        row.getString("valuesource"), row.getString("name"), row.getBoolean("isbalanced")));
            }
        }
    }

    /**
     * The assists of the account table; a table that does not exist has none.
     */
    public static ComAssistTable get(long accountTableId) {
        return new ComAssistTable(accountTableId);
    }

    /**
     * The assists of the account table of the org's book of that type; empty when there is no
     * such book.
     */
    public static Optional<ComAssistTable> get(long orgId, long bookTypeId) {
        return Optional.ofNullable(AccSysUtil.getBookFromAccSys(orgId, bookTypeId))
                .map(AccountBookInfo::getAccountTableId).map(ComAssistTable::get);
    }

    /**
     * The keys of the account table with the most assists.
     */
    public static List<String> getMaxCommonAssistKeys() {
        return QueryServiceHelper.query("bd_accounttable", "id", null).stream()
                .map(row -> get(row.getLong("id")).getCommonAssists())
                .max(Comparator.comparingInt(List::size)).orElse(Collections.emptyList()).stream()
                .map(assist -> assist.key).collect(Collectors.toList());
    }

    public long getAcctTableID() {
        return acctTableID;
    }

    public List<CommonAssist> getCommonAssists() {
        return commonAssists;
    }

    /** The assist with the key, e.g. comassist1. */
    public Optional<CommonAssist> getCommonAssist(String key) {
        return commonAssists.stream().filter(assist -> assist.key.equals(key)).findFirst();
    }

    public boolean existCommonAssists() {
        return !commonAssists.isEmpty();
    }

    /** The balanced assists, in table order. */
    public List<CommonAssist> getBalancedCommonAssists() {
        return commonAssists.stream().filter(assist -> assist.isBalanced).collect(Collectors.toList());
    }

    /** The keys of the balanced assists, in the order of {@link #getBalancedCommonAssists()}. */
    public Collection<String> getBalancedCommonAssistKeys() {
        return getBalancedCommonAssists().stream().map(assist -> assist.key).collect(Collectors.toList());
    }
}
