// Stand-in for the maker's text art library (com.km.textartlib), which can't be had: a screen where
// the person types a text, which is rendered to a transparent PNG file for the editors.
package com.km.textartlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.km.photoblenderui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the editor's canvas (backgroundBitmap) above a text field and a Done button. Done renders
 * the text in white with a dark shadow onto a transparent bitmap, writes it as a PNG file in the
 * app's files folder and returns its path as "textimgurl".
 */
public class TextArtLibActivity extends Activity {

    /** The editor's canvas, shown behind the text; the editor recycles it. */
    public static Bitmap backgroundBitmap;

    /** The text's height in dp. */
    private static final float TEXT_SIZE = 40f;

    private EditText textField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);

        ImageView preview = new ImageView(this);
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            preview.setImageBitmap(backgroundBitmap);
        }
        screen.addView(preview, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        textField = new EditText(this);
        textField.setSingleLine(true);
        textField.setHint(R.string.textart_hint);
        screen.addView(textField);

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

    private void onDone() {
        String text = textField.getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(this, R.string.textart_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(getFilesDir(), "text_" + System.currentTimeMillis() + ".png");
        try {
            writeTextImage(text, TEXT_SIZE * getResources().getDisplayMetrics().density, file);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.textart_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("textimgurl", file.getAbsolutePath()));
        finish();
    }

    private static void writeTextImage(String text, float textSize, File file) throws IOException {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setShadowLayer(4f, 2f, 2f, Color.DKGRAY);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int margin = (int) (textSize / 4);
        int width = (int) Math.ceil(paint.measureText(text)) + 2 * margin;
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * margin;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, margin, margin - metrics.ascent, paint);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }
}
