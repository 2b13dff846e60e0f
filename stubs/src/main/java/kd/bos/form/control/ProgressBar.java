// Stand-in for the host platform: a bar that shows a percent.
package kd.bos.form.control;

public class ProgressBar extends Control {
    private Integer percent;

    public ProgressBar(String key) {
        super(key);
    }

    public Integer getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
