// Stand-in for the host platform: code rules, kept as rows of bos_coderule (entity, org, bill status).
package kd.bos.servicehelper.coderule;

import java.util.Arrays;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class CodeRuleServiceHelper {
    /**
     * The entity's code rule for the org (else one for every org, org 0) that numbers bills in the
     * bill's status (a rule without a status numbers any); null when there is none.
     */
    public static CodeRuleInfo getCodeRule(String entity, DynamicObject bill, String orgId) {
        DynamicObjectCollection rules = QueryServiceHelper.query("bos_coderule", "id", new QFilter[]{
                new QFilter("bizobject", "=", entity), new QFilter("org", "in", Arrays.asList(Long.parseLong(orgId), 0L)),
                new QFilter("billstatus", "in", Arrays.asList("", bill.getString("billstatus")))}, "org desc");
        return rules.isEmpty() ? null : new CodeRuleInfo(BusinessDataServiceHelper.loadSingle(rules.get(0).get("id"), "bos_coderule"));
    }
}
