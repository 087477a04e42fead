/*
 * Tests ActivityBlendNaturePhoto opened with the frame pager's extras ("frameindex",
 * "isLandscape", "filePath", "filePathList") or with a download's "url" and "license", and holds
 * static helpers that FreeCollageTest also uses. open adds a default "imguri" photo when the
 * intent has none, builds and sets up the activity, and idles the main looper once. The tests
 * check the frame with the photo laid over it at reduced alpha, the transparency slider, stickers
 * including one that cannot be decoded, the delete prompt on a double tap, saving, the colour
 * panel, the licence link, and two failures: a broken photo keeps the frame, an unreadable
 * download finishes.
 */
package com.km.photoblenderui.natureblend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photoblenderui.R;
import com.km.photoblenderui.blendanimalphoto.PhotoImage;
import com.km.photoblenderui.blendanimalphoto.StickerImage;
import com.km.photoblenderui.blendcollage.StickerViewFreeCollage;
import com.km.photoblenderui.natureblend.naturebackgrounds.flickr.PhotoLicenseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The blend editor opened as the frame pager and the Flickr results open it, on image files.
 * The static helpers serve the free collage's test too.
 */
@RunWith(RobolectricTestRunner.class)
public class BlendNaturePhotoTest {

    /**
     * A new folder per test; every image a test writes goes here and is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes a PNG file of the given size. */
    public static String image(File dir, String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        // Written with the JVM's ImageIO, so the file on disk is a real PNG of exactly these
        // dimensions, every pixel black, and returned as an absolute path.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of idling and a 50 ms sleep, about ten seconds; an exception from the
        // condition fails the test straight away.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The condition is checked once more after the loop, so the final round still counts.
        assertTrue("timed out", condition.call());
    }

    /** How many of the canvas's images are of the type. */
    public static int count(StickerViewFreeCollage canvas, Class<?> type) {
        int n = 0;
        for (Object image : canvas.getImages()) {
            // isInstance also counts subclasses of the type.
            n += type.isInstance(image) ? 1 : 0;
        }
        return n;
    }

