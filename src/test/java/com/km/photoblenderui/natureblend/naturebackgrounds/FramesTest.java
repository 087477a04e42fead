/*
 * Tests the frame-browsing flow against an HTTP server started on port 8765 before each test and
 * stopped after it. FramesActivity's category buttons download a category's frames, or reuse those
 * already on the device, and open FrameSelectionScreen with their paths. There the pager wraps at
 * both ends, shows neighbouring frames as previews through the image library, opens
 * ActivityBlendNaturePhoto on a tap, and keeps its pages over a rotation or a recreate. Stopping
 * the server mid-test shows a later tap needs no network, and stopping it first gives the network
 * toast.
 */
package com.km.photoblenderui.natureblend.naturebackgrounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.km.photoblenderui.R;
import com.km.photoblenderui.natureblend.ActivityBlendNaturePhoto;
import com.km.photoblenderui.natureblend.naturebackgrounds.download.FrameDownloader;
import com.km.photoblenderui.natureblend.naturebackgrounds.flickr.FlickrActivity;
import com.km.standin.FrameServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, so a test may stop it without affecting the next.
        server = FrameServer.start(8765);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private FramesActivity framesActivity() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FramesActivity.class);
        // The "imguri" path is only passed along, so no file is needed at it.
        return Robolectric.buildActivity(FramesActivity.class, intent.putExtra("imguri", "/sdcard/me.jpg"))
                .setup().get();
    }

    /** Taps a category button and waits for the screen it opens or a toast; returns the screen. */
    private Intent tap(FramesActivity activity, int buttonId) throws InterruptedException {
        activity.findViewById(buttonId).performClick();
        // At most 200 rounds of 25 ms, about five seconds; the loop ends on the first started
        // activity or any toast.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null || ShadowToast.getLatestToast() != null) {
                // A toast with no started activity returns null, which is how a failed download
                // shows up.
                return next;
            }
            Thread.sleep(25);
        }
        // Null here means neither happened in time.
        return null;
    }

    private static int visibility(FramesActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void firstTapDownloadsTheCategoryAndLaterTapsReuseIt() throws Exception {
        FramesActivity activity = framesActivity();
        // Before any download, the waterfall category shows its download icon.
        assertEquals(View.VISIBLE, visibility(activity, R.id.imageview_waterfall_downloader));

        Intent intent = tap(activity, R.id.button_waterfall);
        assertEquals(FrameSelectionScreen.class.getName(), intent.getComponent().getClassName());
        // The next screen must carry the category's number 101, the caller's photo path and five
        // PNG paths under /frames/waterfall/.
        assertEquals(101, intent.getIntExtra("frame_category", 0));
        assertEquals("/sdcard/me.jpg", intent.getStringExtra("imguri"));
        ArrayList<String> paths = intent.getStringArrayListExtra("filePathList");
        assertEquals(5, paths.size());
        for (String path : paths) {
            assertTrue(path, path.contains("/frames/waterfall/") && path.endsWith(".png"));
        }

        // On the device now: its download icon is gone, and a later tap opens it at once with the
        // server gone.
        server.stop(0);
        // Only the downloaded category loses its icon and separator; nature's stay visible.
        assertEquals(View.GONE, visibility(activity, R.id.imageview_waterfall_downloader));
        assertEquals(View.GONE, visibility(activity, R.id.imageview_seprator_waterfall));
        assertEquals(View.VISIBLE, visibility(activity, R.id.imageview_nature_downloader));
        assertEquals(View.VISIBLE, visibility(activity, R.id.imageview_seprator_nature));
        // The second tap is read without idling the looper, so the screen must start at once, with
        // the same five paths, without the stopped server.
        activity.findViewById(R.id.button_waterfall).performClick();
        assertEquals(paths.size(), shadowOf(activity).getNextStartedActivity()
                .getStringArrayListExtra("filePathList").size());
    }

    @Test
    public void unreachableServerShowsTheNetworkToastAndOpensNothing() throws Exception {
        server.stop(0);
        FramesActivity activity = framesActivity();
        // With the server down the tap ends in the network toast and starts nothing; the
        // downloader's own call returns null.
        assertNull(tap(activity, R.id.button_forest));
        assertEquals(activity.getString(R.string.check_ntwrk), ShadowToast.getTextOfLatestToast());
        assertNull(new FrameDownloader().getForestFrames(activity));
    }

    /** Taps a view and lets the pager's scroll run to its end, as the frames drawn meanwhile do. */
    private static void click(FrameSelectionScreen screen, int id) {
        screen.findViewById(id).performClick();
        // One second of delayed main-thread work runs before the pager's scroll is stepped once by
        // hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.pager).computeScroll();
    }

    /** Frame path that an ImageView's latest request to the image library shows. */
    private static String shown(ImageView view) {
        String key = ImageLoader.getInstance().getLoadingUriForView(view);
        return key.substring("file://".length(), key.lastIndexOf('_'));
    }

    @Test
    public void pagerWrapsPreviewsFollowAndPagesOpenTheBlendEditor() throws Exception {
        Intent intent = tap(framesActivity(), R.id.button_nature);
        ArrayList<String> sorted = new ArrayList<>(intent.getStringArrayListExtra("filePathList"));
        // The pager's order is the paths sorted without regard to case, so the expected order is
        // built the same way.
        Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
        FrameSelectionScreen screen = Robolectric.buildActivity(FrameSelectionScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = screen.findViewById(R.id.pager);
        ImageView prev = screen.findViewById(R.id.imgView_prevImage);
        ImageView next = screen.findViewById(R.id.imgView_nextImage);
        int last = sorted.size() - 1;

        // Previous from the first page wraps to the last, whose previews are the page before it
        // and page 0.
        click(screen, R.id.button_previous);
        assertEquals(last, pager.getCurrentItem());
        assertEquals(sorted.get(last - 1), shown(prev));
        assertEquals(sorted.get(0), shown(next));
        // Next from the last page wraps to page 0, with the last page as its previous preview.
        click(screen, R.id.button_next);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(sorted.get(last), shown(prev));
        assertEquals(sorted.get(1), shown(next));
        click(screen, R.id.button_next);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(sorted.get(0), shown(prev));
        assertEquals(sorted.get(2), shown(next));

        // A tap on a page opens the blend editor on that frame, landscape when the frame is not
        // taller than wide: checked on a portrait and a landscape frame.
        for (int page = 0; page <= last; page++) {
            // The jump is made without animation, so the tap that follows lands on this page.
            pager.setCurrentItem(page, false);
            long now = SystemClock.uptimeMillis();
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
            Intent blend = shadowOf(screen).getNextStartedActivity();
            assertEquals(ActivityBlendNaturePhoto.class.getName(), blend.getComponent().getClassName());
            // The editor gets the page index, the whole sorted list, and a landscape flag that
            // must match the frame file's own size.
            assertEquals(page, blend.getIntExtra("frameindex", -1));
            assertEquals(sorted, blend.getStringArrayListExtra("filePathList"));
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sorted.get(page), size);
            assertEquals(size.outWidth >= size.outHeight, blend.getBooleanExtra("isLandscape", false));
        }

        // A swipe on past the last page wraps to the first, and the previews follow the jump.
        long now = SystemClock.uptimeMillis();
        // After the loop the last page is current; a drag from x 250 to x 50 over 200 ms swipes
        // forward past it, and the pager must land on page 0.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 100, 0));
        for (int x = 200; x >= 50; x -= 50) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 250 - x, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(sorted.get(last), shown(prev));
        assertEquals(sorted.get(1), shown(next));

        click(screen, R.id.button_search);
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(FlickrActivity.class.getName(), search.getComponent().getClassName());
        // Search starts FlickrActivity with this category's number, 104.
        assertEquals(104, search.getIntExtra("frame_category", 0));
    }

    @Test
    public void turningOrRecreatingTheBrowsingScreenKeepsEveryFrame() throws Exception {
        Intent intent = tap(framesActivity(), R.id.button_waterfall);
        ActivityController<FrameSelectionScreen> controller =
                Robolectric.buildActivity(FrameSelectionScreen.class, intent).setup();
        // The landscape qualifier makes the configuration change a rotation.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        // After the rotation the adapter must still hold every path from the intent, and after a
        // recreate all five.
        assertEquals(intent.getStringArrayListExtra("filePathList").size(), pager.getAdapter().getCount());
        controller.recreate();
        pager = controller.get().findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
    }

    @Test
    public void aCategoryOfOneFrameOpensItsBrowsingScreen() throws Exception {
        Intent intent = tap(framesActivity(), R.id.button_forest);
        String frame = intent.getStringArrayListExtra("filePathList").get(0);
        // The forest list is cut to its first frame; List.of builds the one-element list that is
        // copied into an ArrayList.
        intent.putStringArrayListExtra("filePathList", new ArrayList<>(List.of(frame)));
        FrameSelectionScreen screen = Robolectric.buildActivity(FrameSelectionScreen.class, intent).setup().get();
        // A single frame still gives a pager with one page.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
