/*
 * The public methods each fix one of five category names and pass it to three private helpers that
 * share one folder layout under the app's files directory. download checks that folder first and
 * otherwise runs an AsyncTask. Its onPreExecute reports the start and shows the optional dialog,
 * doInBackground fetches the zip into the cache directory and unpacks it, onProgressUpdate
 * forwards percentages, and onPostExecute reports the folder on success. The get methods only read
 * what a finished download left behind.
 */
package com.km.photoblenderui.natureblend.naturebackgrounds.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.km.photoblenderui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a category's frame set from the frame server (R.string.frame_server_url +
 * category + ".zip") and keeps it unpacked in the category's folder on the device: the frame
 * images and the frame-info file, whose name ends in ".db".
 */
public class FrameDownloader {

    /**
     * Reports a download. onNetworkError may come from any thread, the others come on the main
     * thread.
     */
    public interface FrameDownloadListener {
        /**
         * Receives the absolute folder path, both when the folder already existed and after a
         * fresh unpack.
         */
        void onDownloaded(String folderPath);

        /**
         * Sent after any IOException in the background work, including a failed unpack or rename,
         * and never followed by onDownloaded.
         */
        void onNetworkError();

        /**
         * Percent of the zip received, from 0 to 100, sent only while downloading and only when
         * the server gives a content length.
         */
        void onProgress(int progress);

        /**
         * Called only when a download really starts, not when the folder is already there.
         */
        void onStarted();
    }

    /**
     * The public download methods differ only in the category string, which names both the server
     * zip and the local folder.
     */
    public void downloadNatureFrames(Activity activity, FrameDownloadListener listener, boolean showProgress) {
        download(activity, listener, showProgress, "nature");
    }

    public void downloadWaterfallFrames(Activity activity, FrameDownloadListener listener, boolean showProgress) {
        download(activity, listener, showProgress, "waterfall");
    }

    public void downloadForestFrames(Activity activity, FrameDownloadListener listener, boolean showProgress) {
        download(activity, listener, showProgress, "forest");
    }

    public void downloadBeachFrames(Activity activity, FrameDownloadListener listener, boolean showProgress) {
        download(activity, listener, showProgress, "beach");
    }

    public void downloadAnimalFrames(Activity activity, FrameDownloadListener listener, boolean showProgress) {
        download(activity, listener, showProgress, "animal");
    }

    /**
     * The returned array holds the frame-info file as well as the images.
     */
    public File[] getNatureFrames(Context context) {
        return getFrames(context, "nature");
    }

    public File[] getWaterfallFrames(Context context) {
        return getFrames(context, "waterfall");
    }

    public File[] getForestFrames(Context context) {
        return getFrames(context, "forest");
    }

    public File[] getBeachFrames(Context context) {
        return getFrames(context, "beach");
    }

    public File[] getAnimalFrames(Context context) {
        return getFrames(context, "animal");
    }

    public File getNatureDataFile(Context context) {
        return getDataFile(context, "nature");
    }

    public File getWaterfallDataFile(Context context) {
        return getDataFile(context, "waterfall");
    }

    public File getForestDataFile(Context context) {
        return getDataFile(context, "forest");
    }

    public File getBeachDataFile(Context context) {
        return getDataFile(context, "beach");
    }

    public File getAnimalDataFile(Context context) {
        return getDataFile(context, "animal");
    }

    /**
     * For example, "beach" maps to frames/beach inside the app's files directory.
     */
    private File getFolder(Context context, String category) {
        return new File(context.getFilesDir(), "frames/" + category);
    }

    /**
     * @return the files of the category's folder, null while the category is not on the device
     */
    private File[] getFrames(Context context, String category) {
        return getFolder(context, category).listFiles();
    }

