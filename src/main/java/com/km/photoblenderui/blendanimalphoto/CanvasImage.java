package com.km.photoblenderui.blendanimalphoto;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * An image on the editors' canvas: a bitmap drawn at its centre point, scale and angle (degrees)
 * with an opacity. PhotoImage and StickerImage share this geometry and drawing. A new image has
 * its top-left corner at (0, 0) and counts as not placed until the canvas places it.
 */
public abstract class CanvasImage {

    protected final Resources resources;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private float centerX;
    private float centerY;
    private float scale = 1f;
    private float angle;
    private int opacity = 255;
    private boolean placed;

    public CanvasImage(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
        this.resources = resources;
        centerX = bitmap.getWidth() / 2f;
        centerY = bitmap.getHeight() / 2f;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Replaces the bitmap; the image keeps its centre, scale and angle.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * @param opacity 0 (transparent) to 255 (opaque)
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScale() {
        return scale;
    }

    public float getAngle() {
        return angle;
    }

    public void setPosition(float centerX, float centerY, float scale, float angle) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.scale = scale;
        this.angle = angle;
    }

    public boolean isPlaced() {
        return placed;
    }

    public void setPlaced(boolean placed) {
        this.placed = placed;
    }

    /**
     * Whether the view point (x, y) falls on the bitmap as it is drawn, rotation included.
     */
    public boolean contains(float x, float y) {
        double radians = Math.toRadians(-angle);
        float dx = x - centerX;
        float dy = y - centerY;
        double u = (dx * Math.cos(radians) - dy * Math.sin(radians)) / scale;
        double v = (dx * Math.sin(radians) + dy * Math.cos(radians)) / scale;
        return Math.abs(u) <= bitmap.getWidth() / 2f && Math.abs(v) <= bitmap.getHeight() / 2f;
    }

    /**
     * Draws the bitmap, then drawOver in the bitmap's own coordinates. A recycled bitmap is
     * skipped.
     */
    public void draw(Canvas canvas, boolean capturing) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(angle);
        canvas.scale(scale, scale);
        canvas.translate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        paint.setAlpha(opacity);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        drawOver(canvas, capturing);
        canvas.restore();
    }

    /**
     * Draws over the bitmap, with the canvas in the bitmap's coordinates; nothing by default.
     */
    protected void drawOver(Canvas canvas, boolean capturing) {
    }

    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
