package kd.fi.gl.report.auxi;

import kd.fi.gl.report.common.IReportQuery;
import kd.fi.gl.report.subledger.SubLedgerCollector;

/**
 * The collector of the auxiliary ledger: its voucher limit is its own property, and its schemas keep at most
 * {@link #getConstantLimitDataBalance()} groups.
 */
public class AuxSubLedgerCollector extends SubLedgerCollector {
    public AuxSubLedgerCollector(IReportQuery reportQuery) {
        super(reportQuery);
    }

    public static int getConstantLimitDataBalance() {
        return 100000;
    }
}
