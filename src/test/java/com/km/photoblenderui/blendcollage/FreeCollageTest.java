/*
 * Drives StickerActivityBlendFreeCollage under Robolectric the way its launcher does, with a photo
 * path in the "imguri" extra, and checks orientation, adding photos up to the limit, per-photo
 * opacity, saving, sticker loading and the unreadable-photo exit. open only builds the activity;
 * openOn writes a PNG into the temporary folder and polls until the canvas holds a bitmap;
 * addPhotos answers the gallery picker with fresh files and waits for the PhotoImage count to
 * grow. The file, polling, counting, tapping and alpha helpers are the static ones in
 * BlendNaturePhotoTest, so both tests inspect the canvas the same way.
 */
package com.km.photoblenderui.blendcollage;

import static com.km.photoblenderui.natureblend.BlendNaturePhotoTest.assertSaved;
import static com.km.photoblenderui.natureblend.BlendNaturePhotoTest.count;
import static com.km.photoblenderui.natureblend.BlendNaturePhotoTest.drawnAlphas;
import static com.km.photoblenderui.natureblend.BlendNaturePhotoTest.image;
import static com.km.photoblenderui.natureblend.BlendNaturePhotoTest.tap;
import static com.km.photoblenderui.natureblend.BlendNaturePhotoTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.widget.SeekBar;

