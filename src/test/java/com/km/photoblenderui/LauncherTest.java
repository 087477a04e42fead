/*
 * Drives the free-collage launch end to end under Robolectric. A PNG is written to the public
 * pictures folder, and the launcher's free-collage button must start
 * GalleryMultiSelectionActivity. That picker is built from the same intent, its first row is
 * ticked and its last control clicked. Its result code and intent are passed back to the launcher,
 * which must then start StickerActivityBlendFreeCollage with the photo's absolute path in the
 * "imguri" extra.
 */
package com.km.photoblenderui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.photoblenderui.blendcollage.StickerActivityBlendFreeCollage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void freeCollageStartsWithThePhotoPickedInTheGallery() throws Exception {
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40x60 PNG is written so the picker has a decodable file to list; the test
            // expects it to be the picker's first row.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        launcher.findViewById(R.id.buttonFreeCollage).performClick();
        Intent pick = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GalleryMultiSelectionActivity.class.getName(), pick.getComponent().getClassName());

        // The person ticks the photo in the picker and taps Done.
        Activity picker = Robolectric.buildActivity(GalleryMultiSelectionActivity.class, pick).setup().get();
        ViewGroup screen = (ViewGroup) picker.findViewById(android.R.id.content);
        // The picker's layout is reached by position: the content root's first child is taken as a
        // column whose second child is the list and whose last child is Done, so reordering that
        // layout breaks these casts.
        ViewGroup column = (ViewGroup) screen.getChildAt(0);
        ((ListView) column.getChildAt(1)).setItemChecked(0, true);
        column.getChildAt(column.getChildCount() - 1).performClick();
        ShadowActivity pickerShadow = shadowOf(picker);
        // The result is handed back by hand, paired with the exact intent the launcher started, so
        // the launcher's result handling runs as it would after a real pick.
        shadowOf(launcher).receiveResult(pick, pickerShadow.getResultCode(), pickerShadow.getResultIntent());

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(StickerActivityBlendFreeCollage.class.getName(), started.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), started.getStringExtra("imguri"));
    }
}
