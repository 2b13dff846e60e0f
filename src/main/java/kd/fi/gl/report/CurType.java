package kd.fi.gl.report;

/**
 * The currency a report shows: every currency, or the local (base) currency.
 */
public enum CurType {
    ALL, BASE
}
