/*
 * Caches bytes by key at two levels. put writes to a memory map and, once init has found the disk
 * directory, to a FileCache. get tries memory, then disk, and copies the disk result back into
 * memory. Only the map access is synchronized on CacheLock.class; the disk calls are not. The
 * memory map has no size limit.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public class ResourceCache {
    private final HashMap<String, byte[]> memoryCache = new HashMap();
    private FileCache diskCache;

    /**
     * Does nothing until init has set up the disk cache.
     */
    public void trimDiskCache(long maxFileCount) {
        FileCache fileCache = this.diskCache;
        if (fileCache != null) {
            fileCache.evictExpired(maxFileCount);
        }
    }

    public void init(Context context) {
        File cacheSubdir = CacheCodec.CacheDirs.getCacheSubdir(context, "h5_cache", true);
        // Leaves disk caching off when the subdirectory does not exist, so the cache then works
        // from memory alone.
        this.diskCache = cacheSubdir.exists() ? new FileCache(cacheSubdir) : null;
    }

    public void put(String key, byte[] value) {
        // Null values and empty keys are dropped without notice.
        if (value == null || TextUtils.isEmpty(key)) {
            return;
        }
        SdkLog.logInfoAll("save into mem & disk", key, value.length);
        synchronized (CacheLock.class) {
            this.memoryCache.put(key, value);
        }
        FileCache fileCache = this.diskCache;
        if (fileCache != null) {
            fileCache.save(key, value);
        }
    }

    public byte[] get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        byte[] cached;
        synchronized (CacheLock.class) {
            cached = this.memoryCache.get(key);
        }
        if (cached != null) {
            return cached;
        }
        // Without a disk cache, a memory miss ends here as null.
        if (this.diskCache == null) {
            return null;
        }
        byte[] load = this.diskCache.load(key);
        synchronized (CacheLock.class) {
            this.memoryCache.put(key, load);
        }
        return load;
    }
}