import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.photoblenderui.R;
import com.km.photoblenderui.blendanimalphoto.PhotoImage;
import com.km.photoblenderui.blendanimalphoto.StickerImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The free collage opened as the start opens it, with "imguri", on image files.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeCollageTest {

    /**
     * A new folder per test, deleted afterwards; every image a test writes goes here, so names
     * only need to be unique within one test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * setup() runs the activity through create, start and resume, which starts loading the photo,
     * but the canvas may still be empty when it returns.
     */
    private ActivityController<StickerActivityBlendFreeCollage> open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                StickerActivityBlendFreeCollage.class).putExtra("imguri", path);
        return Robolectric.buildActivity(StickerActivityBlendFreeCollage.class, intent).setup();
    }

    /** Opens the collage on the photo and waits until its canvas shows it. */
    private StickerActivityBlendFreeCollage openOn(int width, int height) throws Exception {
        // The photo file is named "photo.png" on every call, so a second openOn in the same test
        // overwrites the first file.
        final StickerActivityBlendFreeCollage activity =
                open(image(folder.getRoot(), "photo.png", width, height)).get();
        // The canvas bitmap arrives after setup returns, so the view and its bitmap are polled
        // instead of read at once.
        waitFor(() -> activity.findViewById(R.id.sticker) != null
                && ((StickerViewFreeCollage) activity.findViewById(R.id.sticker)).getBitmap() != null);
        return activity;
    }

    /** Taps Add photo and answers the gallery picker with the given photos. */
    private void addPhotos(final StickerActivityBlendFreeCollage activity, int n) throws Exception {
        final StickerViewFreeCollage canvas = activity.findViewById(R.id.sticker);
        // The target is taken before the click so that photos from earlier calls count; it also
        // keeps file names apart, e.g. a first call with 2 gives pick2_0 and pick2_1, a later call
        // with 8 gives pick10_0 to pick10_7.
        final int expected = count(canvas, PhotoImage.class) + n;
        activity.findViewById(R.id.imageViewOpenImage).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GalleryMultiSelectionActivity.class.getName(), picker.getComponent().getClassName());
        // The picker must be the multi-selection gallery and must be told to allow at most 10
        // photos.
        assertEquals(10, picker.getIntExtra(GalleryConstants.EXTRA_MAX_COUNT, 0));
        ArrayList<String> photos = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            photos.add(image(folder.getRoot(), "pick" + expected + "_" + i + ".png", 200, 100));
        }
        // The result carries the paths under "arrayImage", the key the activity reads from a
        // gallery result.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("arrayImage", photos));
        waitFor(() -> count(canvas, PhotoImage.class) == expected);
    }

    @Test
    public void orientationFollowsThePhoto() throws Exception {
        // A 400 x 300 photo is wider than tall and gives landscape; a 300 x 300 one gives
        // portrait, so equal sides do not count as landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, openOn(400, 300).getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, openOn(300, 300).getRequestedOrientation());
    }

    @Test
    public void photosAreAddedUpToTenAndTheSelectedOneTakesTheOpacity() throws Exception {
        StickerActivityBlendFreeCollage activity = openOn(300, 400);
        StickerViewFreeCollage canvas = activity.findViewById(R.id.sticker);
        addPhotos(activity, 2);
        PhotoImage first = (PhotoImage) canvas.getImages().get(0);
        PhotoImage second = (PhotoImage) canvas.getImages().get(1);

        // The second photo lies left of the first one's centre: touch the first one's right half.
        int secondAlpha = drawnAlphas(canvas).get(second.getBitmap());
        // Tapping 2 px right of the first photo's centre lands on it and not on the second, which
        // selects the first before the opacity panel opens.
        tap(canvas, first.getCenterX() + 2, first.getCenterY());
        activity.findViewById(R.id.tv_opacity).performClick();
        ((SeekBar) activity.findViewById(R.id.seekBarOpacity)).setProgress(90);
        // Progress 90 must reach the selected photo's paint as alpha 90 exactly, while the other
        // photo keeps the alpha it had before.
        assertEquals(90, (int) drawnAlphas(canvas).get(first.getBitmap()));
        assertEquals(secondAlpha, (int) drawnAlphas(canvas).get(second.getBitmap()));

        // 2 + 8 makes ten photos, the limit, so the next Add photo click must start no picker and
        // only show the limit toast.
        addPhotos(activity, 8);
        activity.findViewById(R.id.imageViewOpenImage).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.msg_onClick_add_photo_onFreeForm_img_limit),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesTheCollageToThePicturesFolder() throws Exception {
        final StickerActivityBlendFreeCollage activity = openOn(300, 400);
        addPhotos(activity, 1);
        activity.findViewById(R.id.imageViewSave).performClick();
        // Saving finishes asynchronously, so the test waits for the saved toast before looking for
        // the file.
        waitFor(() -> activity.getString(R.string.collage_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertSaved(activity.findViewById(R.id.sticker));
    }

    @Test
    public void stickersJoinTheCanvasOnTheMainThread() throws Exception {
        StickerActivityBlendFreeCollage activity = openOn(300, 400);
        StickerViewFreeCollage canvas = activity.findViewById(R.id.sticker);
        activity.findViewById(R.id.imageViewSticker).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList",
                        new ArrayList<String>(Arrays.asList(image(folder.getRoot(), "star.png", 50, 50)))));
        // Once the task's background work is over, the canvas is unchanged until the main thread runs.
        CountDownLatch loaded = new CountDownLatch(1);
        // countDown is queued on the same serial executor that AsyncTask.execute uses, so it runs
        // only after work queued there before it; the latch turns that point into something the
        // test can wait on for up to 10 s.
        AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        // The main looper has not been idled yet, so no result has been posted to the canvas and
        // it must still hold no sticker.
        assertEquals(0, count(canvas, StickerImage.class));
        waitFor(() -> count(canvas, StickerImage.class) == 1);
    }

    @Test
    public void unreadablePhotoFinishesWithTheToast() throws Exception {
        // The path names a file that was never written, so loading must fail.
        ActivityController<StickerActivityBlendFreeCollage> controller =
                open(folder.getRoot() + "/gone.png");
        waitFor(() -> controller.get().isFinishing());
        assertEquals(controller.get().getString(R.string.unable_to_load_photo),
                ShadowToast.getTextOfLatestToast());
        // The failed activity is driven through the rest of its lifecycle so it is torn down
        // before the second activity is built.
        controller.pause().stop().destroy();

        // Without a photo there is no layer to close: back leaves.
        StickerActivityBlendFreeCollage empty = Robolectric.buildActivity(
                StickerActivityBlendFreeCollage.class).setup().get();
        // This activity has no "imguri" extra, so it never loads a photo.
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }
}
