package com.miletra.citybaobase.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载: decodes an image file off the main thread, scaled down to about the view's size
 * (or the screen's, before the view is measured), keeps it in a memory cache and sets it on the
 * ImageView on the main thread, unless the view has been given another path meanwhile.
 */
public class LocalImageLoader {
    private static LocalImageLoader sInstance;

    private final LruCache<String, Bitmap> mCache;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** 每个 ImageView 最后要显示的路径 */
    private final Map<ImageView, String> mTargets = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private LocalImageLoader() {
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static synchronized LocalImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new LocalImageLoader();
        }
        return sInstance;
    }

    public void loadImage(String path, final ImageView imageView) {
        if (path == null) {
            return;
        }
        final String file = path.startsWith("file://") ? path.substring("file://".length()) : path;
        mTargets.put(imageView, file);
        Bitmap cached = mCache.get(file);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        DisplayMetrics dm = imageView.getResources().getDisplayMetrics();
        final int reqWidth = imageView.getWidth() > 0 ? imageView.getWidth() : dm.widthPixels;
        final int reqHeight = imageView.getHeight() > 0 ? imageView.getHeight() : dm.heightPixels;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(file, reqWidth, reqHeight);
                if (bitmap == null) {
                    return;
                }
                mCache.put(file, bitmap);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (file.equals(mTargets.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(file, options);
    }
}
