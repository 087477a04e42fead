package com.km.photoblenderui.natureblend.naturebackgrounds.flickr;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ImageCacheDir {

    private File cacheDir;

    /**
     * Uses a "LazyList" folder on external storage when it is mounted, and the app's internal
     * cache dir otherwise. The folder is created if missing.
     */
    public ImageCacheDir(Context context) {

        // Find the dir to save cached images
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            cacheDir = new File(
                    Environment.getExternalStorageDirectory(), "LazyList");
        else
            cacheDir = context.getCacheDir();

        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    /**
     * @return The folder that holds the cached images
     */
    public File getCacheDir() {
        return cacheDir;
    }
}
