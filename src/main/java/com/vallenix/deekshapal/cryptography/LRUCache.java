/*
 * Access-ordered map from keys to file paths that deletes the file on disk as an entry ages out.
 */
package com.vallenix.deekshapal.cryptography;

import android.util.Log;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache extends LinkedHashMap<String, String> {
    private static final int MAX_CACHE_SIZE = 5;
    private int capacity; // Maximum number of items to cache.

    public LRUCache(int capacity, float loadFactor) {
        super(capacity, loadFactor, true);
        this.capacity = capacity;
    }

    /**
     * Called after each put. Above five entries, it deletes the file named by the least recently
     * accessed value. The entry itself is dropped only once the size exceeds the capacity passed
     * to the constructor.
     */
    @Override protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
        if (size() > MAX_CACHE_SIZE) {
            Log.d("TAG_TEST_ENCRYPT" , "LRUCACHE " + eldest.getValue());
            File deletefile = new File(eldest.getValue());
            Log.d("TAG_TEST_ENCRYPT" , "Deleted " + deletefile.delete());
        }
        return size() > capacity;
    }
}