    /** A finger put down and lifted at (x, y). */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both events share one time for down and event, so the view sees a tap with no delay
        // between press and release; the events are not recycled.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The alpha that each bitmap is drawn with when the view draws itself. */
    public static Map<Bitmap, Integer> drawnAlphas(View view) {
        final Map<Bitmap, Integer> alphas = new HashMap<Bitmap, Integer>();
        // Only the calls matter, so a 10 x 10 bitmap is enough; other draw calls go through to the
        // real canvas.
        view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                // A null paint is recorded as 255, full opacity; if one bitmap is drawn twice, its
                // last draw wins.
                alphas.put(bitmap, paint == null ? 255 : paint.getAlpha());
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                alphas.put(bitmap, paint == null ? 255 : paint.getAlpha());
            }
        });
        return alphas;
    }

    /** Save writes one decodable image of the canvas's size into the pictures folder. */
    public static void assertSaved(View canvas) {
        // The folder is "BlendCollage" under the public Pictures directory, and it must hold
        // exactly one file, so each test may save once.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "BlendCollage").listFiles();
        assertEquals(1, saved.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is decoded, which fills outWidth and outHeight without loading pixels;
        // they must equal the canvas view's size.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), bounds);
        assertEquals(canvas.getWidth(), bounds.outWidth);
        assertEquals(canvas.getHeight(), bounds.outHeight);
    }

    private ActivityBlendNaturePhoto open(Intent intent) throws Exception {
        // The class is set here so callers can build the intent from extras alone.
        intent.setClass(RuntimeEnvironment.getApplication(), ActivityBlendNaturePhoto.class);
        if (!intent.hasExtra("imguri")) {
            // A 120 x 160 photo is used when the test gives none; a test that puts its own
            // "imguri" overrides it.
            intent.putExtra("imguri", image(folder.getRoot(), "me.png", 120, 160));
        }
        ActivityBlendNaturePhoto activity = Robolectric.buildActivity(
                ActivityBlendNaturePhoto.class, intent).setup().get();
        // One idle runs what setup posted, so a frame read from a file is on the canvas when open
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The intent of the frame pager for a 300 x 200 frame. */
    private Intent frameIntent() throws Exception {
        // The frame is 300 x 200 and is also the only entry of the list, at index 0, marked as
        // landscape.
        String frame = image(folder.getRoot(), "frame.png", 300, 200);
        Intent intent = new Intent();
        intent.putExtra("frameindex", 0);
        intent.putExtra("isLandscape", true);
        intent.putExtra("filePath", frame);
        intent.putStringArrayListExtra("filePathList", new ArrayList<String>(Arrays.asList(frame)));
        return intent;
    }

    @Test
    public void frameBlendOpacityStickerAndSave() throws Exception {
        final ActivityBlendNaturePhoto activity = open(frameIntent());
        final StickerViewFreeCollage canvas = activity.findViewById(R.id.sticker);

        // The canvas bitmap is the 300-wide frame, and the photo is its single layer, a
        // PhotoImage.
        assertEquals(300, canvas.getBitmap().getWidth());
        assertEquals(1, canvas.getImages().size());
        PhotoImage overlay = (PhotoImage) canvas.getImages().get(0);
        // The overlay starts at alpha 150, and the frame intent keeps the licence link hidden.
        assertEquals(150, (int) drawnAlphas(canvas).get(overlay.getBitmap()));
        assertEquals(View.GONE, activity.findViewById(R.id.licenseView).getVisibility());

        activity.findViewById(R.id.imageViewTransparency).performClick();
        ((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(80);
        // Progress 80 must reach the overlay's paint as alpha 80.
        assertEquals(80, (int) drawnAlphas(canvas).get(overlay.getBitmap()));

        // A sticker file that can't be decoded is skipped.
        activity.findViewById(R.id.imageViewSticker).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(StickerCategoryActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> stickers = new ArrayList<String>(Arrays.asList(
                image(folder.getRoot(), "star.png", 50, 50), folder.getRoot() + "/missing.png"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("StickerpathList", stickers));
        // Of the two sticker paths, only the readable one becomes a StickerImage.
        waitFor(() -> count(canvas, StickerImage.class) == 1);

        // A double tap on the photo asks nothing; on the sticker it asks, and Yes removes it.
        StickerImage sticker = (StickerImage) canvas.getImages().get(1);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The double tap 60 px below the overlay's centre must not change the number of shown
        // dialogs.
        tap(canvas, overlay.getCenterX(), overlay.getCenterY() + 60);
        tap(canvas, overlay.getCenterX(), overlay.getCenterY() + 60);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        tap(canvas, sticker.getCenterX(), sticker.getCenterY());
        tap(canvas, sticker.getCenterX(), sticker.getCenterY());
        // The latest dialog is the sticker's delete prompt; Yes must leave only the overlay.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogYes).performClick();
        assertEquals(Arrays.asList((Object) overlay), canvas.getImages());

        activity.findViewById(R.id.imageViewSave).performClick();
        // Saving finishes asynchronously, so the test waits for its toast before checking the
        // file.
        waitFor(() -> activity.getString(R.string.blend_nature_photo_saved_to_gallery)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertSaved(canvas);
    }

    @Test
    public void brushButtonHidesThePanelThatDrawOpened() throws Exception {
        ActivityBlendNaturePhoto activity = open(frameIntent());
        ViewGroup panels = activity.findViewById(R.id.colorRelative);
        activity.findViewById(R.id.imageViewDrawFreehand).performClick();
        // Draw adds one panel to colorRelative; the brush-size button must take it away and leave
        // the colour panel closed.
        assertEquals(1, panels.getChildCount());
        activity.findViewById(R.id.imageViewBrushSize).performClick();
        assertEquals(0, panels.getChildCount());
        assertFalse(activity.colorPanel.isShowing());
    }

    @Test
    public void flickrPhotoIsLoadedAndShowsItsLicence() throws Exception {
        Intent intent = new Intent();
        // The "url" points at a file, so the download reads it from the folder.
        intent.putExtra("url", image(folder.getRoot(), "flickr.jpg", 240, 180));
        intent.putExtra("license", "https://www.flickr.com/photos/someone/1");
        ActivityBlendNaturePhoto activity = open(intent);
        final StickerViewFreeCollage canvas = activity.findViewById(R.id.sticker);

        waitFor(() -> canvas.getBitmap() != null);
        // The canvas bitmap is the downloaded 240 x 180 image itself.
        assertEquals(240, canvas.getBitmap().getWidth());
        assertEquals(180, canvas.getBitmap().getHeight());

        View licence = activity.findViewById(R.id.licenseView);
        assertEquals(View.VISIBLE, licence.getVisibility());
        licence.performClick();
        // A click on the licence view must start PhotoLicenseActivity with the same "license"
        // extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoLicenseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.flickr.com/photos/someone/1", started.getStringExtra("license"));
    }

    @Test
    public void photoThatIsNotAnImageLeavesTheFrameWithoutOverlay() throws Exception {
        // Robolectric is told to fail decodes of bytes that are not an image, so the text file
        // below really fails to load.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File broken = folder.newFile("broken.jpg");
        Files.write(broken.toPath(), "not an image".getBytes());
        // The frame intent gets the broken file as its photo, replacing the default that open
        // would add.
        ActivityBlendNaturePhoto activity = open(frameIntent().putExtra("imguri", broken.getPath()));
        StickerViewFreeCollage canvas = activity.findViewById(R.id.sticker);
        assertEquals(300, canvas.getBitmap().getWidth());
        // The frame still loads at 300 wide, no overlay is added, and the activity stays open.
        assertEquals(0, canvas.getImages().size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unloadableDownloadFinishes() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("url", folder.getRoot() + "/gone.jpg");
        // The file was never written, so the download fails and the activity must finish.
        waitFor(open(intent)::isFinishing);
    }
}
