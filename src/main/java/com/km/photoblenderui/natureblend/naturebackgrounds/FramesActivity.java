/*
 * Lets the user pick one of five frame categories and then opens the frame picker for it. Each
 * category handler calls its load method, which asks FrameDownloader for the category's frames.
 * When the download finishes, onDownloaded lists the local frame files, finds the category's data
 * file and passes both to openFrameSelection. That method parses the data file, publishes the
 * items through the static Categories.galleryItems, which FrameSelectionScreen reads, and starts
 * that screen with the paths as an extra. updateDownloadIndicators shows a download icon for each
 * category whose frame listing comes back null; it runs at creation and each time a category
 * opens.
 */
package com.km.photoblenderui.natureblend.naturebackgrounds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.km.photoblenderui.R;
import com.km.photoblenderui.natureblend.naturebackgrounds.download.FrameDownloader;
import com.km.photoblenderui.natureblend.naturebackgrounds.download.FrameFileReader;
import com.km.photoblenderui.natureblend.naturebackgrounds.flickr.Categories;
import com.km.photoblenderui.natureblend.naturebackgrounds.model.FrameItem;
import com.km.photoblenderui.natureblend.naturebackgrounds.model.FrameListParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FramesActivity extends Activity {

    /**
     * Created in onCreate on the main thread, so posts through it run there; showNetworkError uses
     * it to show the toast on that thread, whichever thread reports the error.
     */
    Handler uiHandler;
    /**
     * Image URI from the launching intent, forwarded unchanged to FrameSelectionScreen as imguri.
     */
    private String imageUri;

    /**
     * Open frames selection screen
     * @param filePaths paths of the frame images
     * @param frameFolder location of the frame information
     * @param galleryType frame category
     */
    private void openFrameSelection(ArrayList<String> filePaths, File frameFolder, int galleryType) {
        String rawGalleryInfo;
        List<FrameItem> galleryItems;

        // Read file
        rawGalleryInfo = FrameFileReader.readFile(getApplicationContext(), frameFolder.getAbsolutePath());

        // Parse information to get items
        galleryItems = FrameListParser.parse(rawGalleryInfo);

        // Pass some as intent extras
        Intent intent = new Intent(FramesActivity.this, FrameSelectionScreen.class);
        // frame_category carries the category code, one of the Categories.CATEGORY_ values.
        intent.putExtra("isCollage", true);
        intent.putExtra("frame_category", galleryType);
        intent.putExtra("imguri", imageUri);
        // The paths are passed in the order given. FrameSelectionScreen sorts them itself, while
        // the parsed items keep the order of the data file.
        intent.putStringArrayListExtra("filePathList", filePaths);

        // Clear previous items
        if(Categories.galleryItems!=null){
            // The old list is emptied in place, so any screen that still holds it, as
            // FrameSelectionScreen does through frameList, sees it as empty from here on.
            Categories.galleryItems.clear();
        }

        // Pass frame information
        Categories.galleryItems = galleryItems;

        // The category is on the device now
        updateDownloadIndicators();

        // Start the activity
        startActivity(intent);
    }

    /**
     * Show download object on ui
     */
    private void updateDownloadIndicators(){
        // Each of the five categories follows the same rule. When its frame listing is non-null,
        // the download icon and its separator are hidden; when it is null, both are shown. An
        // empty but non-null array therefore still hides the icon.
        FrameDownloader frameDownloader= new FrameDownloader();
        File filePaths[] = frameDownloader.getWaterfallFrames(getApplicationContext());
        Log.v("KM", "Water fall fames ="+ filePaths);
        if(filePaths != null){
            findViewById(R.id.imageview_waterfall_downloader).setVisibility(View.GONE);
            findViewById(R.id.imageview_seprator_waterfall).setVisibility(View.GONE);
        }else{
            findViewById(R.id.imageview_waterfall_downloader).setVisibility(View.VISIBLE);
            findViewById(R.id.imageview_seprator_waterfall).setVisibility(View.VISIBLE);
        }

        // The same array variable is reused for each category's listing, checked one category at a
        // time.
        filePaths = frameDownloader.getForestFrames(getApplicationContext());
        if(filePaths != null){
            findViewById(R.id.imageview_forest_downloader).setVisibility(View.GONE);
            findViewById(R.id.imageview_seprator_forest).setVisibility(View.GONE);
        }else{
            findViewById(R.id.imageview_forest_downloader).setVisibility(View.VISIBLE);
            findViewById(R.id.imageview_seprator_forest).setVisibility(View.VISIBLE);
        }

        filePaths = frameDownloader.getBeachFrames(getApplicationContext());
        if(filePaths != null){
            findViewById(R.id.imageview_beach_downloader).setVisibility(View.GONE);
            findViewById(R.id.imageview_seprator_beach).setVisibility(View.GONE);
        }else{
            findViewById(R.id.imageview_beach_downloader).setVisibility(View.VISIBLE);
            findViewById(R.id.imageview_seprator_beach).setVisibility(View.VISIBLE);
        }

        filePaths = frameDownloader.getNatureFrames(getApplicationContext());
        if(filePaths != null){
            findViewById(R.id.imageview_nature_downloader).setVisibility(View.GONE);
            findViewById(R.id.imageview_seprator_nature).setVisibility(View.GONE);
        }else{
            findViewById(R.id.imageview_nature_downloader).setVisibility(View.VISIBLE);
            findViewById(R.id.imageview_seprator_nature).setVisibility(View.VISIBLE);
        }

        filePaths = frameDownloader.getAnimalFrames(getApplicationContext());
        if(filePaths != null){
            findViewById(R.id.imageview_wild_animal_downloader).setVisibility(View.GONE);
            findViewById(R.id.imageview_seprator_animal).setVisibility(View.GONE);
        }else{
            findViewById(R.id.imageview_wild_animal_downloader).setVisibility(View.VISIBLE);
            findViewById(R.id.imageview_seprator_animal).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Load nature frames
     */
    public void loadNatureFrames(){
        // The listener's onDownloaded builds the path list from every file in the category listing
        // whose absolute path contains neither .db nor .DB. The test checks for a substring
        // anywhere in the full path, so thumbs.db is dropped, a file inside a folder whose name
        // holds .db is dropped too, and a name with .Db is kept. A null or empty listing yields an
        // empty list, which is still passed on.
        final FrameDownloader downloader = new FrameDownloader();
        // Open frame selection activity

        downloader.downloadNatureFrames(this, new FrameDownloader.FrameDownloadListener() {
            @Override
            public void onDownloaded(String filePath) {
                File[] allpath = downloader.getNatureFrames(getApplicationContext());
                ArrayList<String> path = new ArrayList<>();
                if(allpath != null && allpath.length > 0){
                    for (int i = 0; i < allpath.length; i++) {
                        if(!allpath[i].getAbsolutePath().contains(".db")&&!allpath[i].getAbsolutePath().contains(".DB")){
                            path.add(allpath[i].getAbsolutePath());
                        }
                    }

                }

                File folder = downloader.getNatureDataFile(getApplicationContext());
                // The category must match the downloader calls above. The other loaders differ
                // only in those calls and in this category.
                openFrameSelection(path, folder, Categories.CATEGORY_NATURE);

            }

            @Override
            public void onNetworkError() {
                // Show network error
                showNetworkError();
            }

            // Progress and start events are ignored, so this screen shows no progress.
            @Override
            public void onProgress(int progress) {
                // Do nothing
            }

            @Override
            public void onStarted() {
                // Do nothing
            }
        }, true);
    }

    /**
     * Load waterfall frames
     */
    public void loadWaterfallFrames(){
        // Same flow as loadNatureFrames, using the waterfall listing, data file and category.
        final FrameDownloader downloader = new FrameDownloader();
        // Open frame selection activity

        downloader.downloadWaterfallFrames(this, new FrameDownloader.FrameDownloadListener() {
            @Override
            public void onDownloaded(String filePath) {
                File[] allpath = downloader.getWaterfallFrames(getApplicationContext());
                ArrayList<String> path = new ArrayList<>();
                if(allpath != null && allpath.length > 0){
                    for (int i = 0; i < allpath.length; i++) {
                        if(!allpath[i].getAbsolutePath().contains(".db")&&!allpath[i].getAbsolutePath().contains(".DB")){
                            path.add(allpath[i].getAbsolutePath());
                        }
                    }

                }

                File folder = downloader.getWaterfallDataFile(getApplicationContext());
                openFrameSelection(path, folder, Categories.CATEGORY_WATERFALL);

            }

            @Override
            public void onNetworkError() {
                // Show network error
                showNetworkError();
            }

            @Override
            public void onProgress(int progress) {
                // Do nothing
            }

            @Override
            public void onStarted() {
                // Do nothing
            }
        }, true);
    }

    /**
     * Load forest frames
     */
    public void loadForestFrames(){
        // Same flow again for the forest category; the listing is read after the download
        // finishes.
        final FrameDownloader downloader = new FrameDownloader();
        // Open frame selection activity

        downloader.downloadForestFrames(this, new FrameDownloader.FrameDownloadListener() {
            @Override
            public void onDownloaded(String filePath) {
                File[] allpath = downloader.getForestFrames(getApplicationContext());
                ArrayList<String> path = new ArrayList<>();
                if(allpath != null && allpath.length > 0){
                    for (int i = 0; i < allpath.length; i++) {
                        if(!allpath[i].getAbsolutePath().contains(".db")&&!allpath[i].getAbsolutePath().contains(".DB")){
                            path.add(allpath[i].getAbsolutePath());
                        }
                    }

                }
                // The data file location comes from the same downloader instance that fetched the
                // frames.
                File folder = downloader.getForestDataFile(getApplicationContext());
                openFrameSelection(path, folder, Categories.CATEGORY_FOREST);
            }

            @Override
            public void onNetworkError() {
                // Show network error
                showNetworkError();
            }

            @Override
            public void onProgress(int progress) {
                // Do nothing
            }

            @Override
            public void onStarted() {
                // Do nothing
            }
        }, true);
    }

    /**
     * Load Animal frames
     */
    public void loadAnimalFrames(){
        // Same flow for the animal category.
        final FrameDownloader downloader = new FrameDownloader();
        // Open frame selection activity

        downloader.downloadAnimalFrames(this, new FrameDownloader.FrameDownloadListener() {
            @Override
            public void onDownloaded(String filePath) {
                File[] allpath = downloader.getAnimalFrames(getApplicationContext());
                ArrayList<String> path = new ArrayList<>();
                if(allpath != null && allpath.length > 0){
                    for (int i = 0; i < allpath.length; i++) {
                        if(!allpath[i].getAbsolutePath().contains(".db")&&!allpath[i].getAbsolutePath().contains(".DB")){
                            path.add(allpath[i].getAbsolutePath());
                        }
                    }

                }
                File folder = downloader.getAnimalDataFile(getApplicationContext());
                // openFrameSelection also refreshes the indicators, so the animal icon hides as
                // soon as its listing is non-null.
                openFrameSelection(path, folder, Categories.CATEGORY_ANIMAL);
            }

            @Override
            public void onNetworkError() {
                // Show network error
                showNetworkError();
            }

            @Override
            public void onProgress(int progress) {
                // Do nothing
            }

            @Override
            public void onStarted() {
                // Do nothing
            }
        }, true);
    }

    /**
     * Load beach frames
     */
    public void loadBeachFrames(){
        // Same flow for the beach category.
        final FrameDownloader downloader = new FrameDownloader();
        // Open frame selection activity

        downloader.downloadBeachFrames(this, new FrameDownloader.FrameDownloadListener() {
            @Override
            public void onDownloaded(String filePath) {
                File[] allpath = downloader.getBeachFrames(getApplicationContext());
                ArrayList<String> path = new ArrayList<>();
                if(allpath != null && allpath.length > 0){
                    for (int i = 0; i < allpath.length; i++) {
                        if(!allpath[i].getAbsolutePath().contains(".db")&&!allpath[i].getAbsolutePath().contains(".DB")){
                            path.add(allpath[i].getAbsolutePath());
                        }
                    }

                }
                File folder = downloader.getBeachDataFile(getApplicationContext());
                openFrameSelection(path, folder, Categories.CATEGORY_BEACH);
            }

            @Override
            public void onNetworkError() {
                // Show network error
                showNetworkError();
            }

            @Override
            public void onProgress(int progress) {
                // Do nothing
            }

            @Override
            public void onStarted() {
                // Do nothing
            }
        }, true);
    }

    protected void showNetworkError() {
        // Handler.post queues the toast on the handler's thread instead of showing it on the
        // caller's thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Short toast that uses the check_ntwrk string resource.
                Toast.makeText(getApplicationContext(), getString(R.string.check_ntwrk), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each category handler below only delegates to its load method, and none of them reads the
     * view argument.
     */
    public void onAnimal(View view){

        loadAnimalFrames();
    }

    public void onBackPressed(){
        // An ad is shown first if one is available, and then the default back handling runs.
        if (com.dexati.adclient.AdClient.isAdAvailable(getApplication()))
            com.dexati.adclient.AdClient.showAd();
        super.onBackPressed();
    }

    public void onBeache(View view){
        loadBeachFrames();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);

        //Get uri from intent
        imageUri = getIntent().getStringExtra("imguri");

        // Get handler
        uiHandler = new Handler();

        // Update downloader indicators
        updateDownloadIndicators();

        // An ad may be shown as the screen opens, after the download indicators have been set.
        if (com.dexati.adclient.AdClient.isAdAvailable(getApplication()))
        com.dexati.adclient.AdClient.showAd();
    }

    public void onForest(View view){
        loadForestFrames();
    }
    public void onNature(View view){
        loadNatureFrames();
    }
    public void onWaterfall(View view){
        loadWaterfallFrames();
    }
}
