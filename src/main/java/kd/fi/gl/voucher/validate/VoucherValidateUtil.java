/*
 * Builds a running summary of a voucher's entries, then writes derived totals and cash-flow status
 * codes back onto the voucher header. sumEntry is called once per entry, from either an entry
 * wrapper or a raw data row, and both overloads apply the same rules to a VoucherEntriesSummary.
 * setSummary reads that summary, so every entry must be summed before it is called. It sets
 * "mainstatus", "suppstatus", the description and the local debit and credit totals, and uses
 * setSuppStatus for the secondary status.
 */
package kd.fi.gl.voucher.validate;

import java.math.BigDecimal;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.constant.GLField;
import kd.fi.gl.util.VoucherEntriesSummary;
import kd.fi.gl.wrap.DynWrapper;

public class VoucherValidateUtil {

    private VoucherValidateUtil() {
    }

    /**
     * Local and original amounts are accumulated under a key made by joining the entry's values
     * for the table's balanced common assist fields with commas. For example, values 101 and 7
     * give the key "101,7".
     */
    public static void sumEntry(VoucherEntriesSummary summary,VchEntryWrapper vchEntryWrapper,ComAssistTable accountTable) {
        AccountWrapper account = vchEntryWrapper.getAccount();
        BigDecimal debitLoc = vchEntryWrapper.getDebitLocAmt();
        BigDecimal creditLoc = vchEntryWrapper.getCreditLocAmt();
        String joiningCommonAssistValue = accountTable.getBalancedCommonAssistKeys().stream()
                .map(key -> vchEntryWrapper.getString(GLField.id_(key)))
                .collect(Collectors.joining(","));
        summary.getDebitLocTotal().accumulate(joiningCommonAssistValue, debitLoc);
        summary.getCreditLocTotal().accumulate(joiningCommonAssistValue, creditLoc);

        summary.getDebitOriTotal().accumulate(joiningCommonAssistValue, vchEntryWrapper.getDebitOriAmt());
        summary.getCreditOriTotal().accumulate(joiningCommonAssistValue, vchEntryWrapper.getCreditOriAmt());

        // Only the entry with seq 1 supplies the voucher description.
        if (1 == vchEntryWrapper.getSeq()) {
            summary.setVchDesc(vchEntryWrapper.getString("edescription"));
        }
        // A cash-account entry only moves the cash net total by debit minus credit (debit 500 and
        // credit 0 add 500), then returns. It therefore never sets the isPl flags, cash-flow
        // designations or net profit.
        if (account.isCash()) {
            if (!summary.isExistsCashAccount()) {
                summary.setExistsCashAccount(true);
            }
            summary.setCashAccountDebitTotal(summary.getCashAccountDebitTotal().add(debitLoc).subtract(creditLoc));

            return;
        }
        // These flags only ever go from false to true across entries.
        boolean isPlAccount = account.isPl();
        if (!summary.isExistsNotCachNotPlAccount() && !isPlAccount) {
            summary.setExistsNotCachNotPlAccount(true);
        }
        if (!summary.isExistsPlAccount() && isPlAccount) {
            summary.setExistsPlAccount(true);
        }

        DynWrapper mainItem = vchEntryWrapper.getMainCfItem();
        BigDecimal mainCfAmt = vchEntryWrapper.getMainCfAmt();
        DynWrapper suppItem = vchEntryWrapper.getSuppCfItem();
        BigDecimal suppCfAmt = vchEntryWrapper.getSuppCfAmt();

        // The main cash-flow amount is signed by direction: "o" subtracts and anything else adds.
        // For example, 300 with another direction plus 100 with "o" leaves 200. Items flagged
        // isdealactivity add the same signed amount to amtOnActivities.
        if (mainItem != null) {
            if (!summary.isMainCfDesignated()) {
                summary.setMainCfDesignated(true);
            }
            boolean in = true;
            if ("o".equals(mainItem.getString("direction"))) {
                summary.setDesiginatedMainAmt(summary.getDesiginatedMainAmt().subtract(mainCfAmt));
                in = false;
            } else {
                summary.setDesiginatedMainAmt(summary.getDesiginatedMainAmt().add(mainCfAmt));
            }
            boolean isDealActivity = mainItem.getBoolean("isdealactivity");
            if (!summary.isMainCfDesignatedOnPlAcct() && isPlAccount) {
                summary.setMainCfDesignatedOnPlAcct(true);
            }
            if (isDealActivity) {
                BigDecimal amtOnActivities = summary.getAmtOnActivities();
                amtOnActivities = in ? amtOnActivities.add(mainCfAmt) : amtOnActivities.subtract(mainCfAmt);
                summary.setAmtOnActivities(amtOnActivities);
            }
        }

        // For an isPl account, net profit rises by credit and falls by debit: a credit of 100 adds
        // 100, a debit of 40 removes 40.
        if (isPlAccount) {
            summary.setNetProfit(summary.getNetProfit().add(creditLoc).subtract(debitLoc));
        }

        // Supplementary amounts are always added, with no direction sign.
        if (suppItem != null) {
            summary.setDesiginatedSuppAmt(summary.getDesiginatedSuppAmt().add(suppCfAmt));
            if(!summary.isSuppCfDesignated()){
                summary.setSuppCfDesignated(true);
            }
        }
    }

