package com.km.photoblenderui.natureblend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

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
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
