package com.km.photoblenderui.blendcollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.photoblenderui.blendanimalphoto.CanvasImage;
import com.km.photoblenderui.blendanimalphoto.PhotoImage;
import com.km.photoblenderui.blendanimalphoto.TouchController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The editors' canvas: the background photo fitted to the view, the images (PhotoImage,
 * StickerImage) over it in the order they were added, then the freehand strokes. Outside freehand
 * mode a TouchController drags, scales and rotates the image under the finger and the taps go to
 * the OnTapListener; in freehand mode a finger draws a stroke with the current DrawingObject.
 * The editors' tasks add and place images from background threads: such a call is posted to the
 * main thread, in call order, so that the images change only where they are drawn and touched.
 */
public class StickerViewFreeCollage extends View {

    /** Raised by the editors while they capture the view, so that no highlight border is drawn. */
    public boolean isCapturing;

    public interface OnTapListener {
        /** A touch went down on image, or on empty canvas when image is null. */
        void onSelect(Object image, TouchController.TouchPoint point);

        /** Image was double tapped. */
        void onDeleteRequest(Object image, TouchController.TouchPoint point);
    }

    /** Where initImages puts the images, in quarters of the area from its centre, centre first. */
    private static final int[] SPREAD = {0, -1, 1};

    private final List<Object> images = new CopyOnWriteArrayList<Object>();
    private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
    private final ArrayList<Stroke> undoneStrokes = new ArrayList<Stroke>();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF backgroundRect = new RectF();
    private final TouchController touchController;
    private OnTapListener onTapListener;
    private Bitmap sourceBitmap;
    private DrawingObject drawingObject;
    private boolean freeHandMode;
    private Path currentPath;
    private float lastX, lastY;

