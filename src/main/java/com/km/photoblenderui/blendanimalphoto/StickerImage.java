package com.km.photoblenderui.blendanimalphoto;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A sticker or a text image on the editors' canvas: moved, scaled and rotated by touch, deleted on
 * request.
 */
public class StickerImage extends CanvasImage {

    public StickerImage(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
