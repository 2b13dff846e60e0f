// Stand-in for the host platform: the runner command "report FORMID [filter:K=V]…", the report engine. The form
// names the plug-in, default filters and columns; a value with commas is a list, "flex.FIELD" an assist dimension
// (value ids, none: all). It prints the plug-in's columns and the rows of every batch under the shown columns.
package kd.bos.host;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;

final class ReportCommand {
    private ReportCommand() {
    }

    static void run(List<String> args, PrintStream out) throws Exception {
        JSONObject form = Metadata.form(args.get(0));
        AbstractReportListDataPlugin plugin = Host.create(form.getString("plugin"));
        ReportQueryParam param = new ReportQueryParam();
        FilterInfo filter = param.getFilter();
        form.getJSONObject("filters").forEach(filter::addFilterItem);
        for (String arg : args.subList(1, args.size())) {
            if (!arg.startsWith("filter:")) {
                throw new IllegalArgumentException("unknown argument " + arg);
            }
            String key = arg.substring(7, arg.indexOf('='));
            String text = arg.substring(arg.indexOf('=') + 1);
            List<Object> list = new ArrayList<>();
            for (String s : text.split(",")) {
                if (!s.isEmpty()) {
                    list.add(Host.value(s));
                }
            }
            if (key.startsWith("flex.")) {
                filter.getFlexFilterItems().add(new FilterItemInfo(key.substring(5), list, "in"));
            } else {
                filter.addFilterItem(key, text.contains(",") ? list : Host.value(text));
            }
        }
        plugin.setQueryParam(param);
        List<AbstractReportColumn> columns = new ArrayList<>();
        for (JSONArray c : form.getJSONArray("columns").toJavaList(JSONArray.class)) {
            ReportColumn column = new ReportColumn();
            column.setFieldKey(c.getString(0));
            column.setCaption(c.getString(1));
            column.setFieldType(c.getString(2));
            columns.add(column);
        }
        List<String> keys = new ArrayList<>();
        for (AbstractReportColumn c : plugin.getColumns(columns)) {
            ReportColumn column = (ReportColumn) c;
            out.println("column " + column.getFieldKey() + " | " + column.getCaption() + (column.isHide() ? " | hidden" : ""));
            if (!column.isHide()) {
                keys.add(column.getFieldKey());
            }
        }
        List<DataSet> results = new ArrayList<>();
        try {
            DataSet batches = plugin.queryBatchBy(param);
            if (batches == null) {
                results.add(plugin.query(param, null));
            } else {
                List<Row> rows = new ArrayList<>();
                batches.forEach(rows::add);
                for (int i = 0, n = param.byBatchInfo().getCountPerBatch(); i < rows.size(); i += n) {
                    param.byBatchInfo().setCurrentBatchRows(rows.subList(i, Math.min(i + n, rows.size())));
                    results.add(plugin.query(param, null));
                }
            }
        } catch (Throwable t) {
            throw t instanceof Exception ? (Exception) t : new IllegalStateException(t);
        }
        out.println(String.join(" | ", keys));
        int n = 0;
        for (DataSet ds : results) {
            for (Row row : ds) {
                List<String> values = new ArrayList<>();
                for (String key : keys) {
                    int i = ds.getRowMeta().getFieldIndex(key, false);
                    values.add(i < 0 ? "" : Database.format(row.get(i)));
                }
                out.println(String.join(" | ", values));
                n++;
            }
        }
        out.println("(" + n + " rows)");
    }
}
