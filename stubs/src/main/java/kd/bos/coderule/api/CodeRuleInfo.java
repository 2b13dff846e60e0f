// Stand-in for the host platform: a code rule (a row of bos_coderule): its id, its condition entries
// (the fields whose values number separately) and whether it hands out numbers without breaks.
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class CodeRuleInfo {
    private final DynamicObject rule;

    public CodeRuleInfo(DynamicObject rule) {
        this.rule = rule;
    }

    public Long getId() {
        return (Long) rule.getPkValue();
    }

    public DynamicObjectCollection getConditionEntry() {
        return rule.getDynamicObjectCollection("conditionentry");
    }

    public boolean getIsNonBreak() {
        return rule.getBoolean("isnonbreak");
    }
}
