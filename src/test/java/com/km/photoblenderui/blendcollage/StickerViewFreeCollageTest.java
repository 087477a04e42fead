/*
 * Exercises StickerViewFreeCollage with hand-built touch events, inside an activity opened on a
 * 300 x 400 source photo written to the app's cache directory. Photos and stickers are added by
 * clicking the activity's buttons and answering the started picker with an "arrayImage" or
 * "StickerpathList" result; idleUntil then pumps the main looper until the image list and loading
 * dialog settle. touch builds multi-pointer MotionEvents on a private clock, and drawView renders
 * the view into a fresh Robolectric canvas whose recorded rect and path draws the tests count.
 * Drag, pinch-and-rotate, double-tap removal and freehand undo and redo are covered.
 */
package com.km.photoblenderui.blendcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.km.photoblenderui.R;
import com.km.photoblenderui.blendanimalphoto.PhotoImage;
import com.km.photoblenderui.blendanimalphoto.StickerImage;
import com.km.photoblenderui.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The canvas as the free collage drives it: photos and stickers come in through the editor's own
 * results, touches go to the view.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerViewFreeCollageTest {

    private StickerActivityBlendFreeCollage activity;
    private StickerViewFreeCollage view;
    /**
     * Private event clock, starting at zero for each test, raised 50 ms by every touch so the view
     * sees events in order and close together.
     */
    private long time;

    @Before
    public void setUp() throws Exception {
        Intent intent = new Intent().putExtra("imguri", writePng("source.png", 300, 400));
        activity = Robolectric.buildActivity(StickerActivityBlendFreeCollage.class, intent).setup().get();
        // Waiting for a non-zero width matters because drawView makes a bitmap of the view's size,
        // and Bitmap.createBitmap rejects a zero width or height.
        idleUntil(() -> activity.findViewById(R.id.sticker) != null
                && activity.findViewById(R.id.sticker).getWidth() > 0);
        view = activity.findViewById(R.id.sticker);
    }

    @Test
    public void dragMovesAndHighlightsThePhotoUnderTheFinger() throws Exception {
        PhotoImage photo = addPhoto();
        float x = photo.getCenterX();
        float y = photo.getCenterY();

        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 15, y + 20);
        touch(MotionEvent.ACTION_MOVE, x + 30, y + 40);
        // The finger moves (15, 20) and then (30, 40) from the start, so the photo's centre must
        // end exactly (30, 40) away.
        touch(MotionEvent.ACTION_UP, x + 30, y + 40);

        assertEquals(x + 30, photo.getCenterX(), 0.01f);
        assertEquals(y + 40, photo.getCenterY(), 0.01f);
        ShadowCanvas canvas = drawView();
        // With the photo still selected, one rect is drawn: the highlight frame in #ff6600.
        assertEquals(1, canvas.getRectPaintHistoryCount());
        assertEquals(Color.parseColor("#ff6600"), canvas.getDrawnRect(0).paint.getColor());

        // A touch on empty canvas clears the highlight.
        touch(MotionEvent.ACTION_DOWN, 2, 2);
        touch(MotionEvent.ACTION_UP, 2, 2);
        assertEquals(0, drawView().getRectPaintHistoryCount());
    }

    @Test
    public void twoFingersScaleAndRotateThePhoto() throws Exception {
        PhotoImage photo = addPhoto();
        float x = photo.getCenterX();
        float y = photo.getCenterY();
        float scale = photo.getScale();

        touch(MotionEvent.ACTION_DOWN, x - 10, y);
        // The pointer index 1 is shifted into the action, marking this event as the second finger
        // going down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x - 10, y, x + 10, y);
        // The fingers go from 20 px apart on a horizontal line to 40 px apart on a vertical one,
        // with the midpoint still at (x, y): the scale must double, the angle must read 90 and the
        // centre must not move.
        touch(MotionEvent.ACTION_MOVE, x, y - 20, x, y + 20);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                x, y - 20, x, y + 20);
        // Only the first pointer remains, so this event carries one (x, y) pair.
        touch(MotionEvent.ACTION_UP, x, y - 20);

        assertEquals(scale * 2, photo.getScale(), 0.001f);
        assertEquals(90, photo.getAngle(), 0.01f);
        assertEquals(x, photo.getCenterX(), 0.01f);
        assertEquals(y, photo.getCenterY(), 0.01f);
    }

    @Test
    public void doubleTapOnStickerAndYesRemovesOnlyTheSticker() throws Exception {
        PhotoImage photo = addPhoto();
        activity.findViewById(R.id.imageViewSticker).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("StickerpathList", list(writePng("sticker.png", 60, 60))));
        // Two images means the photo and the sticker; the sticker is appended after the photo, at
        // index 1.
        idleUntil(() -> loaded(2));
        StickerImage sticker = (StickerImage) view.getImages().get(1);
        float x = sticker.getCenterX();
        float y = sticker.getCenterY();

        // Two taps on the same point, 50 ms apart on the event clock, make the double tap that
        // asks to delete the sticker.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.buttonDialogYes).performClick();

        // After Yes the list must hold only the photo, so the delete removed the sticker and
        // nothing else.
        assertEquals(Collections.singletonList((Object) photo), view.getImages());
    }

    @Test
    public void freehandStrokeIsDrawnUndoneAndRedone() throws Exception {
        activity.findViewById(R.id.imageViewDrawFreehand).performClick();
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 80, 90);
        touch(MotionEvent.ACTION_MOVE, 120, 100);
        touch(MotionEvent.ACTION_UP, 120, 100);

        ShadowCanvas canvas = drawView();
        // One path is drawn for the stroke, with the colour stored in preferences, width 15 and a
        // mask filter set.
        assertEquals(1, canvas.getPathPaintHistoryCount());
        assertEquals(PreferenceUtil.getColor(activity), canvas.getDrawnPathPaint(0).getColor());
        assertEquals(15f, canvas.getDrawnPathPaint(0).getStrokeWidth(), 0.01f);
        assertNotNull(canvas.getDrawnPathPaint(0).getMaskFilter());

        // Undo must remove the only path from the next draw, and redo must bring it back.
        activity.findViewById(R.id.imageViewUndoClick).performClick();
        assertEquals(0, drawView().getPathPaintHistoryCount());
        activity.findViewById(R.id.imageViewRedoClick).performClick();
        assertEquals(1, drawView().getPathPaintHistoryCount());
    }

    /** Adds one photo through the gallery result, as the Add photo button does. */
    private PhotoImage addPhoto() throws Exception {
        activity.findViewById(R.id.imageViewOpenImage).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("arrayImage", list(writePng("photo.png", 200, 150))));
        idleUntil(() -> loaded(1));
        return (PhotoImage) view.getImages().get(0);
    }

    /** The canvas holds count images and the loading task has finished (its dialog is gone). */
    private boolean loaded(int count) {
        // The image count alone can be reached before the loading task ends, so the loading dialog
        // must also be gone.
        return view.getImages().size() == count && !ShadowDialog.getLatestDialog().isShowing();
    }

    /** One touch event, with one pointer per (x, y) pair, 50 ms after the last. */
    private void touch(int action, float... xy) {
        // Values are read in pairs, so four values give two pointers; an odd last value is dropped
        // by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indexes, so the index shifted into a POINTER_DOWN or
            // POINTER_UP action also names the pointer's id.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 50;
        // Down time and event time are both the current clock value; meta and button state are 0,
        // precision 1, and the source is the touchscreen.
        MotionEvent event = MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0,
                1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        // The view has handled the event by the time dispatch returns, so it goes back to the pool
        // here.
        event.recycle();
    }

    private ShadowCanvas drawView() {
        // A new canvas each call keeps the shadow's draw history to this one draw, which is why
        // counts do not pile up between calls.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    private static String writePng(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // Files go to the app's cache directory; writing the same name twice replaces the earlier
        // file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static ArrayList<String> list(String path) {
        // putStringArrayListExtra takes an ArrayList, so the one-element list is copied into one.
        return new ArrayList<String>(Collections.singletonList(path));
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of idling and a 10 ms sleep, about three seconds of waiting.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs whatever the final round posted before the condition is checked; the
        // assertion fails the test on a timeout.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
