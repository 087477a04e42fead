package com.km.photoblenderui.blendanimalphoto;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A photo on the editors' canvas. A highlighted photo gets a border in its border colour, 3dp
 * wide on screen at any scale, except while the canvas is being captured.
 */
public class PhotoImage extends CanvasImage {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean highlighted;
    private String imagePath;
    private boolean edited;

    public PhotoImage(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /** The file the photo was loaded from. */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /** Whether the photo was changed since it was loaded. */
    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    @Override
    protected void drawOver(Canvas canvas, boolean capturing) {
        if (highlighted && !capturing) {
            borderPaint.setStrokeWidth(3 * resources.getDisplayMetrics().density / getScale());
            canvas.drawRect(0, 0, getBitmap().getWidth(), getBitmap().getHeight(), borderPaint);
        }
    }
}
