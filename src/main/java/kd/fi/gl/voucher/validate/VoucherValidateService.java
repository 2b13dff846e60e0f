/*
 * Runs a voucher through three ordered chains of validators: header checks, checks on one entry or
 * one raw data row, and checks over the summary of all entries. Each public method walks its chain
 * in list order and skips validators whose isEnable is false. It returns the result of every
 * validator that ran and pushes any failure text into the wrapper's message builder. The chains
 * are static lists filled once in the static block and shared by every call. The header chain
 * stops at its first failure, the entry chains stop when cancelValidate says so, and the summary
 * chain runs every enabled validator.
 */
package kd.fi.gl.voucher.validate;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import kd.fi.gl.validate.bigdata.ValidateResult;
import kd.fi.gl.voucher.validate.bill.BillContextInitializer;
import kd.fi.gl.voucher.validate.bill.BillValidator;
import kd.fi.gl.voucher.validate.bill.DtxVchValidator;
import kd.fi.gl.voucher.validate.bill.IVoucherValidator;
import kd.fi.gl.voucher.validate.bill.PeriodValidator;
import kd.fi.gl.voucher.validate.bill.VoucherNumberValidator;
import kd.fi.gl.voucher.validate.bill.VoucherTypeValidator;
import kd.fi.gl.voucher.validate.entry.AccountControlValidator;
import kd.fi.gl.voucher.validate.entry.AccountInitValidator;
import kd.fi.gl.voucher.validate.entry.AmountQtyValidator;
import kd.fi.gl.voucher.validate.entry.CashFlowDesignValidator;
import kd.fi.gl.voucher.validate.entry.CashFlowSummaryValidator;
import kd.fi.gl.voucher.validate.entry.CashFlowValidator;
import kd.fi.gl.voucher.validate.entry.ComAssistValidator;
import kd.fi.gl.voucher.validate.entry.DataSetRowFilter;
import kd.fi.gl.voucher.validate.entry.DescValidator;
import kd.fi.gl.voucher.validate.entry.EntryCountValidator;
import kd.fi.gl.voucher.validate.entry.ExpireDateValidator;
import kd.fi.gl.voucher.validate.entry.FlexValueValidator;
import kd.fi.gl.voucher.validate.entry.IVchEntriesSummaryValidator;
import kd.fi.gl.voucher.validate.entry.IVchEntryValidator;
import kd.fi.gl.voucher.validate.entry.LocAmountTotalValidator;
import kd.fi.gl.voucher.validate.entry.OriAmountTotalValidator;
import kd.fi.gl.voucher.validate.entry.ReciEntryValidator;
import kd.fi.gl.voucher.validate.entry.ReciValidator;
import kd.fi.gl.voucher.validate.entry.VchEntriesSummarySetter;
import kd.fi.gl.voucher.validate.entry.VchEntryCollector;
import kd.fi.gl.voucher.validate.entry.VoucherCheckValidator;
import kd.fi.gl.voucher.validate.entry.VoucherTypeControlValidator;

public class VoucherValidateService {
    /**
     * No instances; everything is reached through the static methods.
     */
    private VoucherValidateService() {

    }

    /**
     * List order is run order, and validateBill breaks on the first failure, so a validator here
     * runs only when every enabled one before it succeeded.
     */
    private static final List<IVoucherValidator> BILL_VALIDATORS = new ArrayList<>(5);
    /**
     * Shared by validateEntry and validateDataSetRow, so each validator here must answer both the
     * entry-wrapper and the data-row overloads of isEnable and validate.
     */
    private static final List<IVchEntryValidator> VCH_ENTRY_VALIDATORS = new ArrayList<>(8);
    /**
     * Nothing in validateEntries stops this chain, so every enabled validator here runs and list
     * order fixes the order of their joined messages.
     */
    private static final List<IVchEntriesSummaryValidator> VCH_ENTRIES_VALIDATORS = new ArrayList<>(9);

