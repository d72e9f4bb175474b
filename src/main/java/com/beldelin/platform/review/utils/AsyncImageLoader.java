/*
 * Loads images by URL on a worker thread and keeps them in a memory cache shared by all loaders.
 * loadDrawable returns a cached drawable at once; otherwise it returns null and later hands the
 * downloaded drawable (null when the download failed) to the callback, on the worker thread,
 * together with the caller's tag.
 */
package com.beldelin.platform.review.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
    private static final Map<String, SoftReference<Drawable>> imageCache = new HashMap<>();

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl, String tag);
    }

    public Drawable loadDrawable(final String imageUrl, final ImageCallback callback, final String tag) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        synchronized (imageCache) {
            SoftReference<Drawable> cached = imageCache.get(imageUrl);
            if (cached != null && cached.get() != null) {
                return cached.get();
            }
        }
        new Thread() {
            @Override
            public void run() {
                Drawable drawable = loadImageFromUrl(imageUrl);
                if (drawable != null) {
                    synchronized (imageCache) {
                        imageCache.put(imageUrl, new SoftReference<>(drawable));
                    }
                }
                callback.imageLoaded(drawable, imageUrl, tag);
            }
        }.start();
        return null;
    }

    private static Drawable loadImageFromUrl(String imageUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            Drawable drawable = Drawable.createFromStream(in, imageUrl);
            in.close();
            return drawable;
        } catch (Exception e) {
            Utils.logd("BeldelinReview", e.toString());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
