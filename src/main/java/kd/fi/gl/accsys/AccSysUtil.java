package kd.fi.gl.accsys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.gl.util.PermissonType;

/**
 * The accounting system: account books, accounting orgs and their structure.
 */
public class AccSysUtil {
    /**
     * The account book of the org and book type, or null when there is none.
     */
    public static AccountBookInfo getBookFromAccSys(long orgId, long bookTypeId) {
        DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", AccountBookInfo.FIELDS,
                new QFilter[] {new QFilter("org", "=", orgId), new QFilter("bookstype", "=", bookTypeId)});
        return book == null ? null : new AccountBookInfo(book);
    }

    /**
     * The orgs in which the current user holds the permission on the entity.
     *
     * @param flag not read
     */
    public static List<Long> getAcctOrgPkList(String entityId, boolean flag, PermissonType permType) {
        return PermissionServiceHelper.getPermOrgs(RequestContext.get().getCurrUserId(), entityId,
                permType.getPermId());
    }

    /**
     * The orgs in which the current user holds the permission item on the entity, with the
     * all-orgs flag off.
     */
    public static HasPermOrgResult getAllPermOrgs(String entityId, String permItemId) {
        return new HasPermOrgResult(false, PermissionServiceHelper.getPermOrgs(RequestContext.get().getCurrUserId(),
                entityId, permItemId));
    }

    /** The number of book types. */
    public static int getAllBookTypeCount() {
        return QueryServiceHelper.query("bd_accountbookstype", "id", null).size();
    }

    /**
     * The orgs of {@link #getAcctOrgPkList}, as combo items whose value is the org id.
     */
    public static List<ComboItem> getAcctOrgComboItem(String entityId, boolean flag, PermissonType permType) {
        return getAcctOrgPkList(entityId, flag, permType).stream().map(id -> new ComboItem(String.valueOf(id)))
                .collect(Collectors.toList());
    }

    /**
     * The book types of the org's account books, as combo items whose value is the book type id.
     */
    public static List<ComboItem> getBookTypeComboByOrg(Long orgId) {
        return getBookTypeDataPermission(Collections.singletonList(orgId)).stream()
                .map(id -> new ComboItem(String.valueOf(id))).collect(Collectors.toList());
    }

    /**
     * The book types that may be used in the orgs: those of the orgs' account books, in the order of
     * their numbers.
     */
    public static List<Long> getBookTypeDataPermission(List<Long> orgIds) {
        return QueryServiceHelper.query("gl_accountbook", "bookstype",
                new QFilter[] {new QFilter("org", "in", orgIds)}, "bookstype.number").stream()
                .map(row -> row.getLong("bookstype")).distinct().collect(Collectors.toList());
    }

    /**
     * The nearest org above every one of the orgs in the org structure of the view, or 0 when
     * they have none in common.
     */
    public static long getParentOrgByChildre(List<Long> orgIds, Long viewId) {
        Map<Long, Long> parents = QueryServiceHelper.query("bos_org_structure", "org, parent",
                new QFilter[] {new QFilter("view", "=", viewId)}).stream()
                .collect(Collectors.toMap(row -> row.getLong("org"), row -> row.getLong("parent"), (a, b) -> a));
        return orgIds.isEmpty() ? 0L : ancestors(parents, orgIds.get(0)).stream()
                .filter(parent -> orgIds.stream().allMatch(org -> ancestors(parents, org).contains(parent)))
                .findFirst().orElse(0L);
    }

    /** The orgs above the org, nearest first. */
    private static List<Long> ancestors(Map<Long, Long> parents, Long org) {
        List<Long> above = new ArrayList<>();
        for (Long parent = parents.get(org); parent != null && parent != 0L; parent = parents.get(parent)) {
            above.add(parent);
        }
        return above;
    }
}
