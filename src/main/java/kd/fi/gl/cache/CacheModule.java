package kd.fi.gl.cache;

/**
 * The modules whose values share a distributed cache.
 */
public enum CacheModule {
    report
}
