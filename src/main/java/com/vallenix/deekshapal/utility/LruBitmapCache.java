/*
 * With no sizeOf override each bitmap counts as one, so the least recently used entry is evicted
 * once more than maxSize are held.
 */
package com.vallenix.deekshapal.utility;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * In-memory bitmap cache for Volley's ImageLoader, holding up to maxSize bitmaps.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> {

    public LruBitmapCache(int maxSize) {
        super(maxSize);
    }
}
