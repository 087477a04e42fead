package com.km.photoblenderui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes image files near a target size and saves finished images to the device's pictures
 * folder.
 */
public class BitmapUtil {

    private static final String SAVE_FOLDER = "BlendCollage";

    /**
     * Decodes the file with the largest power-of-two sample size that still keeps both sides at
     * least width x height. A missing file, or one that does not decode, throws
     * FileNotFoundException.
     */
    public static Bitmap decodeSampledBitmap(String path, int width, int height)
            throws FileNotFoundException {
        return decode(path, width, height, null);
    }

    /**
     * As decodeSampledBitmap, but a file that is missing or does not decode gives null.
     */
    public static Bitmap decodeBitmap(Context context, String path, int width, int height) {
        try {
            return decode(path, width, height, null);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Decodes the file in the given pixel format (null: ARGB_8888). With fit, the result is then
     * scaled down, keeping its shape, to lie within width x height. Null when it can't be read.
     */
    public static Bitmap loadBitmap(Context context, int width, int height, boolean fit,
            Bitmap.Config config, String path) {
        Bitmap bitmap;
        try {
            bitmap = decode(path, width, height, config);
        } catch (FileNotFoundException e) {
            return null;
        }
        if (bitmap == null || !fit) {
            return bitmap;
        }
        float scale = Math.min((float) width / bitmap.getWidth(),
                (float) height / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private static Bitmap decode(String path, int width, int height, Bitmap.Config config)
            throws FileNotFoundException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new FileNotFoundException(path);
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config != null ? config : Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * JPEG keeps no transparency, so the image is laid on white. The given bitmap is recycled and
     * the new one returned.
     */
    public static Bitmap prepareForSave(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();
        return output;
    }

    /**
     * Writes the bitmap as a new JPEG file in the public pictures folder and has the media scanner
     * add it to the gallery. Returns whether the file was written.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), SAVE_FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        File file = new File(folder, SAVE_FOLDER + "_" + System.currentTimeMillis() + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, SAVE_FOLDER + "_" + System.currentTimeMillis() + "_" + i + ".jpg");
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()},
                new String[] {"image/jpeg"}, null);
        return true;
    }
}
