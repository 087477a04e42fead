/*
 * Both handlers go through pickPhoto, which opens the gallery picker for one photo under a request
 * code. onActivityResult reads that code back to choose FramesActivity or
 * StickerActivityBlendFreeCollage.
 */
package com.km.photoblenderui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.photoblenderui.blendcollage.StickerActivityBlendFreeCollage;
import com.km.photoblenderui.natureblend.naturebackgrounds.FramesActivity;

/**
 * Start screen. Each button picks one photo in the gallery picker, then opens its screen with the
 * photo's path as "imguri".
 */
public class LauncherActivity extends Activity {

    /**
     * Any code other than REQUEST_NATURE_BLEND opens the free collage in onActivityResult.
     */
    private static final int REQUEST_NATURE_BLEND = 1;
    private static final int REQUEST_FREE_COLLAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
    }

    public void onNatureBlend(View view) {
        pickPhoto(REQUEST_NATURE_BLEND);
    }

    public void onFreeCollage(View view) {
        pickPhoto(REQUEST_FREE_COLLAGE);
    }

    private void pickPhoto(int requestCode) {
        Intent intent = new Intent(this, GalleryMultiSelectionActivity.class);
        intent.putExtra(GalleryConstants.EXTRA_TITLE, getString(R.string.app_name));
        // Single selection with a minimum and maximum of 1 asks for exactly one photo, which
        // onActivityResult reads at index 0.
        intent.putExtra(GalleryConstants.EXTRA_MULTI_SELECTION, false);
        intent.putExtra(GalleryConstants.EXTRA_MIN_COUNT, 1);
        intent.putExtra(GalleryConstants.EXTRA_MAX_COUNT, 1);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick opens nothing, and data is read only on success.
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(this, requestCode == REQUEST_NATURE_BLEND
                    ? FramesActivity.class : StickerActivityBlendFreeCollage.class);
            // The picker returns its choice as a string list under "arrayImage", and only its
            // first entry is used.
            intent.putExtra("imguri", data.getStringArrayListExtra("arrayImage").get(0));
            startActivity(intent);
        }
    }
}
