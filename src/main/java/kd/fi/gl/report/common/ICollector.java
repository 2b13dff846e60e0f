package kd.fi.gl.report.common;

/**
 * Collects the rows of a report: detail rows, opening rows and profit-and-loss transfer rows.
 */
public interface ICollector {
    void collect(Object[] data);

    void collectBeginData(Object[] data);

    void collectPLVoucher(Object[] data);
}
