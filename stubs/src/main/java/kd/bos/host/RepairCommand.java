// Stand-in for the host platform: the runner command "repair CLASS query|selected|condition [filter:K=V]…
// [ids:1,2]", the reciprocal data check page. It creates the check unit, prints the rows its check finds
// under the unit's columns, or runs a repair (of the ids, or by the filter) and prints the returned message.
package kd.bos.host;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;

final class RepairCommand {
    private RepairCommand() {
    }

    @SuppressWarnings("unchecked")
    static void run(List<String> args, PrintStream out) throws Exception {
        Object unit = Host.create(args.get(0));
        ReportQueryParam param = new ReportQueryParam();
        List<Long> ids = new ArrayList<>();
        for (String arg : args.subList(2, args.size())) {
            if (arg.startsWith("filter:")) {
                param.getFilter().addFilterItem(arg.substring(7, arg.indexOf('=')), Host.value(arg.substring(arg.indexOf('=') + 1)));
            } else if (arg.startsWith("ids:")) {
                for (String id : arg.substring(4).split(",")) {
                    ids.add(Long.parseLong(id.trim()));
                }
            } else {
                throw new IllegalArgumentException("unknown argument " + arg);
            }
        }
        switch (args.get(1)) {
            case "query":
                List<String> keys = new ArrayList<>();
                for (AbstractReportColumn column : (List<AbstractReportColumn>) call(unit, "getColums", new ArrayList<>())) {
                    keys.add(((ReportColumn) column).getFieldKey());
                }
                out.println(String.join(" | ", keys));
                int n = 0;
                for (Row row : (DataSet) call(unit, "queryCheckDataSet", param)) {
                    List<String> values = new ArrayList<>();
                    for (String key : keys) {
                        values.add(Database.format(row.get(key)));
                    }
                    out.println(String.join(" | ", values));
                    n++;
                }
                out.println("(" + n + " rows)");
                break;
            case "selected":
                out.println("message: " + call(unit, "repairSelected", param.getFilter().getValue("checktype"), ids));
                break;
            case "condition":
                out.println("message: " + call(unit, "repairByCondition", param));
                break;
            default:
                throw new IllegalArgumentException("unknown action " + args.get(1) + "; actions: query, selected, condition");
        }
    }

    /** Calls the unit's public method of that name; what it throws is thrown as is. */
    private static Object call(Object unit, String name, Object... args) throws Exception {
        for (Method method : unit.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(unit, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new IllegalArgumentException(unit.getClass().getName() + " has no method " + name);
    }
}
