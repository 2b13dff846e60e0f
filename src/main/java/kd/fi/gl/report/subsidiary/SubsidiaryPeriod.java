package kd.fi.gl.report.subsidiary;

import java.util.Date;

/**
 * A period of the report range.
 */
public class SubsidiaryPeriod {
    private final Date enddate;

    public SubsidiaryPeriod(Date enddate) {
        this.enddate = enddate;
    }

    public Date getEnddate() {
        return enddate;
    }
}
