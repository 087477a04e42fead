package com.km.photoblenderui.blendanimalphoto;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns the canvas's touch events into changes of one image: one finger drags the image under it,
 * two fingers move it with their midpoint, scale it with their distance and rotate it with the
 * angle of the line between them. Every first touch is reported, and so is a second tap on the
 * same image within the double-tap timeout when the first one did not move.
 */
public class TouchController {

    /** A touch on the canvas, in view coordinates. */
    public static class TouchPoint {
        public final float x;
        public final float y;

        public TouchPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /** What the canvas answers and is told. */
    public interface Listener {
        /** The topmost image at (x, y), or null. */
        CanvasImage findImageAt(float x, float y);

        void onTouchDown(CanvasImage image, TouchPoint point);

        void onDoubleTap(CanvasImage image, TouchPoint point);
    }

    private final Listener listener;
    private final float touchSlop;
    private CanvasImage image;
    private CanvasImage tappedImage;
    private long tapTime;
    private boolean pinching;
    private float startX, startY, startDistance, startRotation;
    private float startCenterX, startCenterY, startScale, startAngle;

    public TouchController(float touchSlop, Listener listener) {
        this.touchSlop = touchSlop;
        this.listener = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                TouchPoint point = new TouchPoint(event.getX(), event.getY());
                image = listener.findImageAt(point.x, point.y);
                listener.onTouchDown(image, point);
                boolean doubleTap = image != null && image == tappedImage
                        && event.getEventTime() - tapTime <= ViewConfiguration.getDoubleTapTimeout();
                tappedImage = doubleTap ? null : image;
                tapTime = event.getEventTime();
                if (doubleTap) {
                    listener.onDoubleTap(image, point);
                }
                start(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                tappedImage = null;
                start(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                start(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                move(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                image = null;
                break;
            default:
                break;
        }
    }

    /**
     * Anchors the gesture on the first one or two pointers other than skip (a pointer going up).
     */
    private void start(MotionEvent event, int skip) {
        int a = skip == 0 ? 1 : 0;
        int b = a + 1 == skip ? a + 2 : a + 1;
        pinching = b < event.getPointerCount();
        startX = pinching ? (event.getX(a) + event.getX(b)) / 2 : event.getX(a);
        startY = pinching ? (event.getY(a) + event.getY(b)) / 2 : event.getY(a);
        if (pinching) {
            startDistance = distance(event, a, b);
            startRotation = rotation(event, a, b);
        }
        if (image != null) {
            startCenterX = image.getCenterX();
            startCenterY = image.getCenterY();
            startScale = image.getScale();
            startAngle = image.getAngle();
        }
    }

    private void move(MotionEvent event) {
        boolean two = pinching && event.getPointerCount() > 1;
        float x = two ? (event.getX(0) + event.getX(1)) / 2 : event.getX(0);
        float y = two ? (event.getY(0) + event.getY(1)) / 2 : event.getY(0);
        if (Math.hypot(x - startX, y - startY) > touchSlop) {
            tappedImage = null;
        }
        if (image == null) {
            return;
        }
        float scale = startScale;
        float angle = startAngle;
        if (two && startDistance > 0) {
            scale *= distance(event, 0, 1) / startDistance;
            angle += rotation(event, 0, 1) - startRotation;
        }
        image.setPosition(startCenterX + x - startX, startCenterY + y - startY, scale, angle);
    }

    private static float distance(MotionEvent event, int a, int b) {
        return (float) Math.hypot(event.getX(b) - event.getX(a), event.getY(b) - event.getY(a));
    }

    private static float rotation(MotionEvent event, int a, int b) {
        return (float) Math.toDegrees(Math.atan2(event.getY(b) - event.getY(a),
                event.getX(b) - event.getX(a)));
    }
}
