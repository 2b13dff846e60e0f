// Stand-in for the host platform: the runner command "task CLASS", the data-check service. It creates
// the task, runs execute() and prints the return value and every result the task saved.
package kd.bos.host;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataType;
import kd.bos.algo.MemDataSet;
import kd.bos.algo.RowMeta;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;

final class TaskCommand {
    private TaskCommand() {
    }

    static void run(List<String> args, PrintStream out) throws Exception {
        FIDataCheckTask task = (FIDataCheckTask) Class.forName(args.get(0)).getDeclaredConstructor().newInstance();
        FIDataCheckUtil.results().clear();
        out.println("execute: " + task.execute());
        DataType text = DataType.StringType;
        Host.print(new MemDataSet(new RowMeta(new String[]{"checkkey", "app", "passed", "message", "classname"},
                new DataType[]{text, text, DataType.BooleanType, text, text}), new ArrayList<>(FIDataCheckUtil.results())), out);
    }
}
