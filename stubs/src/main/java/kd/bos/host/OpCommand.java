// Stand-in for the host platform: the runner's `op ENTITY OPERATION [PK…] [var:K=V]…` command.
package kd.bos.host;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

final class OpCommand implements Host.Command {
    @Override
    public void run(List<String> args, PrintStream out) {
        OperateOption option = OperateOption.create();
        List<Object> pks = new ArrayList<>();
        for (String arg : args.subList(2, args.size())) {
            if (arg.startsWith("var:")) {
                option.setVariableValue(arg.substring(4, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else {
                pks.add(Host.value(arg));
            }
        }
        OperationResult result = OperationServiceHelper.executeOperate(args.get(1), args.get(0), pks.toArray(), option);
        out.println("success: " + result.isSuccess());
        out.println("done: " + result.getSuccessPkIds());
        for (String message : result.getValidateResult().getMessages()) {
            out.println("error: " + message);
        }
    }
}