    static {
        BILL_VALIDATORS.add(new PeriodValidator());
        BILL_VALIDATORS.add(new BillValidator());
        BILL_VALIDATORS.add(new VoucherTypeValidator());
        BILL_VALIDATORS.add(new DtxVchValidator());
        BILL_VALIDATORS.add(new BillContextInitializer());
        BILL_VALIDATORS.add(new VoucherNumberValidator());

        // DataSetRowFilter is first, so if its cancelValidate returns true for its result, no
        // other entry validator runs.
        VCH_ENTRY_VALIDATORS.add(new DataSetRowFilter());
        VCH_ENTRY_VALIDATORS.add(new AccountInitValidator());
        VCH_ENTRY_VALIDATORS.add(new ReciEntryValidator());
        VCH_ENTRY_VALIDATORS.add(new VchEntryCollector());
        VCH_ENTRY_VALIDATORS.add(new DescValidator());
        VCH_ENTRY_VALIDATORS.add(new AccountControlValidator());
        VCH_ENTRY_VALIDATORS.add(new FlexValueValidator());
        VCH_ENTRY_VALIDATORS.add(new ExpireDateValidator());
        VCH_ENTRY_VALIDATORS.add(new AmountQtyValidator());
        VCH_ENTRY_VALIDATORS.add(new CashFlowValidator());
        VCH_ENTRY_VALIDATORS.add(new ComAssistValidator());

        VCH_ENTRIES_VALIDATORS.add(new VchEntriesSummarySetter());
        VCH_ENTRIES_VALIDATORS.add(new EntryCountValidator());
        VCH_ENTRIES_VALIDATORS.add(new LocAmountTotalValidator());
        VCH_ENTRIES_VALIDATORS.add(new OriAmountTotalValidator());
        VCH_ENTRIES_VALIDATORS.add(new CashFlowDesignValidator());
        VCH_ENTRIES_VALIDATORS.add(new CashFlowSummaryValidator());
        VCH_ENTRIES_VALIDATORS.add(new VoucherCheckValidator());
        VCH_ENTRIES_VALIDATORS.add(new ReciValidator());
        VCH_ENTRIES_VALIDATORS.add(new VoucherTypeControlValidator());
    }

    /**
     * The returned list ends with the failing result if there is one, and only that message is
     * appended as a voucher error. For example, if PeriodValidator is enabled and fails, the list
     * holds one result and BillValidator never runs. An empty list means every validator was
     * disabled.
     */
    public static List<ValidateResult> validateBill(VchExtDataEntityWrapper vchExtDataEntityWrapper, VoucherContext voucherContext) {
        List<ValidateResult> resultList = new ArrayList<>(BILL_VALIDATORS.size());
        for (IVoucherValidator validator : BILL_VALIDATORS) {
            if (!validator.isEnable(vchExtDataEntityWrapper, voucherContext)) {
                continue;
            }
            ValidateResult result = validator.validate(vchExtDataEntityWrapper, voucherContext);
            resultList.add(result);
            if (!result.isSuccess()) {
                vchExtDataEntityWrapper.getMsgBuilder().appendErrorMsg(result.getMsg());
                break;
            }
        }
        return resultList;
    }

    /**
     * Every failing message with text is reported together as one entry message, tagged with the
     * entry's seq and account number. For example, failures "A" and "B" become "A；B", joined with
     * a full-width semicolon. A failure with a blank message is still returned but adds no text.
     * When no failure has text, nothing is appended.
     */
    public static List<ValidateResult> validateEntry(VchExtDataEntityWrapper vchExtDataEntityWrapper,VchEntryWrapper vchEntryWrapper,VoucherContext voucherContext) {
        List<ValidateResult> resultList = new ArrayList<>(VCH_ENTRY_VALIDATORS.size());
        List<String> errList = new ArrayList<>(VCH_ENTRY_VALIDATORS.size());
        for (IVchEntryValidator vchEntryValidator : VCH_ENTRY_VALIDATORS) {
            if (!vchEntryValidator.isEnable(vchExtDataEntityWrapper,vchEntryWrapper,voucherContext)) {
                continue;
            }
            ValidateResult result = vchEntryValidator.validate(vchExtDataEntityWrapper,vchEntryWrapper,voucherContext);
            resultList.add(result);
            if (!result.isSuccess() && StringUtils.isNotBlank(result.getMsg())) {
                errList.add(result.getMsg());
            }
            // cancelValidate is asked only after the result is recorded, so a stopping validator's
            // own failure is still both returned and reported.
            if (vchEntryValidator.cancelValidate(result)) {
                break;
            }
        }
        if (!errList.isEmpty()) {
            vchExtDataEntityWrapper.getMsgBuilder()
                    .appendEntryMsg(VoucherValidateMsgFormatter.get()
                            .createEntryErrorMsg(vchEntryWrapper.getSeq(),vchEntryWrapper.getAccNum(), String.join("；", errList.toArray(new String[0]))));
        }
        return  resultList;
    }

