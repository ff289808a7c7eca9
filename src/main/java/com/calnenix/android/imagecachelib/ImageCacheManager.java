/*
 * Holds one Volley ImageLoader for the whole process, backed by an in-memory LruCache. init builds
 * it once from the application context, and getInstance returns it afterwards; before init,
 * getInstance returns null. The cache limit is counted in kilobytes, so sizeOf reports in the same
 * unit.
 */
package com.calnenix.android.imagecachelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 图片缓存: Volley 的 ImageLoader, 内存缓存占可用内存的八分之一
 */
public final class ImageCacheManager {

    private static ImageCacheManager instance;

    private final ImageLoader imageLoader;

    private ImageCacheManager(Context context) {
        // For example, a 256 MB heap limit gives 262144 KB / 8 = 32768 KB for bitmaps.
        final int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Each bitmap counts as its byte size in whole KB, so a bitmap under 1 KB counts
                // as 0.
                return value.getByteCount() / 1024;
            }
        };
        // Using the application context keeps the request queue from holding on to an activity.
        imageLoader = new ImageLoader(Volley.newRequestQueue(context.getApplicationContext()),
                new ImageLoader.ImageCache() {
                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        CacheLog.d("ImageCacheManager", "cached " + url);
                        cache.put(url, bitmap);
                    }
                });
    }

    /** Only the first call builds the cache; later calls keep it. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ImageCacheManager(context);
        }
    }

    public static ImageCacheManager getInstance() {
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
