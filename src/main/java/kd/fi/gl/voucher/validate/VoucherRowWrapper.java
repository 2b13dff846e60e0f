/*
 * Wraps one stored voucher entry row and reads its columns by fixed position, turning null numbers
 * into zero. The constructor resolves the account from column 7 through the shared VoucherContext
 * once, so every later getAccount call returns that same wrapper or null. The main and
 * supplementary cash-flow items start null and are held only after a caller sets them.
 * getCfMainItem wraps the main item afresh on each call.
 */
package kd.fi.gl.voucher.validate;

import java.math.BigDecimal;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * A stored voucher entry row, read by position in the order of {@link VoucherContext#ROW_SELECT};
 * the common assists follow under their keys.
 */
public class VoucherRowWrapper {
    private final Row row;
    private final AccountWrapper account;
    private DynamicObject mainCfItem;
    private DynamicObject suppCfItem;

    public VoucherRowWrapper(Row row, VoucherContext context) {
        this.row = row;
        // An account id of 0, including a null column, leaves the account null instead of asking
        // the context.
        this.account = longAt(7) == 0L ? null : context.getAccount(longAt(7));
    }

    /**
     * Reads a long column and maps null to 0, so the id getters never return null; for example, a
     * null column 6 gives getSuppCfItemId 0.
     */
    private long longAt(int index) {
        Long value = row.getLong(index);
        return value == null ? 0L : value;
    }

    /**
     * Null amounts read as BigDecimal.ZERO, so callers can call signum or add without null checks.
     */
    private BigDecimal decimalAt(int index) {
        BigDecimal value = row.getBigDecimal(index);
        return value == null ? BigDecimal.ZERO : value;
    }

    public Row getRow() {
        return row;
    }

    public String getString(int index) {
        return row.getString(index);
    }

    public long getVoucherId() {
        return longAt(0);
    }

    public Long getEntryId() {
        return longAt(1);
    }

    public long getMainCfItemId() {
        return longAt(4);
    }

    public BigDecimal getMainCfAmt() {
        return decimalAt(5);
    }

    public long getSuppCfItemId() {
        return longAt(6);
    }

    public AccountWrapper getAccount() {
        return account;
    }

    public BigDecimal getSuppCfAmt() {
        return decimalAt(8);
    }

    public int getSeq() {
        return (int) longAt(9);
    }

    public BigDecimal getCreditLocAmt() {
        return decimalAt(10);
    }

    public BigDecimal getCreditOriAmt() {
        return decimalAt(11);
    }

    public BigDecimal getDebitLocAmt() {
        return decimalAt(12);
    }

    public BigDecimal getDebitOriAmt() {
        return decimalAt(13);
    }

    public long getCfFlexGroupId() {
        return longAt(14);
    }

    public long getFlexGroupId() {
        return longAt(24);
    }

    public Long getCurrencyId() {
        return longAt(26);
    }

    public DynamicObject getMainCfItem() {
        return mainCfItem;
    }

    public void setMainCfItem(DynamicObject mainCfItem) {
        this.mainCfItem = mainCfItem;
    }

    public CfMainItemWrapper getCfMainItem() {
        return mainCfItem == null ? null : new CfMainItemWrapper(mainCfItem);
    }

    public DynamicObject getSuppCfItem() {
        return suppCfItem;
    }

    public void setSuppCfItem(DynamicObject suppCfItem) {
        this.suppCfItem = suppCfItem;
    }
}
