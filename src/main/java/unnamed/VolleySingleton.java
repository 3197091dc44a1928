/*
 * Keeps one Volley RequestQueue and one ImageLoader for the whole process. getInstance creates the
 * instance on its first call under the class lock, and later calls return it and ignore their
 * context argument. The queue is built lazily from the application context with a 10 MiB disk
 * cache, and the loader keeps bitmaps in an in-memory LruBitmapCache keyed by URL.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.vallenix.deekshapal.utility.LruBitmapCache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {

    private static VolleySingleton instance;
    private static Context appContext;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private int CACHE_SIZE_BYTES = 10 * 1024 * 1024;

    private VolleySingleton(final Context context) {
        // appContext must be set before getRequestQueue runs, because that method builds the queue
        // from it.
        appContext = context;
        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruBitmapCache(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public synchronized static VolleySingleton getInstance(final Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Using the application context means the queue does not keep an Activity alive.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext(), CACHE_SIZE_BYTES);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(final Request<T> req) {
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
