/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * ImageLoader: loads a picture file (or a frame of a video file) off the main thread, scaled
 * down to the view, and puts it into the ImageView, or hands it to a Callback that returns true
 * when it has placed it itself. The view is cleared first, so a reused view whose new file can't
 * be decoded shows no older picture; a view reused for another path drops the older result.
 */
package com.qing.mvpart.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final int MAX_SIDE = 1080;

    public interface Callback {
        boolean onResourceReady(Drawable resource);
    }

    public static void load(Context context, String path, ImageView view) {
        load(context, path, view, null);
    }

    public static void load(final Context context, final String path, final ImageView view, final Callback callback) {
        view.setTag(view.getId(), path);
        view.setImageDrawable(null);
        EXECUTOR.execute(() -> {
            Bitmap bitmap = decode(path);
            if (bitmap == null) return;
            final Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            MAIN.post(() -> {
                if (!path.equals(view.getTag(view.getId()))) return;
                if (callback == null || !callback.onResourceReady(drawable)) view.setImageDrawable(drawable);
            });
        });
    }

    private static Bitmap decode(String path) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
