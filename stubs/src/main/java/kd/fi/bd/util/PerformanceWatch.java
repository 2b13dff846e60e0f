// Stand-in for the finance base module: times the named steps of a task.
package kd.fi.bd.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class PerformanceWatch {
    private final String task;
    private final Map<String, Long> steps = new LinkedHashMap<>();
    private String step;
    private long started;

    /** The boolean is not used here. */
    public PerformanceWatch(Class<?> owner, String name, boolean unused) {
        task = owner.getSimpleName() + "." + name;
    }

    public void start(String step) {
        this.step = step;
        started = System.nanoTime();
    }

    public void stop() {
        steps.merge(step, System.nanoTime() - started, Long::sum);
    }

    /** The task and the time of each step in milliseconds, in the order the steps first ran. */
    public String show() {
        StringBuilder sb = new StringBuilder(task);
        steps.forEach((k, v) -> sb.append("; ").append(k).append(": ").append(v / 1000000.0).append(" ms"));
        return sb.toString();
    }
}
