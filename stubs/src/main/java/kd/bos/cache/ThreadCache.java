// Stand-in for the host platform: a cache of values for the current request (thread).
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ThreadCache {
    private static final ThreadLocal<Map<String, Object>> CACHE = ThreadLocal.withInitial(HashMap::new);

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, Supplier<T> supplier) {
        Map<String, Object> map = CACHE.get();
        if (!map.containsKey(key)) {
            map.put(key, supplier.get());
        }
        return (T) map.get(key);
    }

    public static <T> T get(String key, Supplier<T> supplier, boolean cacheNull) {
        return get(key, supplier);
    }

    /** Forgets everything cached on this thread (a new request starts). */
    public static void clear() {
        CACHE.remove();
    }
}
