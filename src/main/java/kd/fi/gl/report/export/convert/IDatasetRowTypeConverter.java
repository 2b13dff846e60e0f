package kd.fi.gl.report.export.convert;

import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;

/**
 * Turns a row of a report query into a report object.
 */
public interface IDatasetRowTypeConverter<T> {
    T convertTo(ReportQueryParam param, Row row);
}
