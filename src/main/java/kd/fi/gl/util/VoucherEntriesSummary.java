/*
 * Holds, for one voucher, the amounts and flags that validation gathers from its entries: four
 * amount maps for local and original debit and credit totals, a description, several yes/no facts
 * about the accounts and cash-flow items met, and running BigDecimal amounts. The four maps are
 * final and exposed only through getters, so callers add to them in place. Every other field is
 * read and replaced through its getter and setter. Nothing here computes anything; whoever fills
 * the object decides what each value means.
 */
package kd.fi.gl.util;

import java.math.BigDecimal;

/**
 * What the entries of one voucher add up to: debit and credit totals per balanced common-assist
 * bucket, the description, and the facts the cash-flow statuses are derived from.
 */
public class VoucherEntriesSummary {
    /**
     * Final and without setters: an amount added through the returned map stays in this instance,
     * and each instance keeps its own totals.
     */
    private final DimensionIsolatedAmountMap<String> debitLocTotal = new DimensionIsolatedAmountMap<>();
    private final DimensionIsolatedAmountMap<String> creditLocTotal = new DimensionIsolatedAmountMap<>();
    private final DimensionIsolatedAmountMap<String> debitOriTotal = new DimensionIsolatedAmountMap<>();
    private final DimensionIsolatedAmountMap<String> creditOriTotal = new DimensionIsolatedAmountMap<>();
    /**
     * Null until setVchDesc is called.
     */
    private String vchDesc;
    /**
     * These flags start false and change only through their setters.
     */
    private boolean existsCashAccount;
    private boolean existsNotCachNotPlAccount;
    private boolean existsPlAccount;
    private boolean mainCfDesignated;
    private boolean mainCfDesignatedOnPlAcct;
    private boolean suppCfDesignated;
    /**
     * Every amount starts at BigDecimal.ZERO, so a voucher with no contributing entries reads
     * zero, not null. BigDecimal is immutable, so a caller accumulates by setting the sum back,
     * e.g. setCashAccountDebitTotal(getCashAccountDebitTotal().add(x)); with 100 stored and x =
     * 30, the field then holds 130.
     */
    private BigDecimal cashAccountDebitTotal = BigDecimal.ZERO;
    private BigDecimal desiginatedMainAmt = BigDecimal.ZERO;
    private BigDecimal amtOnActivities = BigDecimal.ZERO;
    private BigDecimal netProfit = BigDecimal.ZERO;
    private BigDecimal desiginatedSuppAmt = BigDecimal.ZERO;

    /**
     * Returns the live map, not a copy; a change made through it changes this summary.
     */
    public DimensionIsolatedAmountMap<String> getDebitLocTotal() {
        return debitLocTotal;
    }

    public DimensionIsolatedAmountMap<String> getCreditLocTotal() {
        return creditLocTotal;
    }

    public DimensionIsolatedAmountMap<String> getDebitOriTotal() {
        return debitOriTotal;
    }

    public DimensionIsolatedAmountMap<String> getCreditOriTotal() {
        return creditOriTotal;
    }

    public String getVchDesc() {
        return vchDesc;
    }

    public void setVchDesc(String vchDesc) {
        this.vchDesc = vchDesc;
    }

    public boolean isExistsCashAccount() {
        return existsCashAccount;
    }

    public void setExistsCashAccount(boolean existsCashAccount) {
        this.existsCashAccount = existsCashAccount;
    }

    public boolean isExistsNotCachNotPlAccount() {
        return existsNotCachNotPlAccount;
    }

    public void setExistsNotCachNotPlAccount(boolean existsNotCachNotPlAccount) {
        this.existsNotCachNotPlAccount = existsNotCachNotPlAccount;
    }

    public boolean isExistsPlAccount() {
        return existsPlAccount;
    }

    public void setExistsPlAccount(boolean existsPlAccount) {
        this.existsPlAccount = existsPlAccount;
    }

    public boolean isMainCfDesignated() {
        return mainCfDesignated;
    }

    public void setMainCfDesignated(boolean mainCfDesignated) {
        this.mainCfDesignated = mainCfDesignated;
    }

    public boolean isMainCfDesignatedOnPlAcct() {
        return mainCfDesignatedOnPlAcct;
    }

    public void setMainCfDesignatedOnPlAcct(boolean mainCfDesignatedOnPlAcct) {
        this.mainCfDesignatedOnPlAcct = mainCfDesignatedOnPlAcct;
    }

    public boolean isSuppCfDesignated() {
        return suppCfDesignated;
    }

    public void setSuppCfDesignated(boolean suppCfDesignated) {
        this.suppCfDesignated = suppCfDesignated;
    }

    public BigDecimal getCashAccountDebitTotal() {
        return cashAccountDebitTotal;
    }

    public void setCashAccountDebitTotal(BigDecimal cashAccountDebitTotal) {
        this.cashAccountDebitTotal = cashAccountDebitTotal;
    }

    public BigDecimal getDesiginatedMainAmt() {
        return desiginatedMainAmt;
    }

    public void setDesiginatedMainAmt(BigDecimal desiginatedMainAmt) {
        this.desiginatedMainAmt = desiginatedMainAmt;
    }

    public BigDecimal getAmtOnActivities() {
        return amtOnActivities;
    }

    public void setAmtOnActivities(BigDecimal amtOnActivities) {
        this.amtOnActivities = amtOnActivities;
    }

    public BigDecimal getNetProfit() {
        return netProfit;
    }

    public void setNetProfit(BigDecimal netProfit) {
        this.netProfit = netProfit;
    }

    public BigDecimal getDesiginatedSuppAmt() {
        return desiginatedSuppAmt;
    }

    public void setDesiginatedSuppAmt(BigDecimal desiginatedSuppAmt) {
        this.desiginatedSuppAmt = desiginatedSuppAmt;
    }
}
