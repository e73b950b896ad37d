/*
 * Placeholder bitmap that an ImageView shows while a BitmapWorker loads the real image. ImageUtil
 * reads the worker back from the view's drawable to cancel it or check its progress.
 */
package com.norratra.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public class AsyncDrawable extends BitmapDrawable {
    /**
     * Weak, so the drawable does not keep its worker alive.
     */
    private final WeakReference<BitmapWorker> workerWeakReference;

    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorker worker) {
        super(
                res,
                bitmap);
        workerWeakReference = new WeakReference<>(worker);
    }

    public BitmapWorker getBitmapWorker() {
        return workerWeakReference.get();
    }
}
