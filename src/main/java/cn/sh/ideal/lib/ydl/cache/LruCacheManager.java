/*
 * Keeps decoded bitmaps in memory keyed by url. Both the budget and each entry's cost are measured
 * in kilobytes, so the least recently used images are evicted once the total passes the budget.
 */
package cn.sh.ideal.lib.ydl.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * LruCache图片缓存封装
 */

public class LruCacheManager {
    private LruCache<String, Bitmap> cache = null;

    public LruCacheManager(){
        // The default budget is an eighth of the maximum heap in KB: a 256 MB heap gives 262144 /
        // 8 = 32768 KB.
        this((int) Runtime.getRuntime().maxMemory() / 1024 / 8);
    }
    public LruCacheManager(int cacheSize){
        cache = new LruCache<String, Bitmap>(cacheSize) {
            // 按KB计算每张图片的大小
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }
    /**
     * 删除所有缓存
     */
    public void deleteCache() {
        if (cache != null)
            cache.evictAll();
    }


    public Bitmap getCache(String url) {
        if (cache != null)
            return cache.get(url);
        return null;
    }


    /**
     * 缓存
     *
     * @return 存在缓存则返回旧map
     */
    public Bitmap putCache(String url, Bitmap bitmap) {
        // An existing entry is never replaced and is returned as is. When none exists, the new
        // bitmap is stored and null is returned. A null bitmap is not stored.
        Bitmap oldBitmap = getCache(url);
        if (oldBitmap == null && cache != null && bitmap != null) {
            oldBitmap = cache.put(url, bitmap);
        }
        return oldBitmap;
    }

    /**
     * 删除
     */
    public void removeCache(String url) {
        if (cache != null) {
            cache.remove(url);
        }
    }

    /**
     * 返回当前缓存大小(KB)
     */
    public int size() {
        int size = 0;
        if (cache != null)
            size += cache.size();
        return size;
    }
}
