// Stand-in for the host platform: a data-check task, run by the data-check service.
package kd.bos.ext.fi.ai;

public interface FIDataCheckTask {
    /** Runs the check; false when it found a fault (or was stopped). */
    boolean execute();
}
