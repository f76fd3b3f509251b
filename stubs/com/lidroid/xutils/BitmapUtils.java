// Stand-in for xUtils 2's BitmapUtils: downloads and decodes an image off the main thread, shows it
// on the main thread unless the view has since been asked to show another image (list rows are
// reused), and keeps recent images in a small memory cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private static final Map<ImageView, String> SHOWING = new WeakHashMap<ImageView, String>();

    public BitmapUtils(Context context) {
    }

    public void display(final ImageView view, final String uri) {
        SHOWING.put(view, uri);
        Bitmap cached = uri == null ? null : CACHE.get(uri);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        Thread t = new Thread(() -> {
            try (InputStream in = new URL(uri).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) return;
                CACHE.put(uri, bitmap);
                MAIN.post(() -> {
                    if (uri.equals(SHOWING.get(view))) view.setImageBitmap(bitmap);
                });
            } catch (Exception e) {
                // nothing is shown when the image can't be had
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
