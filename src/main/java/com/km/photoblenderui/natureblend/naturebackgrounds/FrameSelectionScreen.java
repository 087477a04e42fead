/*
 * Shows frame images from local file paths in a ViewPager that wraps between its first and last
 * pages, with small previews of the neighbouring pages beside it. The paths arrive in the intent
 * and are sorted here. Frame sizes come from the shared Categories.galleryItems list, and both
 * lists are read by pager position. A tap with no scroll opens the blend screen with the current
 * frame, and the search action opens the Flickr screen. After a pause, resuming rebuilds the
 * adapter and returns the pager to savedPosition.
 */
package com.km.photoblenderui.natureblend.naturebackgrounds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.photoblenderui.R;
import com.km.photoblenderui.natureblend.ActivityBlendNaturePhoto;
import com.km.photoblenderui.natureblend.naturebackgrounds.pager.ImagePagerAdapter;
import com.km.photoblenderui.natureblend.naturebackgrounds.flickr.Categories;
import com.km.photoblenderui.natureblend.naturebackgrounds.flickr.FlickrActivity;
import com.km.photoblenderui.natureblend.naturebackgrounds.model.FrameItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FrameSelectionScreen extends Activity {

    /**
     * Shows one page per entry of filePaths; its current item is the index that every other method
     * reads.
     */
    private ViewPager viewPager;

    // Bottom Images
    private ImageView nextImage;
    /**
     * Left and right previews, filled by updatePreviewImages with the pages before and after the
     * current one, wrapping at both ends.
     */
    private ImageView prevImage;
    private ImageLoader imageLoader;

    /**
     * Frame sizes taken from Categories.galleryItems; openBlendScreen reads the entry at the pager
     * position to choose the orientation.
     */
    private List<FrameItem> frameList;
    ImagePagerAdapter adapter;
    ArrayList<String> filePaths;

    /**
     * Last position reported by onPageSelected; it starts at 0 and decides the jump in wrapToEdge.
     */
    private int selectedPage;
    /**
     * Previous scroll state; it is stored after handleScrollState runs, so isSettling sees the
     * state from before the current change.
     */
    private int scrollState;

    /**
     * Set by every onPageScrolled call and cleared on ACTION_DOWN; an ACTION_UP while it is still
     * false counts as a tap.
     */
    private boolean isScrolling;

    private boolean isCollage;

    private int frameCategory;

    private String imageUri;

    /**
     * isPaused records that onPause ran, so onResume rebuilds the adapter; savedPosition, the page
     * restored then, is set only in openBlendScreen, so after any other pause the pager returns to
     * the last blended page, or page 0.
     */
    boolean isPaused;
    int savedPosition;

    /**
     * Read from the paste_photo extra and forwarded as isForPaste to the Flickr screen.
     */
    private boolean isForPaste = false;

    /**
     * Bind list of images to adapter
     */
    private void setupAdapter(){
        // Runs from onCreate and again from onResume after a pause, each time building a new
        // adapter over the current filePaths.
        adapter = new ImagePagerAdapter(FrameSelectionScreen.this, filePaths);
        adapter.refresh();
        viewPager.setAdapter(adapter);

        updatePreviewImages();
    }

    /**
     * Update preview images
     */
    public void updatePreviewImages() {
        // At least one path is required, because page 0 reads index size-1. With five paths and
        // current item 2, the left preview loads index 1 and the right one loads index 3.
        if (viewPager.getCurrentItem() == 0) {
            String prevPageImageUri = "file://"+filePaths.get(filePaths.size()-1);
            imageLoader.displayImage(prevPageImageUri, prevImage);

            Log.e("Stage", "One");
        } else {
            String prevPageImageUri = "file://"+filePaths.get(viewPager.getCurrentItem() - 1);
            imageLoader.displayImage(prevPageImageUri, prevImage);

            Log.e("Stage", "two");
        }

        // On the last page, the left preview is reloaded with the second-to-last path and the
        // right preview wraps to index 0. With five paths that is index 3 and index 0; with one
        // path, both are index 0.
        if (viewPager.getCurrentItem() >= filePaths.size() - 1) {
            // Last image
            nextImage.setImageResource(0);

            String prevPageImageUri = "file://"+filePaths.get(Math.max(filePaths.size()-2, 0));
            String nextPageImageUri = "file://"+filePaths.get(0);
            imageLoader.displayImage(prevPageImageUri, prevImage);
            imageLoader.displayImage(nextPageImageUri, nextImage);

            Log.e("Stage", "three");
        } else {
            String nextPageImageUri = "file://"+filePaths.get(viewPager.getCurrentItem() + 1);
            imageLoader.displayImage(nextPageImageUri, nextImage);

            Log.e("Stage", "four");
        }
    }

    public void openBlendScreen(){
        Intent intent;
        boolean isLandscape;

        // Kept for onResume, which moves the pager back here when this screen returns.
        savedPosition = viewPager.getCurrentItem();

        // Portrait only when the width is strictly less than the height, so a square frame counts
        // as landscape. The pager position indexes both frameList and filePaths, so entry i of one
        // is taken to describe entry i of the other.
        if(frameList.get(savedPosition).getWidth() < frameList.get(savedPosition).getHeight() ){
            intent = new Intent(FrameSelectionScreen.this,ActivityBlendNaturePhoto.class);
            isLandscape=false;
        }else{
            intent = new Intent(FrameSelectionScreen.this,ActivityBlendNaturePhoto.class);
            isLandscape=true;
        }

        // The blend screen receives the index, the chosen path and the whole sorted list.
        intent.putExtra("frameindex", savedPosition);
        intent.putExtra("isCollage", isCollage);
        intent.putExtra("isNatureCollage",true);
        intent.putExtra("isLandscape",isLandscape);
        intent.putExtra("imguri",imageUri);
        intent.putExtra("filePath",filePaths.get(savedPosition));
        intent.putStringArrayListExtra("filePathList",filePaths);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // An ad is shown first if the ad client reports one available, and then the default back
        // handling runs.
        if (com.dexati.adclient.AdClient.isAdAvailable(getApplication()))
            com.dexati.adclient.AdClient.showAd();
        super.onBackPressed();
    }

    /**
     * Open flickr screen
     * @param view - Android view instance
     */
    public void onClickSearch(View view){
        // The collage, category, paste and image URI values are passed on unchanged.
        Intent intent = new Intent(FrameSelectionScreen.this, FlickrActivity.class);
        intent.putExtra("isCollage", isCollage);
        intent.putExtra("frame_category", frameCategory);
        intent.putExtra("isForPaste", isForPaste);
        intent.putExtra("imguri", imageUri);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_selection);

        // Initialize image loader
        imageLoader = ImageLoader.getInstance();

        // Read values from intent
        Intent intent = getIntent();
        isForPaste = intent.getBooleanExtra("paste_photo", false);
        isCollage = intent.getBooleanExtra("isCollage", false);
        // The URI is only forwarded to the blend and Flickr screens and is not displayed here.
        imageUri = intent.getStringExtra("imguri");
        frameCategory = intent.getIntExtra("frame_category", Categories.CATEGORY_NATURE);

        viewPager = findViewById(R.id.pager);

        nextImage = findViewById(R.id.imgView_nextImage);
        prevImage = findViewById(R.id.imgView_prevImage);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // handleScrollState runs before scrollState is overwritten. For dragging, then
                // settling, then idle, scrollState still holds settling at idle, so no jump
                // happens. A change from dragging straight to idle does jump.
                handleScrollState(state);
                scrollState = state;
            }

            private void handleScrollState(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    wrapIfIdle();
                }
            }

            private void wrapIfIdle() {
                if (!isSettling()) {
                    wrapToEdge();
                }
            }

            private boolean isSettling() {
                return scrollState == ViewPager.SCROLL_STATE_SETTLING;
            }

            // Jump between first and last page to make the pager circular
            private void wrapToEdge() {
                // The jump is not animated. With five pages, going idle on page 0 moves to page 4,
                // and going idle on page 4 moves to page 0. Such a jump calls no onPageScrolled,
                // so the previews are refreshed here.
                int lastPosition = viewPager.getAdapter().getCount() - 1;
                if (selectedPage == 0) {
                    viewPager.setCurrentItem(lastPosition, false);
                } else if (selectedPage == lastPosition) {
                    viewPager.setCurrentItem(0, false);
                }
                updatePreviewImages();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called on every scroll step, so the previews follow the pager while it moves and
                // the current touch no longer counts as a tap.
                isScrolling = true;
                updatePreviewImages();
            }

            @Override
            public void onPageSelected(int position) {
                // Set selected page
                selectedPage = position;
            }
        });

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(
                    View v, MotionEvent event) {
                // Only down and up are handled; move and cancel events fall through.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN  :
                        // Down press
                        isScrolling = false;
                        break;
                    case MotionEvent.ACTION_UP :
                        if(!isScrolling){
                            // Triggers the click listener below, which opens the blend screen for
                            // the current page.
                            v.performClick();
                            isScrolling = false;
                        }
                        break;
                }

                // Returning false leaves the event to the pager, so swiping still works.
                return false;
            }
        });

        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBlendScreen();
            }
        });

        // Sorted in place, ignoring case, before the adapter is built, so page i shows the i-th
        // path in that order. For example, B.jpg, a.jpg, C.jpg becomes a.jpg, B.jpg, C.jpg.
        filePaths = getIntent().getExtras().getStringArrayList("filePathList");

        // Sort file paths
        Collections.sort(filePaths, new Comparator<String>() {
            public int compare(String x1, String x2) {
                return x1.compareToIgnoreCase(x2);
            }});

        // Static list set by FramesActivity just before it starts this screen; this screen keeps
        // the same list object.
        frameList = Categories.galleryItems;

        // Setup Adapter
        setupAdapter();

        if (com.dexati.adclient.AdClient.isAdAvailable(getApplication()))
            com.dexati.adclient.AdClient.showAd();
    }

    @Override
    public void onDestroy() {
        // The list is the intent's own, which a recreated screen reads again.
        if(isFinishing() && filePaths.size()>0){
            filePaths.clear();
        }
        super.onDestroy();
    }

    public void onNext(View view){
        // Wraps forward: with five paths, index 4 goes to 0, and any other index moves one step
        // ahead.
        if(viewPager.getCurrentItem() == filePaths.size()-1)
            viewPager.setCurrentItem(0);
        else
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

        if (com.dexati.adclient.AdClient.isAdAvailable(getApplication()))
            com.dexati.adclient.AdClient.showAd();

    }

    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
    }

    public void onPrevious(View view){
        // Wraps backward: with five paths, index 0 goes to 4.
        if(viewPager.getCurrentItem()==0)
            viewPager.setCurrentItem(filePaths.size()-1);
        else
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);

        if (com.dexati.adclient.AdClient.isAdAvailable(getApplication()))
            com.dexati.adclient.AdClient.showAd();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only after a pause, not on the first resume that follows onCreate, which has
        // already built the adapter.
        if(isPaused){
            isPaused = false;
            setupAdapter();
            viewPager.setCurrentItem(savedPosition);
        }
    }
}
