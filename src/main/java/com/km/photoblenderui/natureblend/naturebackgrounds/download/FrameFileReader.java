package com.km.photoblenderui.natureblend.naturebackgrounds.download;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a downloaded frame-info file.
 */
public class FrameFileReader {

    /**
     * @param context application context
     * @param path path of the frame-info file
     * @return the file's text, or null when it can't be read
     */
    public static String readFile(Context context, String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("KM", "Unable to read " + path, e);
            return null;
        }
    }
}