    /**
     * Same rules as the entry-wrapper overload, but it reads a raw data row and writes into the
     * voucher wrapper's own summary. Assist values are looked up by key name in the row. The
     * description is taken from position 27 when position 9 holds "1".
     */
    public static void sumEntry(VchExtDataEntityWrapper vchExtDataEntityWrapper, VoucherRowWrapper vchRowWrapper,ComAssistTable accountTable) {
        AccountWrapper account = vchRowWrapper.getAccount();
        BigDecimal debitLoc = vchRowWrapper.getDebitLocAmt();
        BigDecimal creditLoc = vchRowWrapper.getCreditLocAmt();
        VoucherEntriesSummary summary = vchExtDataEntityWrapper.getVoucherEntriesSummary();
        String joiningCommonAssistValue = accountTable.getBalancedCommonAssistKeys().stream()
                .map(key -> vchRowWrapper.getRow().getString(key))
                .collect(Collectors.joining(","));
        summary.getDebitLocTotal().accumulate(joiningCommonAssistValue, debitLoc);
        summary.getCreditLocTotal().accumulate(joiningCommonAssistValue, creditLoc);

        summary.getDebitOriTotal().accumulate(joiningCommonAssistValue, vchRowWrapper.getDebitOriAmt());
        summary.getCreditOriTotal().accumulate(joiningCommonAssistValue, vchRowWrapper.getCreditOriAmt());

        if ("1".equals(vchRowWrapper.getString(9))) {
            summary.setVchDesc(vchRowWrapper.getString(27));
        }
        if (account.isCash()) {
            if (!summary.isExistsCashAccount()) {
                summary.setExistsCashAccount(true);
            }
            summary.setCashAccountDebitTotal(summary.getCashAccountDebitTotal().add(debitLoc).subtract(creditLoc));
            return;
        }
        boolean isPlAccount = account.isPl();
        if (!summary.isExistsNotCachNotPlAccount() && !isPlAccount) {
            summary.setExistsNotCachNotPlAccount(true);
        }
        if (!summary.isExistsPlAccount() && isPlAccount) {
            summary.setExistsPlAccount(true);
        }

        DynamicObject mainItem = vchRowWrapper.getMainCfItem();
        BigDecimal mainCfAmt = vchRowWrapper.getMainCfAmt();
        DynamicObject suppItem = vchRowWrapper.getSuppCfItem();
        BigDecimal suppCfAmt = vchRowWrapper.getSuppCfAmt();
        if (mainItem != null) {
            if (!summary.isMainCfDesignated()) {
                summary.setMainCfDesignated(true);
            }
            boolean in = true;
            if ("o".equals(mainItem.getString("direction"))) {
                summary.setDesiginatedMainAmt(summary.getDesiginatedMainAmt().subtract(mainCfAmt));
                in = false;
            } else {
                summary.setDesiginatedMainAmt(summary.getDesiginatedMainAmt().add(mainCfAmt));
            }
            boolean isDealActivity = mainItem.getBoolean("isdealactivity");
            if (!summary.isMainCfDesignatedOnPlAcct() && isPlAccount) {
                summary.setMainCfDesignatedOnPlAcct(true);
            }
            if (isDealActivity) {
                BigDecimal amtOnActivities = summary.getAmtOnActivities();
                amtOnActivities = in ? amtOnActivities.add(mainCfAmt) : amtOnActivities.subtract(mainCfAmt);
                summary.setAmtOnActivities(amtOnActivities);
            }
        }

        if (isPlAccount) {
            summary.setNetProfit(summary.getNetProfit().add(creditLoc).subtract(debitLoc));
        }

        if (suppItem != null) {
            summary.setDesiginatedSuppAmt(summary.getDesiginatedSuppAmt().add(suppCfAmt));
            if(!summary.isSuppCfDesignated()){
                summary.setSuppCfDesignated(true);
            }
        }
    }

