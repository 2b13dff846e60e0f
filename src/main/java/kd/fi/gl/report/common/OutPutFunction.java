package kd.fi.gl.report.common;

import kd.bos.algo.Row;

/**
 * Turns a selector row into calls of a collector.
 */
public interface OutPutFunction {
    void output(Row row, ICollector collector);
}