    /**
     * @return the frame-info file that came in the category's zip, null if there is none
     */
    private File getDataFile(Context context, String category) {
        File[] files = getFrames(context, category);
        for (int i = 0; files != null && i < files.length; i++) {
            // Lower-casing with Locale.US also matches ".DB" and avoids locale-specific case
            // rules. The first match in listing order wins.
            if (files[i].getName().toLowerCase(Locale.US).endsWith(".db")) {
                return files[i];
            }
        }
        return null;
    }

    /**
     * Reports done at once if the category is on the device, else downloads and unpacks its zip
     * off the main thread. It is unpacked beside the folder and then renamed, so that an
     * interrupted download never looks like a category on the device.
     * @param showProgress whether a progress dialog shows while the zip downloads
     */
    private void download(final Activity activity, final FrameDownloadListener listener,
                          boolean showProgress, final String category) {
        final File folder = getFolder(activity, category);
        // Only the directory's existence is checked, so any folder at this path counts as
        // downloaded, even an empty one.
        if (folder.isDirectory()) {
            listener.onDownloaded(folder.getAbsolutePath());
            return;
        }
        // The dialog is created here but styled and shown in onPreExecute.
        final ProgressDialog dialog = showProgress ? new ProgressDialog(activity) : null;
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                listener.onStarted();
                if (dialog != null) {
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setMessage(activity.getString(R.string.loading));
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // The zip is named after the category in the cache directory, and the finally
                // block deletes it whether the work succeeds or fails.
                File zip = new File(activity.getCacheDir(), category + ".zip");
                // For the folder frames/nature, this is frames/nature.part beside it.
                File parts = new File(folder.getPath() + ".part");
                try {
                    URL url = new URL(activity.getString(R.string.frame_server_url) + category + ".zip");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // A non-200 answer is thrown as an IOException, so it takes the same path as a
                    // lost connection.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException(url + ": HTTP " + connection.getResponseCode());
                    }
                    try (InputStream in = connection.getInputStream()) {
                        // getContentLength is -1 when the length is unknown, and copy then
                        // publishes no progress. copy closes the file stream, while
                        // try-with-resources closes the connection's stream.
                        copy(in, new FileOutputStream(zip), connection.getContentLength());
                    }
                    // A .part folder left by an earlier attempt is reused, and files with the same
                    // names are overwritten.
                    parts.mkdirs();
                    try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
                        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                            if (!entry.isDirectory()) {
                                // Only the last path component is kept, so "set/a.png" becomes
                                // "a.png" and entries from subfolders flatten into one folder. A
                                // later entry with the same name overwrites an earlier one.
                                String name = new File(entry.getName()).getName();
                                // copy reads the ZipInputStream only to the end of the current
                                // entry and leaves it open for getNextEntry. A total of -1 means
                                // no progress is shown while unpacking.
                                copy(in, new FileOutputStream(new File(parts, name)), -1);
                            }
                        }
                    }
                    // renameTo returns false instead of throwing, so the failure is turned into an
                    // IOException here.
                    if (!parts.renameTo(folder)) {
                        throw new IOException("Unable to move " + parts + " to " + folder);
                    }
                    return true;
                } catch (IOException e) {
                    Log.e("KM", "Frame download failed", e);
                    listener.onNetworkError();
                    return false;
                } finally {
                    zip.delete();
                }
            }

            /**
             * Copies in to out and closes out; with a total size it publishes the percentage.
             */
            private void copy(InputStream in, OutputStream out, int total) throws IOException {
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // Long arithmetic keeps done * 100 from overflowing on large files.
                            // For example, 4096 bytes done of 8192 gives 50, published once per
                            // buffer read.
                            publishProgress((int) (done * 100 / total));
                        }
                    }
                } finally {
                    out.close();
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                listener.onProgress(values[0]);
                if (dialog != null) {
                    dialog.setProgress(values[0]);
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // On failure nothing more happens here, because onNetworkError was already sent
                // from doInBackground. The dialog is dismissed either way.
                if (done) {
                    listener.onDownloaded(folder.getAbsolutePath());
                }
            }
        }.execute();
    }
}
