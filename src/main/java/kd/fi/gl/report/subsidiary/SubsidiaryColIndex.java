/*
 * Resolves the positions of the auxiliary ledger's row columns by name against one RowMeta, which
 * is supplied only through ofAux. The assist value positions are looked up once at creation and
 * kept in a list. Every other getter looks up its name again on each call, so a caller in a loop
 * may want to keep the result.
 */
package kd.fi.gl.report.subsidiary;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.RowMeta;

/**
 * The column indexes of the auxiliary ledger's rows; -1 for a column the rows do not have.
 */
public class SubsidiaryColIndex {
    private final RowMeta meta;
    private final List<Integer> flexIndexes = new ArrayList<>();

    private SubsidiaryColIndex(RowMeta meta) {
        this.meta = meta;
    }

    /**
     * flexFieldNames sets the order of the list. A name the meta lacks still adds an entry, as -1,
     * so the positions stay aligned with the names.
     */
    public static SubsidiaryColIndex ofAux(RowMeta meta, List<String> flexFieldNames) {
        SubsidiaryColIndex index = new SubsidiaryColIndex(meta);
        flexFieldNames.forEach(name -> index.flexIndexes.add(index.i(name)));
        return index;
    }

    private int i(String name) {
        // Passing false makes an unknown name come back as -1 rather than raise an error.
        return meta.getFieldIndex(name, false);
    }

    /** The assist value columns, in flex tuple order. */
    public List<Integer> getFlexIndexes() {
        return flexIndexes;
    }

    public int getAccountId() {
        return i("account");
    }

    public int getAccountName() {
        return i("accountname");
    }

    public int getAccountDc() {
        return i("accountdc");
    }

    public int getAccountNumber() {
        return i("accountnumber");
    }

    public int getOrgId() {
        return i("org");
    }

    public int getBizDate() {
        return i("bizdate");
    }

    /**
     * The booked date is the date column here; the business date has its own getter, getBizDate.
     */
    public int getDateField() {
        return i("bookeddate");
    }

    /**
     * This column holds the booked date as yyyy-MM-dd text on voucher rows. It is empty on opening
     * rows and "z" on sum rows.
     */
    public int getBookedDateStr() {
        return i("bookeddatestr");
    }

    public int getVoucherDesc() {
        return i("description");
    }

    public int getVoucherId() {
        return i("voucherid");
    }

    public int getFentryId() {
        return i("fentryid");
    }

    public int getVoucherNumber() {
        return i("vouchernumber");
    }

    public int getVtNumber() {
        return i("vtnumber");
    }

    public int getBillNo() {
        return i("billno");
    }

    public int getPeriod() {
        return i("period");
    }

    public int getMeasureUnit() {
        return i("measureunit");
    }

    public int getCurrencyColumn() {
        return i("currency");
    }

    public int getBaseCurrency() {
        return i("basecurrency");
    }

    /**
     * dc holds the sign of the local end balance as "1", "-1" or "0", as set by ReportBalanceUtil.
     */
    public int getDc() {
        return i("dc");
    }

    public int getEndFor() {
        return i("endfor");
    }

    public int getEndLocal() {
        return i("endlocal");
    }

    public int getEndQty() {
        return i("endqty");
    }

    public int getCreditFor() {
        return i("creditfor");
    }

    public int getCreditQty() {
        return i("creditqty");
    }

    public int getDebitFor() {
        return i("debitfor");
    }

    public int getDebitQty() {
        return i("debitqty");
    }

    public int getCreditLocal() {
        return i("creditlocal");
    }

    public int getDebitLocal() {
        return i("debitlocal");
    }

    public int getRowType() {
        return i("rowtype");
    }

    public int getNameCtrlDate() {
        return i("namectrldate");
    }
}
