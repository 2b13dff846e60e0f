package kd.fi.gl.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.fi.gl.util.GLApp;
import kd.fi.gl.voucher.validate.CfMainItemWrapper;

/**
 * The required assists of an entry's main cash-flow item (资金流量项目必录校验).
 */
public class AssGrpMustInputValidator {
    private AssGrpMustInputValidator() {
    }

    /**
     * The error for an entry whose main cash-flow item lacks a required assist value in the
     * entry's maincfassgrp, or null. The first argument is not read.
     */
    public static String validateCFItem(Object source, DynamicObject entry) {
        return validateCFItemAsstMuestInput(entry.getString("maincfassgrp.value"), entry.getDynamicObject("maincfitem"));
    }

    /** The same check on the assist values as JSON (flex field to value id); null when none is missing. */
    public static String validateCFItemAsstMuestInput(String cfAssgrpJson, DynamicObject mainCfItem) {
        return mainCfItem == null ? null : new CfMainItemWrapper(mainCfItem).missingFlex(cfAssgrpJson)
                .map(name -> String.format(ResManager.loadKDString("现金流量项目%1$s的核算维度%2$s必须录入",
                        "AssGrpMustInputValidator_0", GLApp.instance.oppluginModule(), new Object[0]),
                        mainCfItem.getString("number"), name)).orElse(null);
    }
}
