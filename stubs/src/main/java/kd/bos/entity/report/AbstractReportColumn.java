// Stand-in for the host platform: a column (or column group) of a report grid.
package kd.bos.entity.report;

public abstract class AbstractReportColumn {
    private String caption;

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
