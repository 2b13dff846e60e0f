package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Voucher number breaks: the numbers a voucher code rule gave, checked for gaps.
 */
public class GLBreakPointUtil {
    private static final Pattern SERIAL = Pattern.compile("\\d+$");

    /** The condition entries of the code rule: the fields whose values are numbered separately. */
    public static DynamicObjectCollection getCodeRuleEntry(CodeRuleInfo codeRule) {
        return codeRule.getConditionEntry();
    }

    /** The attributes of each condition entry, by name (all but its id and seq). */
    public static List<HashMap<String, String>> getAttributeFromCodeRuleEntry(DynamicObjectCollection entries) {
        List<HashMap<String, String>> attributes = new ArrayList<>();
        for (DynamicObject entry : entries) {
            HashMap<String, String> map = new HashMap<>();
            for (DynamicProperty p : entry.getDynamicObjectType().getProperties()) {
                if (!"id".equals(p.getName()) && !"seq".equals(p.getName())) {
                    map.put(p.getName(), entry.getString(p.getName()));
                }
            }
            attributes.add(map);
        }
        return attributes;
    }

    /**
     * Checks the numbers of the vouchers of the org, book type and period in params (orgId, booktype,
     * period, orgName) for gaps. Numbers run separately per voucher type and per value of each
     * condition attribute; their serials (the trailing digits) should run from start + 1 up to the
     * highest one.
     *
     * @return {"0", tip, detail} when serials are missing (the detail names the org, period, group
     * and the missing serials); {"2", tip, null} when the rule cannot be adjusted, because it hands
     * out numbers without breaks itself; {null, null, null} when nothing is missing
     */
    public static String[] checkConsistent(Long ruleId, List<HashMap<String, String>> attributes, Map<String, Object> params,
                                           int start, boolean isNonBreak) {
        String orgName = String.valueOf(params.get("orgName"));
        if (isNonBreak) {
            DynamicObject rule = QueryServiceHelper.queryOne("bos_coderule", "number", new QFilter("id", "=", ruleId).toArray());
            return new String[]{"2", String.format(ResManager.loadKDString("%1$s：凭证编码规则%2$s本身按无断号方式编号",
                    "GLBreakPointUtil_0", "fi-gl-formplugin", new Object[0]),
                    orgName, rule.getString("number")), null};
        }
        MainEntityType voucher = EntityMetadataCache.getDataEntityType("gl_voucher");
        Set<String> groups = new LinkedHashSet<>();
        groups.add("vouchertype.number");
        attributes.forEach(a -> groups.add(voucher.getProperty(a.get("attribute")).isReference() ? a.get("attribute") + ".number" : a.get("attribute")));
        QFilter[] filters = {new QFilter("org", "=", Long.valueOf(String.valueOf(params.get("orgId")))),
                new QFilter("booktype", "=", Long.valueOf(String.valueOf(params.get("booktype")))),
                new QFilter("period", "=", params.get("period"))};
        Map<String, TreeSet<Long>> serials = new TreeMap<>();
        String period = null;
        for (DynamicObject row : QueryServiceHelper.query("gl_voucher", "billno, period.name, " + String.join(", ", groups), filters)) {
            Matcher serial = SERIAL.matcher(row.getString("billno"));
            if (serial.find()) {
                serials.computeIfAbsent(groups.stream().map(row::getString).collect(Collectors.joining(" ")), k -> new TreeSet<>())
                        .add(Long.parseLong(serial.group()));
            }
            period = row.getString("period.name");
        }
        List<String> details = new ArrayList<>();
        for (Map.Entry<String, TreeSet<Long>> group : serials.entrySet()) {
            String missing = LongStream.rangeClosed(start + 1L, group.getValue().last()).filter(n -> !group.getValue().contains(n))
                    .mapToObj(String::valueOf).collect(Collectors.joining(", "));
            if (!missing.isEmpty()) {
                details.add(String.format(ResManager.loadKDString("%1$s %2$s %3$s：断号%4$s",
                        "GLBreakPointUtil_1", "fi-gl-formplugin", new Object[0]),
                        orgName, period, group.getKey(), missing));
            }
        }
        return details.isEmpty() ? new String[3] : new String[]{"0", String.format(ResManager.loadKDString("%s：凭证号存在断号",
                "GLBreakPointUtil_2", "fi-gl-formplugin", new Object[0]), orgName),
                String.join("；", details)};
    }
}