    /**
     * When isProfitVch or isCarryOverVch holds, both statuses are "0" whatever the entries are.
     * Otherwise, if there is a cash account together with an isPl or other account, mainstatus is
     * set this way: "3" when the designated main amount equals the cash net total, "2" when it
     * differs, and "1" when no main item was designated.
     */
    public static void setSummary(VchExtDataEntityWrapper vchExtDataEntityWrapper) {
        VoucherEntriesSummary summary = vchExtDataEntityWrapper.getVoucherEntriesSummary();
        VchDynWrapper vchDynWrapper = vchExtDataEntityWrapper.getVchDynWrapper();
        if (vchExtDataEntityWrapper.isProfitVch() || vchExtDataEntityWrapper.isCarryOverVch()) {
            // 损益结转凭证和结转凭证，无主现流和次现流
            vchDynWrapper.set("mainstatus", "0");
            vchDynWrapper.set("suppstatus", "0");
        } else {

            if (summary.isExistsCashAccount()) {
                if (summary.isExistsPlAccount()) {
                    if (summary.isMainCfDesignated()) {
                        // Example: cash entries with debit 500 and credit 200 give a net of 300.
                        // Designated main items summing to 300 give "3"; summing to 250 give "2".
                        if (summary.getDesiginatedMainAmt().compareTo(summary.getCashAccountDebitTotal()) == 0) {
                            vchDynWrapper.set("mainstatus", "3");
                        } else {
                            vchDynWrapper.set("mainstatus", "2");
                        }
                        // In this branch the supplementary status is computed only when a main
                        // item was designated; otherwise it is forced to "0".
                        setSuppStatus(vchDynWrapper, summary);
                    } else {
                        vchDynWrapper.set("mainstatus", "1");
                        vchDynWrapper.set("suppstatus", "0");
                    }
                } else {
                    if (summary.isExistsNotCachNotPlAccount()) {
                        if (summary.isMainCfDesignated()) {
                            if (summary.getDesiginatedMainAmt().compareTo(summary.getCashAccountDebitTotal()) == 0) {
                                vchDynWrapper.set("mainstatus", "3");
                            } else {
                                vchDynWrapper.set("mainstatus", "2");
                            }
                        } else {
                            vchDynWrapper.set("mainstatus", "1");
                        }
                        setSuppStatus(vchDynWrapper, summary);
                    } else {
                        // Only cash accounts: both statuses are "0".
                        vchDynWrapper.set("mainstatus", "0");
                        vchDynWrapper.set("suppstatus", "0");
                    }
                }
            } else {
                // With no cash account, mainstatus is "0". The supplementary status is computed
                // only when isPl accounts exist alongside other accounts.
                if (summary.isExistsPlAccount()) {
                    vchDynWrapper.set("mainstatus", "0");
                    if (summary.isExistsNotCachNotPlAccount()) {
                        setSuppStatus(vchDynWrapper, summary);
                    } else {
                        vchDynWrapper.set("suppstatus", "0");
                    }
                } else {
                    vchDynWrapper.set("mainstatus", "0");
                    // With no cash and no isPl account, the status depends only on designations:
                    // "a" when there are none, "c" when they net to zero, and "b" otherwise.
                    if (summary.isSuppCfDesignated()) {
                        if(summary.getDesiginatedSuppAmt().compareTo(BigDecimal.ZERO) == 0) {
                            vchDynWrapper.set("suppstatus", "c");
                        }else{
                            vchDynWrapper.set("suppstatus", "b");
                        }
                    } else {
                        vchDynWrapper.set("suppstatus", "a");
                    }
                }
            }
        }
        // Written on every path, including profit and carry-over vouchers. The header totals come
        // from the local-amount accumulators, not the original ones.
        vchDynWrapper.set("vdescription", summary.getVchDesc());
        vchDynWrapper.set("debitlocamount", summary.getDebitLocTotal().sum());
        vchDynWrapper.set("creditlocamount", summary.getCreditLocTotal().sum());
    }

    /**
     * The expected secondary amount is amtOnActivities minus netProfit, compared with the
     * designated supplementary total. Example: 300 minus 100 gives 200. A designated total of 200
     * yields "3" if any supplementary item was designated, else "0". A total of 150 yields "2", or
     * "1" if none was designated.
     */
    private static void setSuppStatus(VchDynWrapper vchDynWrapper, VoucherEntriesSummary result) {
        BigDecimal suppAmt = result.getAmtOnActivities().subtract(result.getNetProfit());
        if (suppAmt.compareTo(result.getDesiginatedSuppAmt()) != 0) {
            //如果存在现金类科目且没有指定的主现金流，次现流即便是对的也不成立，只能算不可解析
            if (result.isExistsCashAccount() && !result.isMainCfDesignated()) {
                vchDynWrapper.set("suppstatus", "0");
            } else {
                if (result.isSuppCfDesignated()) {
                    vchDynWrapper.set("suppstatus", "2");
                } else {
                    vchDynWrapper.set("suppstatus", "1");
                }
            }
        } else {
            if (suppAmt.compareTo(result.getDesiginatedSuppAmt()) == 0) {
                if (result.isSuppCfDesignated()) {
                    vchDynWrapper.set("suppstatus", "3");
                } else {
                    vchDynWrapper.set("suppstatus", "0");
                }
            }
        }
    }
}