    /**
     * Same chain as validateEntry, but it goes through the overloads that also take a raw
     * VoucherRowWrapper. Here vchEntryWrapper may be null.
     */
    public static List<ValidateResult> validateDataSetRow(VchExtDataEntityWrapper vchExtDataEntityWrapper,VchEntryWrapper vchEntryWrapper,VoucherRowWrapper voucherRowWrapper,VoucherContext voucherContext) {
        List<ValidateResult> resultList = new ArrayList<>(VCH_ENTRY_VALIDATORS.size());
        List<String> errList = new ArrayList<>(VCH_ENTRY_VALIDATORS.size());
        for (IVchEntryValidator vchEntryValidator : VCH_ENTRY_VALIDATORS) {
            if (!vchEntryValidator.isEnable(vchExtDataEntityWrapper,vchEntryWrapper,voucherRowWrapper,voucherContext)) {
                continue;
            }
            ValidateResult result = vchEntryValidator.validate(vchExtDataEntityWrapper,vchEntryWrapper,voucherRowWrapper,voucherContext);
            resultList.add(result);
            if (!result.isSuccess() && StringUtils.isNotBlank(result.getMsg())) {
                errList.add(result.getMsg());
            }
            if (vchEntryValidator.cancelValidate(result)) {
                break;
            }
        }
        if (!errList.isEmpty()) {
            if (vchEntryWrapper != null) {
                vchExtDataEntityWrapper.getMsgBuilder()
                        .appendEntryMsg(VoucherValidateMsgFormatter.get()
                                .createEntryErrorMsg(vchEntryWrapper.getSeq(),vchEntryWrapper.getAccNum(), String.join("；", errList.toArray(new String[0]))));
            } else {
                // Without an entry wrapper, the seq and account number come from the row. A row
                // with no account gets an empty account number instead of failing on null.
                vchExtDataEntityWrapper.getMsgBuilder()
                        .appendEntryMsg(VoucherValidateMsgFormatter.get()
                                .createEntryErrorMsg(voucherRowWrapper.getSeq(),voucherRowWrapper.getAccount() == null ? "":voucherRowWrapper.getAccount().getNumber(), String.join("；", errList.toArray(new String[0]))));
            }
        }
        return  resultList;
    }

    /**
     * A failure does not stop this chain. All failing messages are joined with "；" into one
     * voucher-level error, and unlike the entry chains they are not filtered for blank text.
     */
    public static List<ValidateResult> validateEntries(VchExtDataEntityWrapper vchExtDataEntityWrapper, VoucherContext voucherContext) {
        List<ValidateResult> resultList = new ArrayList<>(VCH_ENTRIES_VALIDATORS.size());
        List<String> errList = new ArrayList<>(VCH_ENTRIES_VALIDATORS.size());
        for (IVchEntriesSummaryValidator validator : VCH_ENTRIES_VALIDATORS) {
            if (!validator.isEnable(vchExtDataEntityWrapper, voucherContext)) {
                continue;
            }
            ValidateResult result = validator.validate(vchExtDataEntityWrapper, voucherContext);
            resultList.add(result);
            if (!result.isSuccess()) {
                errList.add(result.getMsg());
            }
        }
        if (!errList.isEmpty()) {
            vchExtDataEntityWrapper.getMsgBuilder()
                    .appendErrorMsg(String.join("；", errList.toArray(new String[0])));
        }
        return resultList;
    }
}
