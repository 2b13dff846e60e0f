// Stand-in for the host platform: what a report query is run with.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;

public class ReportQueryParam {
    private final FilterInfo filter = new FilterInfo();
    private final Map<String, Object> customParam = new HashMap<>();
    private final ByBatchInfo byBatchInfo = new ByBatchInfo();

    public FilterInfo getFilter() {
        return filter;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public ByBatchInfo byBatchInfo() {
        return byBatchInfo;
    }

    /** How the report engine runs a query in batches: rows of the batch data set per query call, and the current ones. */
    public static class ByBatchInfo {
        private int countPerBatch = 1;
        private List<Row> currentBatchRows = new ArrayList<>();

        public int getCountPerBatch() {
            return countPerBatch;
        }

        public void setCountPerBatch(int countPerBatch) {
            this.countPerBatch = countPerBatch;
        }

        public List<Row> getCurrentBatchRows() {
            return currentBatchRows;
        }

        public void setCurrentBatchRows(List<Row> rows) {
            currentBatchRows = rows;
        }
    }
}
