/*
 * Searches Flickr for the text passed in the "searchValue" extra and shows the matching photos in
 * a grid through FlickrRowAdapter. A tapped photo is downloaded, saved as a PNG on external
 * storage, and opened in ActivityBlendNaturePhoto together with its orientation, the incoming
 * "imguri" and a Flickr page URL used for attribution. The query field is shared: searchPerform
 * and the GO handler set it just before starting a PhotoSearchTask, which reads it on the
 * background thread. The photos field is replaced by each successful search, and the click
 * listener indexes into it. The dialog opened on a tap is closed by PhotoSaveTask when it
 * finishes.
 */
package com.km.photoblenderui.natureblend.naturebackgrounds.flickr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdClient;
import com.km.photoblenderui.R;
import com.km.photoblenderui.natureblend.ActivityBlendNaturePhoto;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFlickerResult extends Activity {

    /**
     * Holds the current search results and is the same list handed to the adapter, so a grid
     * position indexes directly into it.
     */
    private ArrayList<FlickrPhoto> photos = new ArrayList<FlickrPhoto>();
    private FlickrRowAdapter adapter;
    private GridView gridView;

    private EditText searchField;
    /**
     * Read by PhotoSearchTask.doInBackground when the task runs, so whatever value is assigned
     * just before execute() is what gets searched.
     */
    private String query = null;
    private String searchValue;
    private int category;
    /**
     * Not used here beyond being forwarded unchanged to the editor as "imguri".
     */
    private String imageUri;
    /**
     * Page URL of the most recently tapped photo, set before PhotoSaveTask starts and read later
     * by launchEditor.
     */
    private String license;

    /**
     * Created for each tap in the grid click listener and dismissed by PhotoSaveTask.launchEditor
     * in both the success and the failure branch.
     */
    private ProgressDialog progressDialog;


    /**
     * Hides the soft keyboard by using the window token of the activity's currently focused view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Internet connectivity availability test
     *
     * @return Availability of Internet
     */
    private boolean isNetworkAvailable() {
        // Returns true only when an active network exists and reports itself connected. With no
        // active network, getActiveNetworkInfo gives null and the result is false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Populate the gridview items
     *
     * @param jsonArray Items as json
     * @return List of items
     */
    public ArrayList<FlickrPhoto> parsePhotos(JSONArray jsonArray) {
        // Builds a fresh list with one FlickrPhoto per array element, in array order. If any
        // element lacks one of the keys read below, the whole result is null rather than a partial
        // list.
        ArrayList<FlickrPhoto> photos = new ArrayList<FlickrPhoto>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String url_q = "https://farm" + jsonObject.getString("farm") + ".staticflickr.com/" + jsonObject.getString
                        ("server") + "/" + jsonObject.getString("id") + "_" + jsonObject.getString("secret") + "_q.jpg";
                String url_c = "https://farm" + jsonObject.getString("farm") + ".staticflickr.com/" + jsonObject.getString
                        ("server") + "/" + jsonObject.getString("id") + "_" + jsonObject.getString("secret") + "_c.jpg";
                String id = jsonObject.getString("id");
                String owner = jsonObject.getString("owner");
                FlickrPhoto flickrPhoto = new FlickrPhoto(jsonObject.getString("title"), url_q, url_c);
                flickrPhoto.setId(id);
                flickrPhoto.setOwner(owner);
                photos.add(flickrPhoto);
            }
        } catch (JSONException e) {
            // Any partially built list is dropped, so callers see either every element parsed or
            // null.
            photos = null;
        }
        return photos;
    }

    /**
     * Set items to gridview
     *
     * @param photos List of items
     */
    public void showPhotos(ArrayList<FlickrPhoto> photos) {
        // A new adapter is built on every call, so the previous results disappear from the grid.
        adapter = new FlickrRowAdapter(ActivityFlickerResult.this, R.layout.flickrrow, photos);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // The ad is shown before the activity is finished by the default back handling.
        if (AdClient.isAdAvailable(getApplication())) {
            AdClient.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_flicker_result);

        gridView = findViewById(R.id.gridView);
        searchField = findViewById(R.id.txtViewSearch);

        Intent intent = getIntent();

        // Without the extra, category falls back to nature.
        category = intent.getIntExtra("frame_category", Categories.CATEGORY_NATURE);
        imageUri = intent.getStringExtra("imguri");
        searchValue = intent.getStringExtra("searchValue");

        // Starts a search right away with the value sent by FlickrActivity. With no network, only
        // a toast appears and the grid stays empty.
        searchPerform(searchValue);

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the GO action triggers a search. Returning false leaves the action
                // unconsumed, so default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    query = searchField.getText().toString().trim();

                    if (isNetworkAvailable()) {

                        // Only the recorded value changes here. The task searches the query that
                        // was already set from the trimmed field text.
                        searchValue = query;

                        ActivityFlickerResult.hideKeyboard(ActivityFlickerResult.this);
                        new PhotoSearchTask().execute();
                    } else {
                        Toast.makeText(ActivityFlickerResult.this, "Please check internet connection.", Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });

        if (AdClient.isAdAvailable(getApplication())) {
            AdClient.showAd();
        }

    }

    /**
     * Uses the untrimmed field text, unlike the GO handler, which trims it.
     */
    public void searchPerform(View v) {
        searchPerform(searchField.getText().toString());
    }
    public void searchPerform( String query) {

        // Must be assigned before the task starts, because doInBackground reads this field rather
        // than taking a parameter.
        this.query = query;

       if (isNetworkAvailable()) {

            new PhotoSearchTask().execute();

        } else {

            Toast.makeText(this, getString(R.string.check_internet_connection),
                    Toast.LENGTH_SHORT).show();

        }
    }

    // AsyncTask for searching photos on Flickr
    public class PhotoSearchTask extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null unless both the download and the JSON parse succeed. It is written on the
         * background thread and read in onPostExecute.
         */
        JSONObject response;

        ProgressDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background work starts. onPostExecute dismisses it
            // in every outcome.
            loadingDialog = ProgressDialog.show(ActivityFlickerResult.this, "",
                    getString(R.string.searching_for_public_image));
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The query is URL-encoded so it forms a single text parameter; for example, "Maya
                // Bay Beach" becomes "Maya+Bay+Beach". With nojsoncallback=1, Flickr returns bare
                // JSON instead of a function-wrapped response, which lets JSONObject parse it
                // directly.
                String flickerAPIURL = "https://api.flickr.com/services/rest/?method=flickr.photos.search"
                        + "&api_key=YOUR_FLICKR_API_KEY"
                        + "&text=" + URLEncoder.encode(query) + "&safe_search=1"
                        + "&format=json&nojsoncallback=1&license=4%2C5%2C8";
                URL url = new URL(flickerAPIURL);
                URLConnection urlConnection = url.openConnection();
                StringBuilder stringBuilder = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line = null;
                // Lines are joined without separators. This is harmless for JSON, where newlines
                // are only whitespace.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bufferedReader.close();
                // Any failure, whether network or parse, leaves response null. onPostExecute then
                // shows the network toast.
                response = new JSONObject(stringBuilder.toString());
            } catch (Exception ignored) {
            }
            return null;

        }

        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);

            // The dialog is closed before the result is examined, so it goes away on success, on a
            // null response and on a parse error alike.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            try {
                if (response != null) {
                    // Expects the shape {"photos":{"photo":[...]}}. A missing key throws a
                    // JSONException, which is caught below.
                    JSONObject photosData = response.getJSONObject("photos");
                    JSONArray jsonArray = photosData.getJSONArray("photo");
                    photos = parsePhotos(jsonArray);
                    showPhotos(photos);
                    // The listener is attached again after each successful search. It reads the
                    // photos field at click time, so it always indexes the latest results.
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (isNetworkAvailable()) {
                                try {
                                    // A new dialog is created for each tap, with no title, and the
                                    // user cannot dismiss it.
                                    progressDialog = new ProgressDialog(ActivityFlickerResult.this);
                                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    progressDialog.setMessage(getString(R.string.downloading_photo_from_flicker)); // Setting Message
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    PhotoSaveTask photoSaveTask = new PhotoSaveTask();
                                    license = "https"+"://www.flickr"+".com/" + "photos" + "/" + photos.get(position).getOwner() + "/" + photos.get
                                            (position).getId() + "/";
                                    // The save task receives the URL from getLargeUrl, while the
                                    // grid cells show getThumbnailUrl.
                                    photoSaveTask.execute(photos.get(position).getLargeUrl());
                                } catch (Exception e) {
                                    // Any exception while preparing the download is reported with
                                    // the same connection toast.
                                    Toast.makeText(ActivityFlickerResult.this,
                                            getString(R.string.check_internet_connection),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ActivityFlickerResult.this,
                                        getString(R.string.check_internet_connection),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // The grid is shown only after results have been bound to it.
                    gridView.setVisibility(View.VISIBLE);

                    if (AdClient.isAdAvailable(getApplication())) {
                        AdClient.showAd();
                    }

                    ActivityFlickerResult.hideKeyboard(ActivityFlickerResult.this);

                } else {
                    // Reached when the download or the parse in doInBackground failed.
                    Toast.makeText(ActivityFlickerResult.this, getString(R.string.check_internet_connection),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A response without photos, such as Flickr's error answer.
                Toast.makeText(ActivityFlickerResult.this, getString(R.string.check_internet_connection),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    // AsyncTask for downloading photo from Flickr
    private class PhotoSaveTask extends AsyncTask<String, Void, String> {
        /**
         * savedPath stays null unless a bitmap was decoded and its file written. launchEditor uses
         * that as its success test.
         */
        String savedPath = null;

        /**
         * True only when the width is strictly greater than the height, so a square image counts
         * as not landscape.
         */
        boolean landscape;


        @Override
        protected String doInBackground(final String... args) {
            try {
                // args[0] is the single URL passed by execute in the click listener.
                URL url = new URL(args[0]);

                // decodeStream returns null for data it cannot decode. In that case nothing is
                // saved and savedPath stays null.
                Bitmap bitmap = BitmapFactory.decodeStream((InputStream) url.getContent());
                if (bitmap != null) {

                    // For example, 1024x768 gives true and 768x1024 gives false.
                    landscape = bitmap.getWidth() > bitmap.getHeight();

                    saveBitmap(bitmap);

                }
            } catch (Exception e) {
            }
            return null;
        }

        private void saveBitmap(Bitmap bitmap) throws IOException {
            // The file is named after the current time in milliseconds, so each save gets a new
            // name directly under the external storage root.
            String path = Environment.getExternalStorageDirectory().toString() + "/"
                    + System.currentTimeMillis() + ".png";
            File saveFile = new File(path);
            // Ensures the parent directory exists before the stream is opened.
            saveFile.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(saveFile);
            // PNG is lossless, so compress ignores the quality value of 90.
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
            // The path is recorded only when compress reports success. A false result leaves
            // savedPath null, which launchEditor treats as a failure.
            if (written) {
                savedPath = path;
            }
        }

        /**
         * Called from onPostExecute, so it already runs on the UI thread. runOnUiThread therefore
         * runs the Runnable immediately.
         */
        protected void launchEditor(String result) {
            if (savedPath != null) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ActivityFlickerResult.this, ActivityBlendNaturePhoto.class);
                        intent.putExtra("url", savedPath);
                        intent.putExtra("iscut", false);
                        intent.putExtra("isGallery", true);
                        intent.putExtra("isNatureCollage", true);
                        intent.putExtra("isLandscape", landscape);
                        intent.putExtra("imguri", imageUri);
                        intent.putExtra("license", license);
                        startActivity(intent);
                    }
                });
            } else {
                Toast.makeText(ActivityFlickerResult.this,
                        getString(R.string.check_internet_connection),
                        Toast.LENGTH_SHORT).show();
            }
            // The tap dialog is closed whether or not the editor was launched.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Uses launchEditor, which decides success from savedPath.
            launchEditor(result);
        }
    }


}
