package kd.fi.gl.cache;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cache of each module, shared by every query of the application.
 */
public class CacheHelper {
    private static final Map<CacheModule, Map<String, String>> CACHES = new EnumMap<>(CacheModule.class);

    public static synchronized Map<String, String> getDistributeCache(CacheModule module) {
        return CACHES.computeIfAbsent(module, m -> new ConcurrentHashMap<>());
    }
}
