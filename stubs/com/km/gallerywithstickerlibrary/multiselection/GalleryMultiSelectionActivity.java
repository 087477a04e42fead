// Stand-in for the maker's gallery and sticker library (com.km.gallerywithstickerlibrary), which
// can't be had: the photo picker, a list of the image files in the device's picture folders.
package com.km.gallerywithstickerlibrary.multiselection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.photoblenderui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the images under the public Pictures and DCIM folders by file name, to be ticked (one at a
 * time when EXTRA_MULTI_SELECTION is false). Done returns the ticked paths as "arrayImage" when
 * their count is within EXTRA_MIN_COUNT..EXTRA_MAX_COUNT, and shows a toast otherwise.
 */
public class GalleryMultiSelectionActivity extends Activity {

    private static final String[] IMAGE_EXTENSIONS = { ".jpg", ".jpeg", ".png", ".gif", ".bmp",
            ".webp" };

    private final ArrayList<String> imagePaths = new ArrayList<String>();
    private ListView listView;
    private int minCount;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        minCount = intent.getIntExtra(GalleryConstants.EXTRA_MIN_COUNT, 1);
        maxCount = intent.getIntExtra(GalleryConstants.EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        boolean multiSelection = intent.getBooleanExtra(GalleryConstants.EXTRA_MULTI_SELECTION, true);

        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Collections.sort(imagePaths);
        ArrayList<String> names = new ArrayList<String>();
        for (String path : imagePaths) {
            names.add(new File(path).getName());
        }

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(intent.getStringExtra(GalleryConstants.EXTRA_TITLE));
        titleView.setTextSize(20);
        screen.addView(titleView);

        listView = new ListView(this);
        listView.setChoiceMode(multiSelection ? ListView.CHOICE_MODE_MULTIPLE
                : ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this, multiSelection
                ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, names));
        screen.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        TextView emptyView = new TextView(this);
        emptyView.setText(R.string.gallery_empty);
        screen.addView(emptyView);
        listView.setEmptyView(emptyView);

        Button doneButton = new Button(this);
        doneButton.setText(R.string.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        screen.addView(doneButton);
        setContentView(screen);
    }

    /** Adds the image files under the folder, at any depth, to imagePaths. */
    private void findImages(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findImages(file);
                continue;
            }
            String name = file.getName().toLowerCase();
            for (String extension : IMAGE_EXTENSIONS) {
                if (name.endsWith(extension)) {
                    imagePaths.add(file.getAbsolutePath());
                    break;
                }
            }
        }
    }

    private void onDone() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        ArrayList<String> chosen = new ArrayList<String>();
        for (int i = 0; i < imagePaths.size(); i++) {
            if (checked.get(i)) {
                chosen.add(imagePaths.get(i));
            }
        }
        if (chosen.size() < minCount || chosen.size() > maxCount) {
            Toast.makeText(this, getString(R.string.gallery_count, minCount, maxCount),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("arrayImage", chosen));
        finish();
    }
}
