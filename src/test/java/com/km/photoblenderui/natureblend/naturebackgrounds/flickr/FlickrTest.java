/*
 * Robolectric tests that drive the Flickr presets screen (FlickrActivity), the results screen
 * (ActivityFlickerResult) and the licence page (PhotoLicenseActivity) against a local FlickrServer
 * that is started fresh for each test. The helpers chain together: tapPreset opens a category's
 * presets and returns the intent that a tap starts, showResults opens that intent and waits for
 * the grid, and titlesWithThumbnails reads the rows and waits for their images. waitFor pumps the
 * main looper so that work posted back to it can finish, and every check that waits on that work
 * goes through it. The server's port reaches the app through a system property, which is set
 * before each test and cleared after it.
 */
package com.km.photoblenderui.natureblend.naturebackgrounds.flickr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.km.photoblenderui.R;
import com.km.photoblenderui.natureblend.ActivityBlendNaturePhoto;
import com.km.standin.FlickrServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Flickr presets, results and licence screens against the Flickr stand-in, which the https
 * handler of com.km.standin reaches on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class FlickrTest {

    /**
     * Made new in startStandIn for each test; the download-failure loop also stops it partway
     * through its test.
     */
    private HttpServer server;

    /**
     * Robolectric's getCurrentFocus() answers only what a test sets. As on a device, it gets the
     * view that the layout focuses, as soon as onCreate (which starts the search) returns.
     */
    private final Application.ActivityLifecycleCallbacks focus = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityPostCreated(Activity activity, Bundle state) {
            // findFocus gives null when nothing in the layout holds focus, and then the shadow
            // reports no focused view.
            shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
        }

        // These callbacks are abstract in the interface, unlike onActivityPostCreated, so they are
        // implemented even though they do nothing.
        public void onActivityCreated(Activity activity, Bundle state) { }
        public void onActivityStarted(Activity activity) { }
        public void onActivityResumed(Activity activity) { }
        public void onActivityPaused(Activity activity) { }
        public void onActivityStopped(Activity activity) { }
        public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        public void onActivityDestroyed(Activity activity) { }
    };

    @Before
    public void startStandIn() throws Exception {
        server = FlickrServer.start(0);
        // The port is read back from the bound address, so the value passed to start need not be a
        // fixed port.
        System.setProperty("flickr.standin.port", String.valueOf(server.getAddress().getPort()));
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(focus);
    }

    @After
    public void stopStandIn() {
        server.stop(0);
        // Clearing the property stops a later test from seeing a port that is already closed.
        System.clearProperty("flickr.standin.port");
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The limit is 200 rounds of 50 ms, about ten seconds; the condition is checked before
        // each round, so one that already holds costs no wait.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The condition is evaluated once more here. If it turned true in the last round, the test
        // passes; otherwise this fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    /** Taps the preset at position in the category's screen and returns the intent it starts. */
    private static Intent tapPreset(int category, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlickrActivity.class);
        intent.putExtra("frame_category", category);
        // A marker path that the next screens must pass along unchanged, as checked below and in
        // the editor intent.
        intent.putExtra("imguri", "/photo.png");
        FlickrActivity activity = Robolectric.buildActivity(FlickrActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.gridView_search_items);
        // Each category screen offers nine presets.
        assertEquals(9, grid.getAdapter().getCount());
        // Passing the position as the id too matches an adapter whose ids are positions; no row
        // view is needed.
        grid.performItemClick(null, position, position);
        // This takes the intent off the shadow's queue, so a later call will not see it again.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityFlickerResult.class.getName(), started.getComponent().getClassName());
        assertEquals("/photo.png", started.getStringExtra("imguri"));
        return started;
    }

    /** Opens the results screen for the intent and waits until its grid has an adapter. */
    private static ActivityFlickerResult showResults(Intent intent) throws Exception {
        final ActivityFlickerResult activity = Robolectric.buildActivity(ActivityFlickerResult.class, intent).setup().get();
        // The adapter is set only once the search has answered, so polling is needed here;
        // checking straight after setup would find null.
        waitFor(() -> ((GridView) activity.findViewById(R.id.gridView)).getAdapter() != null);
        return activity;
    }

    /** The titles in the grid, after checking that every row's thumbnail arrives. */
    private static List<String> titlesWithThumbnails(ActivityFlickerResult activity) throws Exception {
        GridView grid = activity.findViewById(R.id.gridView);
        ListAdapter adapter = grid.getAdapter();
        List<String> titles = new ArrayList<String>();
        List<ImageView> thumbnails = new ArrayList<ImageView>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes a new row for each position. These rows are not attached to
            // the grid, but their images still load.
            View row = adapter.getView(i, null, grid);
            titles.add(((TextView) row.findViewById(R.id.text)).getText().toString());
            thumbnails.add((ImageView) row.findViewById(R.id.image));
        }
        waitFor(() -> {
            for (ImageView thumbnail : thumbnails) {
                if (thumbnail.getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        // Checks the size of a loaded thumbnail, using the first row as the sample.
        assertEquals(150, thumbnails.get(0).getDrawable().getIntrinsicWidth());
        return titles;
    }

    @Test
    public void presetsAndTypedTermsShowTheMatchingPhotosWithThumbnails() throws Exception {
        Intent waterfall = tapPreset(Categories.CATEGORY_WATERFALL, 0);
        // Preset 0 of the waterfall category searches for "Niagara Waterfall". Every term that
        // matches gives two titles, "<term> at dawn" and "<term> in the afternoon".
        assertEquals("Niagara Waterfall", waterfall.getStringExtra("searchValue"));
        assertEquals(List.of("Niagara Waterfall at dawn", "Niagara Waterfall in the afternoon"),
                titlesWithThumbnails(showResults(waterfall)));

        Intent animal = tapPreset(Categories.CATEGORY_ANIMAL, 0);
        assertEquals("Animal Tiger", animal.getStringExtra("searchValue"));
        ActivityFlickerResult results = showResults(animal);
        assertEquals(List.of("Animal Tiger at dawn", "Animal Tiger in the afternoon"), titlesWithThumbnails(results));
        // The thumbnails were cached as files in ImageCacheDir's folder.
        File[] cached = new ImageCacheDir(results).getCacheDir().listFiles();
        // Two searches with two thumbnails each give four files. Both searches used the same
        // folder, so at least four must be there.
        assertTrue(cached.length >= 4);

        // A term typed into the results screen's own field, sent with GO.
        final GridView grid = results.findViewById(R.id.gridView);
        // Kept so the new search can be spotted by its adapter being a different object.
        final ListAdapter before = grid.getAdapter();
        EditText field = results.findViewById(R.id.txtViewSearch);
        // The spaces around the text and the lower case are on purpose: the titles expected below
        // still start with "Sunset Beach".
        field.setText("  sunset beach ");
        // This calls the field's editor-action listener, just as pressing GO on the keyboard
        // would.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        waitFor(() -> grid.getAdapter() != before);
        assertEquals(List.of("Sunset Beach at dawn", "Sunset Beach in the afternoon"), titlesWithThumbnails(results));

        // A term typed into the presets screen, sent with its search button; nothing matches it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlickrActivity.class);
        // No imguri extra is given here, unlike in tapPreset.
        intent.putExtra("frame_category", Categories.CATEGORY_BEACH);
        FlickrActivity presets = Robolectric.buildActivity(FlickrActivity.class, intent).setup().get();
        ((EditText) presets.findViewById(R.id.txtViewSearch)).setText("purple volcano");
        // Called directly as the search button's click handler; the handler does not use the view.
        presets.searchPerform((View) null);
        Intent typed = shadowOf(presets).getNextStartedActivity();
        assertEquals("purple volcano", typed.getStringExtra("searchValue"));
        GridView empty = showResults(typed).findViewById(R.id.gridView);
        // A search with no matches still sets an adapter, only an empty one. Without a network the
        // adapter stays null.
        assertEquals(0, empty.getAdapter().getCount());
    }

    @Test
    public void tapOnResultOpensEditorWithDownloadedPhotoAndLicence() throws Exception {
        // Starts on the results screen directly, without going through the presets.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFlickerResult.class);
        intent.putExtra("imguri", "/photo.png");
        intent.putExtra("searchValue", "Miami Beach");
        ActivityFlickerResult results = showResults(intent);
        GridView grid = results.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Read before the tap; its owner and id make up the licence URL that is expected.
        FlickrPhoto photo = (FlickrPhoto) grid.getAdapter().getItem(1);
        grid.performItemClick(null, 1, 1);
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        waitFor(() -> shadowOf(results).peekNextStartedActivity() != null);

        Intent editor = shadowOf(results).getNextStartedActivity();
        assertEquals(ActivityBlendNaturePhoto.class.getName(), editor.getComponent().getClassName());
        // The "url" extra is the path of the downloaded photo on local storage.
        File downloaded = new File(editor.getStringExtra("url"));
        assertTrue(downloaded.isFile() && downloaded.length() > 0);
        // The second photo of a term is the portrait one (533 x 800).
        assertFalse(editor.getBooleanExtra("isLandscape", true));
        assertEquals("/photo.png", editor.getStringExtra("imguri"));
        String license = "https://www.flickr.com/photos/" + photo.getOwner() + "/" + photo.getId() + "/";
        assertEquals(license, editor.getStringExtra("license"));

        Intent licence = new Intent(results, PhotoLicenseActivity.class);
        licence.putExtra("license", editor.getStringExtra("license"));
        PhotoLicenseActivity page = Robolectric.buildActivity(PhotoLicenseActivity.class, licence).setup().get();
        WebView webView = page.findViewById(R.id.webview_license);
        // The page builds its HTML with loadDataWithBaseURL, and that HTML must link to the
        // licence URL.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("href=\"" + license + "\""));
        page.onClickClose(null);
        assertTrue(page.isFinishing());

        // A photo that can't be written (storage under a plain file), or a download that fails
        // (the stand-in is gone), shows the toast and opens nothing.
        ShadowEnvironment.setExternalStorageDirectory(new File(File.createTempFile("storage", null), "sd").toPath());
        // Round 0 fails on storage while the server is up. Round 1 runs after the server has been
        // stopped, with storage still broken.
        for (int failure = 0; failure < 2; failure++) {
            // Resetting first makes waitFor wait for this round's toast and not the one before it.
            ShadowToast.reset();
            grid.performItemClick(null, 0, 0);
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(results.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(results).getNextStartedActivity());
            server.stop(0);
        }
    }

    @Test
    public void withoutNetworkTheScreensShowTheToast() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the app finds itself offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String toast = RuntimeEnvironment.getApplication().getString(R.string.check_internet_connection);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFlickerResult.class);
        intent.putExtra("searchValue", "Animal Lion");
        ActivityFlickerResult results = Robolectric.buildActivity(ActivityFlickerResult.class, intent).setup().get();
        // A single idle is enough here because no network work is started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(((GridView) results.findViewById(R.id.gridView)).getAdapter());

        ShadowToast.reset();
        FlickrActivity presets = Robolectric.buildActivity(FlickrActivity.class).setup().get();
        // The search fails even with an empty field because the network check comes first: the
        // toast is shown and no results screen is started.
        presets.searchPerform((View) null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(presets).getNextStartedActivity());
    }
}
