package kd.fi.gl.report;

import kd.bos.entity.report.FilterInfo;

/**
 * The query parameters of a report over several orgs.
 */
public class MulOrgQPRpt extends QueryParamRpt {
    private boolean showAssist;
    private boolean showOrg;

    public MulOrgQPRpt(FilterInfo filter, String entityId) {
        super(filter, entityId);
    }

    /** The report has assist columns. */
    public void setShowAssist(boolean showAssist) {
        this.showAssist = showAssist;
    }

    /** The report has an org column. */
    public void setShowOrg(boolean showOrg) {
        this.showOrg = showOrg;
    }

    public boolean isShowQty() {
        return isShowSumQty();
    }
}
