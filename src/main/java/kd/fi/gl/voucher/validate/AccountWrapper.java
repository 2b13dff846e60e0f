package kd.fi.gl.voucher.validate;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * An account (bd_accountview) as the voucher checks read it.
 */
public class AccountWrapper extends FlexOwnerWrapper {
    public AccountWrapper(DynamicObject account) {
        super(account, "checkitementry", "asstactitem");
    }

    public boolean isCash() {
        return getBoolean("iscash");
    }

    /** A profit and loss account: its account type has code "4". */
    public boolean isPl() {
        return "4".equals(getAccountType());
    }

    /** A reconciliation (reciprocal) account. */
    public boolean isAccheck() {
        return getBoolean("accheck");
    }

    /** An off-balance-sheet account. */
    public boolean isBw() {
        return getBoolean("bw");
    }

    /** Entries on the account send a fund notice. */
    public boolean isAcnotice() {
        return getBoolean("acnotice");
    }

    /** The code of the account's type. */
    public String getAccountType() {
        return getString("accounttype.accounttype");
    }

    public Long getMasterId() {
        return dyn.getLong("masterid");
    }

    public String getNumber() {
        return getString("number");
    }
}
