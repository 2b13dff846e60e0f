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
        this.account = l(7) == 0L ? null : context.getAccount(l(7));
    }

    private long l(int index) {
        Long value = row.getLong(index);
        return value == null ? 0L : value;
    }

    private BigDecimal d(int index) {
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
        return l(0);
    }

    public Long getEntryId() {
        return l(1);
    }

    public long getMainCfItemId() {
        return l(4);
    }

    public BigDecimal getMainCfAmt() {
        return d(5);
    }

    public long getSuppCfItemId() {
        return l(6);
    }

    public AccountWrapper getAccount() {
        return account;
    }

    public BigDecimal getSuppCfAmt() {
        return d(8);
    }

    public int getSeq() {
        return (int) l(9);
    }

    public BigDecimal getCreditLocAmt() {
        return d(10);
    }

    public BigDecimal getCreditOriAmt() {
        return d(11);
    }

    public BigDecimal getDebitLocAmt() {
        return d(12);
    }

    public BigDecimal getDebitOriAmt() {
        return d(13);
    }

    public long getCfFlexGroupId() {
        return l(14);
    }

    public long getFlexGroupId() {
        return l(24);
    }

    public Long getCurrencyId() {
        return l(26);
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
