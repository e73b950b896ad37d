/*
 * Background task that loads one image file, scaled for a 64x64 target. It then caches the result
 * and fades it into its ImageView if that view still shows an AsyncDrawable placeholder.
 */
package com.norratra.android.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class BitmapWorker extends AsyncTask<String, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewWeakReference;
    /**
     * Null until doInBackground starts. ImageUtil.cancelPotentialWork compares it with a new
     * request to decide whether this task is still wanted.
     */
    public String data;

    public BitmapWorker(ImageView imageView) {
        imageViewWeakReference = new WeakReference<>(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        data = params[0];

        return ImageUtil.loadFileImageAsync(
                data,
                64,
                64);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        if (!isCancelled() && (bitmap != null)) {
            ImageUtil.addBitmapToCache(
                    data,
                    bitmap);
            ImageView imageView = imageViewWeakReference.get();

            // If the view already holds a finished bitmap, it is left alone, but the result is
            // still cached above.
            if ((imageView != null) && (imageView.getDrawable() instanceof AsyncDrawable)) {
                ImageUtil.animateImageChange(
                        imageView,
                        bitmap);
            }
        }
    }
}
