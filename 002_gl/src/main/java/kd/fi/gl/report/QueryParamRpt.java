package kd.fi.gl.report;

import kd.bos.entity.report.FilterInfo;

/**
 * The query parameters of a report, parsed from its filter.
 */
public class QueryParamRpt {

    private final String entityId;
    private final CurType curType;
    private final boolean showSumQty;

    /**
     * @param filter the report filter: {@code currency} is "all" or "base" (any other value is one
     *               currency), {@code showqty} shows quantities
     */
    public QueryParamRpt(FilterInfo filter, String entityId) {
        this.entityId = entityId;
        Object currency = filter.getValue("currency");
        this.curType = "all".equals(currency) ? CurType.ALL : "base".equals(currency) ? CurType.BASE : null;
        this.showSumQty = filter.getBoolean("showqty");
    }

    public String getEntityId() {
        return entityId;
    }

    /** The currency type; null when one currency is chosen. */
    public CurType getCurType() {
        return curType;
    }

    public boolean isShowSumQty() {
        return showSumQty;
    }
}
