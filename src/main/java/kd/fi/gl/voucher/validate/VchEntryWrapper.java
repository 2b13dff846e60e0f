/*
 * Wraps one voucher entry row for the checks. At construction it resolves the account through the
 * shared VoucherContext and wraps the row's main and supplementary cash-flow items. Amounts,
 * dates, ids and the assist group are read from the row on each call, so later edits to the row
 * show up there. The three resolved wrappers are final, so they keep what the row held when the
 * wrapper was built.
 */
package kd.fi.gl.voucher.validate;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.wrap.DynWrapper;

/**
 * A voucher entry as edited (a row of gl_voucher.entries).
 */
public class VchEntryWrapper extends DynWrapper {
    private final AccountWrapper account;
    private final CfMainItemWrapper cfMainItem;
    private final DynWrapper suppCfItem;

    public VchEntryWrapper(DynamicObject entry, VoucherContext context) {
        super(entry);
        // An account id of 0 means no account, and getAccount then returns null. Otherwise the
        // context's cache loads the account once, so entries on the same account share one
        // AccountWrapper.
        account = entry.getLong("account") == 0L ? null : context.getAccount(entry.getLong("account"));
        DynamicObject main = entry.getDynamicObject("maincfitem");
        cfMainItem = main == null ? null : new CfMainItemWrapper(main);
        DynamicObject supp = entry.getDynamicObject("suppcfitem");
        // The supplementary item gets only a plain DynWrapper, so no assist data is read from it,
        // unlike the main item.
        suppCfItem = supp == null ? null : new DynWrapper(supp);
    }

    /** The account, or null for an entry without one. */
    public AccountWrapper getAccount() {
        return account;
    }

    public long getAccId() {
        return dyn.getLong("account");
    }

    public String getAccNum() {
        // Gives an empty string rather than null when the entry has no account.
        return account == null ? "" : account.getNumber();
    }

    public int getSeq() {
        return dyn.getInt("seq");
    }

    public BigDecimal getDebitLocAmt() {
        return dyn.getBigDecimal("debitlocal");
    }

    public BigDecimal getCreditLocAmt() {
        return dyn.getBigDecimal("creditlocal");
    }

    public BigDecimal getDebitOriAmt() {
        return dyn.getBigDecimal("debitori");
    }

    public BigDecimal getCreditOriAmt() {
        return dyn.getBigDecimal("creditori");
    }

    /**
     * Returns the same object as getCfMainItem, typed as the base DynWrapper.
     */
    public DynWrapper getMainCfItem() {
        return cfMainItem;
    }

    public CfMainItemWrapper getCfMainItem() {
        return cfMainItem;
    }

    public BigDecimal getMainCfAmt() {
        return dyn.getBigDecimal("maincfamount");
    }

    public DynWrapper getSuppCfItem() {
        return suppCfItem;
    }

    public BigDecimal getSuppCfAmt() {
        return dyn.getBigDecimal("suppcfamount");
    }

    public DynamicObject getEntryDyn() {
        return dyn;
    }

    public Long getCurrencyId() {
        return dyn.getLong("currency");
    }

    public Date getExpireDate() {
        return dyn.getDate("expiredate");
    }

    /** The assist group of the entry, or null. */
    public DynWrapper getFlexObj() {
        // A new wrapper is built on each call; null when the row has no assist group.
        DynamicObject group = dyn.getDynamicObject("assgrp");
        return group == null ? null : new DynWrapper(group);
    }
}
