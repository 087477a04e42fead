package com.km.photoblenderui.natureblend;

import android.graphics.Bitmap;

/**
 * Receives the result of a BitmapLoadTask on the main thread.
 */
public interface OnBitmapLoadedListener {

    /**
     * The loaded bitmap, or null when it could not be loaded.
     */
    void onBitmapLoaded(Bitmap bitmap);
}
