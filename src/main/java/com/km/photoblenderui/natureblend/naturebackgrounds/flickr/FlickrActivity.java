/*
 * Category landing screen for Flickr backgrounds. It reads the category from the intent
 * (defaulting to nature) and fills the grid with that category's names and icons, along with a
 * matching search hint and heading. Tapping a cell builds a search phrase from the category and
 * position. Pressing GO or calling searchPerform(View) uses the typed text instead. Every path
 * opens ActivityFlickerResult with "searchValue" and the incoming "imguri". A banner AdView is
 * loaded and receives the pause, resume and destroy calls.
 */
package com.km.photoblenderui.natureblend.naturebackgrounds.flickr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdClient;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.photoblenderui.R;

import java.util.ArrayList;

public class FlickrActivity extends Activity {

    private ArrayList<FlickrPhoto> photos = new ArrayList<FlickrPhoto>();

    private GridView gridView;
    private EditText searchField;
    private TextView popularCategory;
    private TextView warnText;
    private String query = null;
    private String searchValue;
    private int category;
    private String imageUri;

    /**
     * Loaded in onCreate. The lifecycle overrides below forward pause, resume and destroy to it.
     */
    AdView adView = null;

    /**
     * Needs gridView, searchField and popularCategory to be bound already. For an unknown
     * category, no adapter is set and the hint and heading keep their layout values.
     */
    private void populateGrid() {
        switch (category) {
            case Categories.CATEGORY_NATURE:
                gridView.setAdapter(new GalleryAdapter(this, Categories.natureNames, Categories.natureIcons));
                searchField.setHint(R.string.search_nature);
                popularCategory.setText(R.string.popular_nature);
                break;
            case Categories.CATEGORY_WATERFALL:
                gridView.setAdapter(new GalleryAdapter(this, Categories.waterfallNames, Categories.waterfallIcons));
                searchField.setHint(R.string.search_waterfall_backgrounds);
                popularCategory.setText(R.string.popular_waterfall_category);
                break;
            case Categories.CATEGORY_ANIMAL:
                gridView.setAdapter(new GalleryAdapter(this, Categories.animalNames, Categories.animalIcons));
                searchField.setHint(R.string.search_animal);
                popularCategory.setText(R.string.popular_animal);
                break;
            case Categories.CATEGORY_BEACH:
                gridView.setAdapter(new GalleryAdapter(this, Categories.beachNames, Categories.beachIcons));
                searchField.setHint(R.string.search_beach);
                popularCategory.setText(R.string.popular_beach);
                break;
            case Categories.CATEGORY_FOREST:
                gridView.setAdapter(new GalleryAdapter(this, Categories.forestNames, Categories.forestIcons));
                searchField.setHint(R.string.search_forest_backgrounds);
                popularCategory.setText(R.string.popular_forest);
                break;
            default:
                break;
        }

        // Converts a tapped position into a search phrase through searchPerform(int).
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchPerform( position);
            }
        });


    }

    /**
     * Hide keyboard
     *
     * @param activity Activity to hide keyboard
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
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        if (AdClient.isAdAvailable(getApplication())) {
            AdClient.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nature_collage_flickrgrid);

        adView = findViewById(R.id.adView);

        // A default request with no targeting options.
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);


        Intent intent = getIntent();
        // Without the extra, category falls back to nature.
        category = intent.getIntExtra("frame_category", Categories.CATEGORY_NATURE);
        imageUri = intent.getStringExtra("imguri");

        gridView = findViewById(R.id.gridView_search_items);
        warnText = findViewById(R.id.textWarn);
        searchField = findViewById(R.id.txtViewSearch);
        popularCategory = findViewById(R.id.textview_popular_category);

        // Must run after the findViewById calls above, because it writes to those three views.
        populateGrid();


        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // The GO path trims the text, while searchPerform(View) sends it untrimmed.
                    query = searchField.getText().toString().trim();
                    if (isNetworkAvailable()) {

                        hideKeyboard(FlickrActivity.this);

                        searchValue = query;

                        // ActivityFlickerResult runs the search itself as soon as it is created,
                        // using "searchValue".
                        Intent intent = new Intent(FlickrActivity.this, ActivityFlickerResult.class);
                        intent.putExtra("imguri", imageUri);
                        intent.putExtra("searchValue", searchValue);
                        startActivity(intent);

                    } else {
                        Toast.makeText(FlickrActivity.this, R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false leaves the action unconsumed, so default editor handling still
                // runs.
                return false;
            }
        });

        if (AdClient.isAdAvailable(getApplication())) {
            AdClient.showAd();
        }

    }


    @Override
    public void onDestroy() {
        // Released before super.onDestroy so the ad stops its work with the screen.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumed after super.onResume, mirroring pause, which runs before super.onPause.
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Builds the search phrase for the tapped cell. There is no network check here;
     * ActivityFlickerResult checks the connection itself and shows a toast when offline.
     */
    public void searchPerform( int position) {

        // Fallback phrase kept only when the category matches none of the cases below.
        searchValue = "Waterfall";
        switch (category) {
            case Categories.CATEGORY_NATURE:
                searchValue = Categories.natureNames[position];
                break;
            case Categories.CATEGORY_WATERFALL:
                // For example, position 0 gives "Niagara Waterfall".
                searchValue = Categories.waterfallNames[position] + " Waterfall";
                break;
            case Categories.CATEGORY_ANIMAL:
                // For example, position 0 gives "Animal Tiger".
                searchValue = "Animal " + Categories.animalNames[position];
                break;
            case Categories.CATEGORY_BEACH:
                // For example, position 4 gives "Maya Bay Beach".
                searchValue = Categories.beachNames[position] + " Beach";
                break;
            case Categories.CATEGORY_FOREST:
                searchValue = Categories.forestNames[position];
                break;
            default:
                break;
        }

        Intent intent = new Intent(FlickrActivity.this, ActivityFlickerResult.class);
        intent.putExtra("imguri", imageUri);
        intent.putExtra("searchValue", searchValue);
        startActivity(intent);

    }

    /**
     * Unlike the GO handler, this path checks the network before reading the field and does not
     * trim the text.
     */
    public void searchPerform(View v) {

        if (isNetworkAvailable()) {
            searchValue = searchField.getText().toString();
            Intent intent = new Intent(this, ActivityFlickerResult.class);
            intent.putExtra("imguri", imageUri);
            intent.putExtra("searchValue", searchValue);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
        }

    }

}
