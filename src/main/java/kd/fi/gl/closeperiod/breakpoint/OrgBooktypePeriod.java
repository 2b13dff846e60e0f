package kd.fi.gl.closeperiod.breakpoint;

/**
 * An org, book type and period whose voucher numbers are checked, with the book type's name and
 * whether it is chosen.
 */
public class OrgBooktypePeriod {
    private final Long orgId;
    private final Long booktypeId;
    private final Long periodId;
    private boolean checked;
    private String bookName;

    public OrgBooktypePeriod(Long orgId, Long booktypeId, Long periodId) {
        this.orgId = orgId;
        this.booktypeId = booktypeId;
        this.periodId = periodId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Long getBooktypeId() {
        return booktypeId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }
}
