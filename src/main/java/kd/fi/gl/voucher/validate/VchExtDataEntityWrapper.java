/*
 * Carries one voucher through the validation stages. It wraps the header and owns one
 * VoucherEntriesSummary and one MsgBuilder for that voucher. It also keeps the counters,
 * account-number sets, flags and ids that entry checks fill for later checks. Org, book type and
 * period are read from the header on each call, while the account table is looked up once and
 * cached. MsgBuilder is an inner class, so its text starts with the bill number or id of the
 * voucher that owns it.
 */
package kd.fi.gl.voucher.validate;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.util.VoucherEntriesSummary;

/**
 * One voucher under validation: its header, what the entry stage collects for the summary stage,
 * and the messages of every stage.
 */
public class VchExtDataEntityWrapper {
    private final VchDynWrapper vchDynWrapper;
    private final MsgBuilder msgBuilder = new MsgBuilder();
    private final VoucherEntriesSummary voucherEntriesSummary = new VoucherEntriesSummary();
    private ComAssistTable accountTable;
    private boolean multiCurrency;
    private boolean existsOffBalanceSheetAccount;
    private boolean existsOnBalanceSheetAccount;
    private int entryCount;
    /**
     * LinkedHashSet keeps each account number once, in the order it was first added.
     */
    private final Set<String> creditAccNumSet = new LinkedHashSet<>();
    private final Set<String> debitAccNumSet = new LinkedHashSet<>();
    /**
     * Starts at 0L rather than null.
     */
    private Long currencyIdForCheckOriAmount = 0L;
    private final List<Long> acAccMasterIdList = new ArrayList<>();
    /**
     * Two slots only; callers increment through the array getEntryCountWithDc returns, which is
     * this instance's own.
     */
    private final int[] entryCountWithDc = new int[2];

    public VchExtDataEntityWrapper(DynamicObject voucher) {
        this.vchDynWrapper = new VchDynWrapper(voucher);
    }

    public VchDynWrapper getVchDynWrapper() {
        return vchDynWrapper;
    }

    public MsgBuilder getMsgBuilder() {
        return msgBuilder;
    }

    public VoucherEntriesSummary getVoucherEntriesSummary() {
        return voucherEntriesSummary;
    }

    public long getVoucherId() {
        return vchDynWrapper.getId();
    }

    public long getOrgId() {
        return vchDynWrapper.getDyn().getLong("org");
    }

    public long getBookTypeId() {
        return vchDynWrapper.getDyn().getLong("booktype");
    }

    public long getPeriodId() {
        return vchDynWrapper.getDyn().getLong("period");
    }

    /** The common assists of the account table of the voucher's book (none without a book). */
    public ComAssistTable getAccountTable() {
        if (accountTable == null) {
            // When ComAssistTable.get finds no table for the org and book type, the table kept
            // under 0 is used instead, e.g. org 100 with book type 0 falls back to get(0L). Once a
            // table is cached, later changes to the header's org or book type do not change it.
            accountTable = ComAssistTable.get(getOrgId(), getBookTypeId()).orElseGet(() -> ComAssistTable.get(0L));
        }
        return accountTable;
    }

    // Source types of the vouchers that period-end processing makes: "1" profit and loss transfer
    // (BalanceCheckTask leaves these out of the profit item), "2" other carry-over transfers.
    public boolean isProfitVch() {
        return "1".equals(vchDynWrapper.getSourceType());
    }

    public boolean isCarryOverVch() {
        return "2".equals(vchDynWrapper.getSourceType());
    }

    public boolean isFinalProcessVch() {
        // True for source type "1" or "2" only. Any other value, including null, gives false,
        // because equals is called on the literal.
        return isProfitVch() || isCarryOverVch();
    }

    public boolean isMultiCurrency() {
        return multiCurrency;
    }

    public void setMultiCurrency(boolean multiCurrency) {
        this.multiCurrency = multiCurrency;
    }

    public boolean isExistsOffBalanceSheetAccount() {
        return existsOffBalanceSheetAccount;
    }

    public void setExistsOffBalanceSheetAccount(boolean existsOffBalanceSheetAccount) {
        this.existsOffBalanceSheetAccount = existsOffBalanceSheetAccount;
    }

    public void setExistsOnBalanceSheetAccount(boolean existsOnBalanceSheetAccount) {
        this.existsOnBalanceSheetAccount = existsOnBalanceSheetAccount;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public void setEntryCount(int entryCount) {
        this.entryCount = entryCount;
    }

    public Set<String> getCreditAccNumSet() {
        return creditAccNumSet;
    }

    public Set<String> getDebitAccNumSet() {
        return debitAccNumSet;
    }

    public Long getCurrencyIdForCheckOriAmount() {
        return currencyIdForCheckOriAmount;
    }

    public void setCurrencyIdForCheckOriAmount(Long currencyIdForCheckOriAmount) {
        this.currencyIdForCheckOriAmount = currencyIdForCheckOriAmount;
    }

    public List<Long> getAcAccMasterIdList() {
        return acAccMasterIdList;
    }

    /** Entry counts: [0] debit, [1] credit. */
    public int[] getEntryCountWithDc() {
        return entryCountWithDc;
    }

    /** The voucher's messages: voucher-level errors, then entry messages. */
    public class MsgBuilder {
        /**
         * Two separate lists make voucher-level errors print before entry messages, whatever order
         * the two kinds were appended in.
         */
        private final List<String> errors = new ArrayList<>();
        private final List<String> entryMsgs = new ArrayList<>();

        public void appendErrorMsg(String msg) {
            errors.add(msg);
        }

        public void appendEntryMsg(String msg) {
            entryMsgs.add(msg);
        }

        public boolean isEmpty() {
            return errors.isEmpty() && entryMsgs.isEmpty();
        }

        /** The voucher number (or id, without one), then every message. */
        @Override
        public String toString() {
            // Example: billno "V001", errors ["a"], entry messages ["b"] gives "V001: a；b". A
            // blank billno with id 42 gives "42: a；b". Messages are joined with a full-width
            // semicolon.
            List<String> all = new ArrayList<>(errors);
            all.addAll(entryMsgs);
            return StringUtils.defaultIfBlank(vchDynWrapper.getString("billno"), String.valueOf(getVoucherId())) + ": " + String.join("；", all);
        }
    }
}
