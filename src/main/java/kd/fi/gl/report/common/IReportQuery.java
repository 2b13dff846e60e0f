package kd.fi.gl.report.common;

/**
 * A report query: what a collector reads its selectors, schemas and columns from.
 */
public interface IReportQuery {
}
