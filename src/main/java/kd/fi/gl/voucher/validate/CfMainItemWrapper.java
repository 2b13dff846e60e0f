package kd.fi.gl.voucher.validate;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A main cash-flow item (gl_cashflowitem) with its assists.
 */
public class CfMainItemWrapper extends FlexOwnerWrapper {
    public CfMainItemWrapper(DynamicObject item) {
        super(item, "assistentry", "asstypeid");
    }
}
