/*
 * Typed read access to the fields of a voucher header through DynWrapper, plus one setter that
 * writes the send-notice flag back through DynWrapper's set.
 */
package kd.fi.gl.voucher.validate;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.wrap.DynWrapper;

/**
 * The voucher header (gl_voucher).
 */
public class VchDynWrapper extends DynWrapper {
    public VchDynWrapper(DynamicObject voucher) {
        super(voucher);
    }

    public String getSourceType() {
        return getString("sourcetype");
    }

    public boolean isReverse() {
        return getBoolean("isreverse");
    }

    public Date getBizDate() {
        return dyn.getDate("bizdate");
    }

    public boolean isSendNotice() {
        return getBoolean("sendnotice");
    }

    /**
     * Takes a boxed Boolean and passes it to set for the header's sendnotice field.
     */
    public void setSendNotice(Boolean sendNotice) {
        set("sendnotice", sendNotice);
    }
}
