/*
 * Insertion-ordered map that drops its oldest entry once a put takes its size past maxSize, which
 * defaults to 100.
 */
package cn.sh.ideal.lib.ydl.ext;

import java.util.LinkedHashMap;
import java.util.Map;

public class SizeLimitMap<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public SizeLimitMap() {
        this(100);
    }

    public SizeLimitMap(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // With maxSize 2, putting a third key removes the first key inserted; with maxSize 0 the
        // map is empty again after each put.
        return size() > maxSize;
    }
}
