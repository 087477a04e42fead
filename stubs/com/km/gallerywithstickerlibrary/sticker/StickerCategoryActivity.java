// Stand-in for the maker's gallery and sticker library (com.km.gallerywithstickerlibrary), which
// can't be had: the sticker picker, over a few placeholder stickers that are plain solid shapes.
package com.km.gallerywithstickerlibrary.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.photoblenderui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows the placeholder stickers in a grid to tick; Done returns the ticked stickers' file paths as
 * "StickerpathList". The sticker files are written to the app's files folder on first use.
 */
public class StickerCategoryActivity extends Activity {

    private static final String[] SHAPES = { "circle", "square", "triangle" };
    private static final int[] COLOURS = { Color.RED, Color.BLUE, Color.rgb(0, 160, 0) };
    private static final int STICKER_SIZE = 200;

    private final ArrayList<String> stickerPaths = new ArrayList<String>();
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File folder = new File(getFilesDir(), "stickers");
        folder.mkdirs();
        for (int i = 0; i < SHAPES.length; i++) {
            File file = new File(folder, SHAPES[i] + ".png");
            try {
                if (!file.exists()) {
                    writeSticker(SHAPES[i], COLOURS[i], file);
                }
                stickerPaths.add(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(R.string.stickers);
        titleView.setTextSize(20);
        screen.addView(titleView);

        gridView = new GridView(this);
        gridView.setNumColumns(3);
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        gridView.setAdapter(new StickerAdapter());
        screen.addView(gridView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button doneButton = new Button(this);
        doneButton.setText(R.string.done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SparseBooleanArray checked = gridView.getCheckedItemPositions();
                ArrayList<String> chosen = new ArrayList<String>();
                for (int i = 0; i < stickerPaths.size(); i++) {
                    if (checked.get(i)) {
                        chosen.add(stickerPaths.get(i));
                    }
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList", chosen));
                finish();
            }
        });
        screen.addView(doneButton);
        setContentView(screen);
    }

    private static void writeSticker(String shape, int colour, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(STICKER_SIZE, STICKER_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colour);
        float size = STICKER_SIZE;
        if (shape.equals("circle")) {
            canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        } else if (shape.equals("square")) {
            canvas.drawRect(0, 0, size, size, paint);
        } else {
            Path path = new Path();
            path.moveTo(size / 2, 0);
            path.lineTo(size, size);
            path.lineTo(0, size);
            path.close();
            canvas.drawPath(path, paint);
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }

    /** One image per sticker; a ticked one is drawn on a blue ground. */
    private class StickerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stickerPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return stickerPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(StickerCategoryActivity.this);
                int padding = STICKER_SIZE / 10;
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setAdjustViewBounds(true);
                StateListDrawable ground = new StateListDrawable();
                ground.addState(new int[] { android.R.attr.state_activated },
                        new ColorDrawable(Color.rgb(51, 181, 229)));
                ground.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
                imageView.setBackground(ground);
            }
            imageView.setImageBitmap(BitmapFactory.decodeFile(stickerPaths.get(position)));
            return imageView;
        }
    }
}
