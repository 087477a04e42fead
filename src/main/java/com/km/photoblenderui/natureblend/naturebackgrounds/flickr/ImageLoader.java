package com.km.photoblenderui.natureblend.naturebackgrounds.flickr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads thumbnails from their URLs into ImageViews off the main thread. Each downloaded image is
 * kept as a file in ImageCacheDir's folder, so a URL is fetched only once.
 */
public class ImageLoader {

    private ImageCacheDir imageCacheDir;

    /**
     * The URL each view waits for. A recycled grid row may be given another URL before its first
     * image arrives, and only the latest one is shown.
     */
    private Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public ImageLoader(Context context) {
        imageCacheDir = new ImageCacheDir(context);
    }

    /**
     * Clears the view, then shows the image at url once it is loaded.
     */
    public void displayImage(String url, ImageView imageView) {
        pending.put(imageView, url);
        imageView.setImageDrawable(null);
        new LoadTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Decodes the cached file of url, downloading it first when it is not cached.
     *
     * @return The bitmap, or null when the download failed
     */
    private Bitmap loadBitmap(String url) {
        File file = new File(imageCacheDir.getCacheDir(), String.valueOf(url.hashCode()));
        try {
            if (!file.exists()) {
                File partFile = new File(file.getPath() + ".part");
                InputStream in = new URL(url).openStream();
                OutputStream out = new FileOutputStream(partFile);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                partFile.renameTo(file);
            }
            return BitmapFactory.decodeFile(file.getPath());
        } catch (IOException e) {
            return null;
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {

        private String url;
        private ImageView imageView;

        LoadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadBitmap(url);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && url.equals(pending.get(imageView))) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
