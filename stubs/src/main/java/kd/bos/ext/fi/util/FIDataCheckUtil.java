// Stand-in for the host platform: the data-check service's stop request and saved results.
package kd.bos.ext.fi.util;

import java.util.ArrayList;
import java.util.List;

public class FIDataCheckUtil {
    private static final List<Object[]> RESULTS = new ArrayList<>();

    /** True once a stop has been asked for: the running check's thread was interrupted. */
    public static boolean isStop() {
        return Thread.currentThread().isInterrupted();
    }

    public static void saveResult(String checkKey, String app, boolean passed, String message, String className) {
        RESULTS.add(new Object[]{checkKey, app, passed, message, className});
    }

    /** The results saved so far: checkKey, app, passed, message, className; the runner empties it. */
    public static List<Object[]> results() {
        return RESULTS;
    }
}
