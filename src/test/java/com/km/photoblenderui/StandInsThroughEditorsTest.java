/*
 * Exercises three of the free collage's editor round trips under a paused main looper: text and
 * stickers, freehand brush colour, and multi-photo picking. Each test calls startCollage and
 * clicks a toolbar control. open then checks that the next activity started for a result is the
 * expected class, keeps its intent in request and builds that activity from it. After the screen
 * is used, handBack checks that it finished with RESULT_OK and delivers its result to the collage
 * using request. Some images reach the canvas later, so those counts are polled with waitFor
 * rather than read at once.
 */
package com.km.photoblenderui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photoblenderui.blendanimalphoto.PhotoImage;
import com.km.photoblenderui.blendanimalphoto.StickerImage;
import com.km.photoblenderui.blendcollage.StickerActivityBlendFreeCollage;
import com.km.photoblenderui.blendcollage.StickerViewFreeCollage;
import com.km.photoblenderui.util.PreferenceUtil;
import com.km.textartlib.TextArtLibActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The free collage with the stand-ins for the maker's libraries: each stand-in screen is started
 * from the intent that the editor fired, used as a person would, and its result handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInsThroughEditorsTest {

    private StickerActivityBlendFreeCollage collage;
    private StickerViewFreeCollage canvas;
    /**
     * Intent of the screen last built by open; handBack pairs the result with it, so every
     * handBack must follow its own open.
     */
    private Intent request;

    @Test
    public void typedTextAndTickedStickersAppearOnTheCanvas() throws Exception {
        startCollage();

        click(R.id.imageViewAddText);
        Activity textArt = open(TextArtLibActivity.class);
        find(textArt.getWindow().getDecorView(), EditText.class).setText("Hello");
        find(textArt.getWindow().getDecorView(), Button.class).performClick();
        // The text screen must have finished with RESULT_OK, and its "textimgurl" extra must name
        // a file already written to disk.
        String textImage = handBack(textArt).getStringExtra("textimgurl");
        assertTrue(new File(textImage).isFile());
        // The text reaches the canvas as one StickerImage at once, with no polling needed.
        assertEquals(1, count(StickerImage.class));

        click(R.id.imageViewSticker);
        Activity stickers = open(StickerCategoryActivity.class);
        AbsListView grid = find(stickers.getWindow().getDecorView(), AbsListView.class);
        grid.setItemChecked(0, true);
        // Rows 0 and 2 are ticked, so two paths must come back; together with the text sticker the
        // canvas should then hold 3 StickerImages.
        grid.setItemChecked(2, true);
        find(stickers.getWindow().getDecorView(), Button.class).performClick();
        assertEquals(2, handBack(stickers).getStringArrayListExtra("StickerpathList").size());
        // Unlike the text above, the stickers are counted by polling rather than read straight
        // after handBack.
        waitFor(() -> count(StickerImage.class) == 3);
    }

    @Test
    public void pickedBrushColourDrawsTheNextStrokeAndIsSaved() throws Exception {
        startCollage();
        ViewGroup panelHolder = collage.findViewById(R.id.colorRelative);

        click(R.id.imageViewDrawFreehand);
        // The swatch row is reached by position, as the first child of the panel holder's first
        // child. Each swatch carries its colour as an Integer tag, which is how the blue one is
        // picked out.
        LinearLayout swatches = (LinearLayout) ((ViewGroup) panelHolder.getChildAt(0)).getChildAt(0);
        View blue = null;
        for (int i = 0; i < swatches.getChildCount(); i++) {
            if (Integer.valueOf(Color.BLUE).equals(swatches.getChildAt(i).getTag())) {
                blue = swatches.getChildAt(i);
            }
        }
        blue.performClick();
        // The click must store the colour through PreferenceUtil straight away.
        assertEquals(Color.BLUE, PreferenceUtil.getColor(collage));
        // A short stroke in freehand mode, then the canvas drawn into a recording Canvas.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP }) {
            // x is 50 plus the action constant times 20, so DOWN (0) lands at 50, MOVE (2) at 90
            // and UP (1) at 70, all at y 60.
            MotionEvent event = MotionEvent.obtain(0, 0, action, 50 + action * 20, 60, 0);
            canvas.dispatchTouchEvent(event);
            event.recycle();
        }
        Canvas drawn = new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(),
                Bitmap.Config.ARGB_8888));
        canvas.draw(drawn);
        assertEquals(1, shadowOf(drawn).getPathPaintHistoryCount());
        // Exactly one path must have been drawn, and its paint must carry the picked blue, which
        // shows the stroke used the new colour.
        assertEquals(Color.BLUE, shadowOf(drawn).getDrawnPathPaint(0).getColor());

        // Back closes the panel first, not the screen.
        collage.onBackPressed();
        assertEquals(0, panelHolder.getChildCount());
        assertFalse(collage.isFinishing());
    }

    @Test
    public void photosTickedInThePickerBecomePhotoImages() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File camera = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        // One PNG goes into Pictures and one into DCIM/Camera, and the test expects the picker to
        // list both.
        writePng(new File(pictures, "a.png"), 60, 40);
        writePng(new File(camera, "b.png"), 40, 60);
        startCollage();

        click(R.id.imageViewOpenImage);
        Activity gallery = open(GalleryMultiSelectionActivity.class);
        Button done = find(gallery.getWindow().getDecorView(), Button.class);
        done.performClick();
        assertFalse(gallery.isFinishing());
        // Done with nothing ticked must keep the picker open and toast gallery_count formatted
        // with 1 and 10.
        assertEquals(gallery.getString(R.string.gallery_count, 1, 10), ShadowToast.getTextOfLatestToast());

        AbsListView list = find(gallery.getWindow().getDecorView(), AbsListView.class);
        assertEquals(2, list.getCount());
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        done.performClick();
        // Both ticked paths come back in the "arrayImage" extra, and each must become a PhotoImage
        // on the canvas.
        assertEquals(2, handBack(gallery).getStringArrayListExtra("arrayImage").size());
        waitFor(() -> count(PhotoImage.class) == 2);
    }

    /** Opens the free collage on a real PNG file and waits until its views are laid out. */
    private void startCollage() throws Exception {
        // A 300x400 PNG in the app's cache is passed as the "imguri" path.
        File photo = writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"),
                300, 400);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                StickerActivityBlendFreeCollage.class).putExtra("imguri", photo.getPath());
        collage = Robolectric.buildActivity(StickerActivityBlendFreeCollage.class, intent).setup().get();
        waitFor(() -> collage.findViewById(R.id.sticker) != null);
        canvas = collage.findViewById(R.id.sticker);
        // The width is awaited because the freehand test makes a bitmap of the canvas size, and
        // createBitmap rejects a zero width or height.
        waitFor(() -> canvas.getWidth() > 0);
    }

    private void click(int id) {
        collage.findViewById(id).performClick();
    }

    /** Starts the stand-in screen from the intent that the collage fired for a result. */
    private <T extends Activity> T open(Class<T> type) {
        // Each call takes the next queued start, so each open matches one request made by the
        // collage.
        ShadowActivity.IntentForResult started = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        request = started.intent;
        return Robolectric.buildActivity(type, request).setup().get();
    }

    /** Hands the stand-in's RESULT_OK result back to the collage and returns it. */
    private Intent handBack(Activity standIn) {
        assertTrue(standIn.isFinishing());
        ShadowActivity shadow = shadowOf(standIn);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(collage).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        return shadow.getResultIntent();
    }

    private int count(Class<?> type) {
        int count = 0;
        // Subclasses of the given type are counted too, because isInstance is used.
        for (Object image : canvas.getImages()) {
            if (type.isInstance(image)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Searches depth-first, returning the first view of the type in child order, the root itself
     * included, or null when there is none. The tests depend on the first EditText and the first
     * Button found being the controls they mean.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static File writePng(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        // TYPE_INT_RGB gives an opaque black image, written by ImageIO on the JVM side rather than
        // through Android's Bitmap.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The main looper is paused: runs it, with short sleeps for background tasks, until done. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Runs up to 100 rounds of idling the main looper and then sleeping 20 ms, about two
        // seconds in all, before the final assert fails the test.
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }
}
