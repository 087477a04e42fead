package com.km.photoblenderui.natureblend;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.km.photoblenderui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads an image URI (for example "file:///...") through the image library off the main thread,
 * and hands the bitmap, or null when it can't be loaded, to the listener.
 */
public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private final String uri;
    private final OnBitmapLoadedListener listener;
    private ProgressDialog progressDialog;

    /**
     * With showProgress, a loading dialog shows until the bitmap arrives.
     */
    public BitmapLoadTask(Context context, String uri, OnBitmapLoadedListener listener,
            boolean showProgress) {
        this.uri = uri;
        this.listener = listener;
        if (showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.loading));
            progressDialog.setCancelable(false);
        }
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return ImageLoader.getInstance().loadImageSync(uri);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        listener.onBitmapLoaded(bitmap);
    }
}