    /** One freehand stroke with the paint it was drawn with. */
    private static class Stroke {
        final Path path;
        final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    public StickerViewFreeCollage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // BlurMaskFilter is drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        touchController = new TouchController(ViewConfiguration.get(context).getScaledTouchSlop(),
                new TouchController.Listener() {
                    @Override
                    public CanvasImage findImageAt(float x, float y) {
                        Object[] all = images.toArray();
                        for (int i = all.length - 1; i >= 0; i--) {
                            if (((CanvasImage) all[i]).contains(x, y)) {
                                return (CanvasImage) all[i];
                            }
                        }
                        return null;
                    }

                    @Override
                    public void onTouchDown(CanvasImage image, TouchController.TouchPoint point) {
                        if (onTapListener != null) {
                            onTapListener.onSelect(image, point);
                        }
                    }

                    @Override
                    public void onDoubleTap(CanvasImage image, TouchController.TouchPoint point) {
                        if (onTapListener != null) {
                            onTapListener.onDeleteRequest(image, point);
                        }
                    }
                });
    }

    public void setOnTapListener(OnTapListener listener) {
        onTapListener = listener;
    }

    /** Whether this is the main thread; if not, change is posted to it. */
    private boolean onMainThread(Runnable change) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        }
        post(change);
        return false;
    }

    public void addImage(Object image) {
        if (!onMainThread(() -> addImage(image))) {
            return;
        }
        images.add(image);
        postInvalidate();
    }

    public void removeImage(Object image) {
        if (!onMainThread(() -> removeImage(image))) {
            return;
        }
        images.remove(image);
        postInvalidate();
    }

    public List<Object> getImages() {
        return images;
    }

    /**
     * Puts the top-left corner of the last added image at topLeft, at its current scale.
     *
     * @param placed whether the image stays there, or initImages may still move it
     */
    public void initImageAt(Context context, boolean placed, int[] topLeft) {
        if (!onMainThread(() -> initImageAt(context, placed, topLeft)) || images.isEmpty()) {
            return;
        }
        CanvasImage image = (CanvasImage) images.get(images.size() - 1);
        float scale = image.getScale();
        image.setPosition(topLeft[0] + image.getBitmap().getWidth() * scale / 2,
                topLeft[1] + image.getBitmap().getHeight() * scale / 2, scale, image.getAngle());
        image.setPlaced(placed);
        postInvalidate();
    }

    /**
     * Places the images not yet placed within area (the whole view when null), each scaled to fit
     * half of it: the first at its centre, the next ones spread around it by index. Images added
     * before the view has a size are placed once it has one.
     */
    public void initImages(Context context, RectF area) {
        if (!onMainThread(() -> initImages(context, area))) {
            return;
        }
        RectF bounds = area != null ? area : new RectF(0, 0, getWidth(), getHeight());
        if (bounds.isEmpty()) {
            return;
        }
        for (int k = 0; k < images.size(); k++) {
            CanvasImage image = (CanvasImage) images.get(k);
            if (!image.isPlaced()) {
                Bitmap bitmap = image.getBitmap();
                float scale = Math.min(1f, Math.min(bounds.width() / bitmap.getWidth(),
                        bounds.height() / bitmap.getHeight()) / 2);
                image.setPosition(bounds.centerX() + SPREAD[k % 3] * bounds.width() / 4,
                        bounds.centerY() + SPREAD[k / 3 % 3] * bounds.height() / 4, scale, 0);
                image.setPlaced(true);
            }
        }
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initImages(getContext(), null);
    }

    /** Frees the photo's bitmap; the caller removes the photo. */
    public void recycleImage(PhotoImage image) {
        image.recycle();
    }

    /** Frees every image's bitmap and removes them all. */
    public void clearImages() {
        for (Object image : images) {
            ((CanvasImage) image).recycle();
        }
        images.clear();
        postInvalidate();
    }

    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        invalidate();
    }

    /** The background photo. */
    public Bitmap getBitmap() {
        return sourceBitmap;
    }

    /** Whether there is a background or an image to save. */
    public boolean hasContent() {
        return sourceBitmap != null || !images.isEmpty();
    }

    public void setFreeHandDrawMode(boolean on) {
        freeHandMode = on;
    }

    /** The brush of the next strokes, a DrawingObject. */
    public void setDrawingObject(Object drawingObject) {
        this.drawingObject = (DrawingObject) drawingObject;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undoneStrokes.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undoneStrokes.isEmpty()) {
            strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
            invalidate();
        }
    }

    public void clearDrawing() {
        strokes.clear();
        undoneStrokes.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            float fit = Math.min((float) getWidth() / sourceBitmap.getWidth(),
                    (float) getHeight() / sourceBitmap.getHeight());
            float width = sourceBitmap.getWidth() * fit;
            float height = sourceBitmap.getHeight() * fit;
            backgroundRect.set((getWidth() - width) / 2, (getHeight() - height) / 2,
                    (getWidth() + width) / 2, (getHeight() + height) / 2);
            canvas.drawBitmap(sourceBitmap, null, backgroundRect, bitmapPaint);
        }
        for (Object image : images) {
            ((CanvasImage) image).draw(canvas, isCapturing);
        }
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (freeHandMode) {
            return drawStroke(event);
        }
        touchController.onTouchEvent(event);
        invalidate();
        return true;
    }

    /**
     * A new stroke starts on touch down and drops the strokes that were undone.
     */
    private boolean drawStroke(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (drawingObject == null) {
                    return false;
                }
                currentPath = new Path();
                currentPath.moveTo(x, y);
                strokes.add(new Stroke(currentPath, newStrokePaint()));
                undoneStrokes.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath == null) {
                    return false;
                }
                currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath == null) {
                    return false;
                }
                currentPath.lineTo(x, y);
                currentPath = null;
                break;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private Paint newStrokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(drawingObject.getColor());
        paint.setAlpha(drawingObject.getAlpha());
        paint.setStrokeWidth(drawingObject.getStrokeSize());
        if (drawingObject.getBlurRadius() > 0) {
            paint.setMaskFilter(new BlurMaskFilter(drawingObject.getBlurRadius(),
                    BlurMaskFilter.Blur.NORMAL));
        }
        return paint;
    }
}
