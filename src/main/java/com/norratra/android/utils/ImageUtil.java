/*
 * Loads image files into ImageViews through a shared static memory cache. loadBitmapAsync shows a
 * cached bitmap at once. On a miss, it asks cancelPotentialWork whether to start a new
 * BitmapWorker, then wraps that worker in an AsyncDrawable that shows the scaffold. The worker
 * calls loadFileImageAsync, which downloads a missing file by name and then decodes it in two
 * passes. When the worker finishes, it stores the bitmap with addBitmapToCache and fades it in
 * with animateImageChange.
 */
package com.norratra.android.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
    /**
     * A fixed 4 MiB budget in bytes.
     */
    static final int maxMemory = 4194304;
    /**
     * Capacity counts the units sizeOf returns, kilobytes, so maxMemory bytes make 4096 of them.
     * A 64x64 ARGB_8888 bitmap is 16384 bytes and counts as 16. Bitmaps under 1024 bytes count as 0.
     */
    private static LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(maxMemory / 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // The cache size will be measured in kilobytes rather than
            // number of items.
            return bitmap.getByteCount() / 1024;
        }
    };

    /**
     * Example for an 800x1000 (height x width) image and a 64x64 request: the halves are 400 and
     * 500. The loop raises the size 1→2→4→8 and stops, because 400/8 = 50 is not above 64. It
     * returns 8, decoding to 100x125. Any image whose height or width is 128 or less gets 1.
     */
    private static int getSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        int sHeight = options.outHeight;
        int sWidth = options.outWidth;

        final int halfHeight = sHeight / 2;
        final int halfWidth = sWidth / 2;

        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
        // height and width larger than the requested height and width.
        while ((halfHeight / sampleSize) > reqHeight
                && (halfWidth / sampleSize) > reqWidth) {
            sampleSize *= 2;
        }

        return sampleSize;
    }

    public static Bitmap loadFileImageAsync(
            String filePath,
            int width,
            int height) {
        Bitmap imgBitmap = null;
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight; no pixels are decoded.
        bfOptions.inJustDecodeBounds = true;
        File imgFile = new File(filePath);

        // The file's last path segment is used as the picture name on the server.
        if (!imgFile.exists()) {
            try {
                HTTPFileUtil.downloadEIOBoardFile(
                        imgFile.getName(),
                        imgFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If no file appeared, FileInputStream throws FileNotFoundException. That is an
        // IOException, so the method returns null.
        try {
            InputStream stream = new FileInputStream(imgFile);
            BitmapFactory.decodeStream(
                    stream,
                    null,
                    bfOptions);
            stream.close();

            bfOptions.inSampleSize = ImageUtil.getSampleSize(
                    bfOptions,
                    width,
                    height);
            // The second pass decodes the pixels, downsampled by the factor just found.
            bfOptions.inJustDecodeBounds = false;
            InputStream scaledStream = new FileInputStream(imgFile);
            imgBitmap = BitmapFactory.decodeStream(
                    scaledStream,
                    null,
                    bfOptions);
            scaledStream.close();
        } catch (IOException e) {
        }

        return imgBitmap;
    }

    public static void loadBitmapAsync(
            String imageName,
            ImageView imageView,
            Bitmap imageScaffold) {
        // The key is the same string the worker later caches under, here the file path.
        Bitmap cacheBitmap = getBitmapFromCache(imageName);

        if (cacheBitmap == null) {

            // False when the view already has a worker for this same name, or one that has not
            // started and so has no data yet. In that case no second worker is started.
            if (cancelPotentialWork(
                    imageName,
                    imageView)) {
                final BitmapWorker bitmapWorker = new BitmapWorker(imageView);
                final AsyncDrawable asyncDrawable = new AsyncDrawable(
                        Resources.getSystem(),
                        imageScaffold,
                        bitmapWorker);
                imageView.setImageDrawable(asyncDrawable);
                bitmapWorker.execute(imageName);
            }
        } else {
            imageView.setImageBitmap(cacheBitmap);
        }
    }

    /**
     * Fades out for 100 ms, swaps the bitmap, then fades in for 200 ms. Clearing the listener on
     * the fade-in keeps its end from running the swap again.
     */
    public static void animateImageChange(
            ImageView imageView,
            Bitmap bitmap) {
        imageView
                .animate()
                .alpha(0f)
                .setDuration(100)
                .setListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                imageView.setImageBitmap(bitmap);
                                imageView
                                        .animate()
                                        .alpha(1f)
                                        .setDuration(200)
                                        .setListener(null);
                            }
                        });
    }

    public static void addBitmapToCache(String key, Bitmap bitmap) {
        // An existing entry is kept rather than replaced.
        if (getBitmapFromCache(key) == null) {
            mMemoryCache.put(
                    key,
                    bitmap);
        }
    }

    private static Bitmap getBitmapFromCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Returns true when the view has no live worker, or when its worker is loading other data.
     * That worker is cancelled first.
     */
    private static boolean cancelPotentialWork(
            String data,
            ImageView imageView) {
        boolean result = true;
        final BitmapWorker bitmapWorker = getBitmapWorker(imageView);

        if (bitmapWorker != null) {
            final String bitmapData = bitmapWorker.data;

            if ((bitmapData != null) && (!bitmapData.equals(data))) {
                bitmapWorker.cancel(true);
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Cancels the view's worker whatever image it is loading.
     */
    public static void cancelPotentialWorkReset(ImageView imageView) {
        BitmapWorker bitmapWorker = getBitmapWorker(
                imageView);

        if (bitmapWorker != null) {
            bitmapWorker.cancel(true);
        }
    }

    /**
     * Returns null for a null view, for a drawable that is not an AsyncDrawable, or when the
     * worker has already been collected.
     */
    private static BitmapWorker getBitmapWorker(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();

            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;

                return asyncDrawable.getBitmapWorker();
            }
        }

        return null;
    }
}
