// Stand-in for the host platform: runs a task once on a new thread that carries the request context.
package kd.bos.threads;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;

public class ThreadPools {
    public static void executeOnceIncludeRequestContext(String name, Runnable task, OperationContext context) {
        RequestContext request = RequestContext.get();
        Thread thread = new Thread(() -> {
            RequestContext.set(request);
            task.run();
        }, name);
        thread.setDaemon(true);
        thread.start();
    }
}
