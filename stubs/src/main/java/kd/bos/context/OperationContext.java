// Stand-in for the host platform: the context of the running operation.
package kd.bos.context;

public class OperationContext {
    private static final OperationContext CURRENT = new OperationContext();

    public static OperationContext get() {
        return CURRENT;
    }
}
