package com.km.photoblenderui.natureblend;

import android.graphics.Bitmap;

import com.km.photoblenderui.util.BitmapUtil;

/**
 * Decodes the sticker files chosen in the sticker picker.
 */
public class StickerBitmapLoader {

    private static StickerBitmapLoader instance;

    private StickerBitmapLoader() {
    }

    public static synchronized StickerBitmapLoader getInstance() {
        if (instance == null) {
            instance = new StickerBitmapLoader();
        }
        return instance;
    }

    /**
     * The sticker at full size, or null when the file is missing or is not an image.
     */
    public Bitmap loadBitmap(String path) {
        // No image is that large, so the sample size stays 1: full size.
        return BitmapUtil.decodeBitmap(null, path, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
}
