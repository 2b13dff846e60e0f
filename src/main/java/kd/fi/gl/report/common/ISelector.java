package kd.fi.gl.report.common;

import java.util.function.Supplier;

import kd.bos.algo.DataSet;

/**
 * A query of a report and what its rows give a collector.
 */
public interface ISelector {
    OutPutFunction getOutPutFunction();

    /** The rows; the selectors of {@link #of} do not read the option. */
    DataSet getDataSet(Object option);

    static ISelector of(Supplier<DataSet> query, OutPutFunction function) {
        return new ISelector() {
            @Override
            public OutPutFunction getOutPutFunction() {
                return function;
            }

            @Override
            public DataSet getDataSet(Object option) {
                return query.get();
            }
        };
    }
}
