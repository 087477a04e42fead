/*
 * Shows the attribution for a Flickr photo. It reads the "license" extra, HTML-escapes it, and
 * places it in the href of fixed HTML that is loaded into a WebView. onClickClose finishes the
 * screen. Without the extra, the WebView is left empty.
 */
package com.km.photoblenderui.natureblend.naturebackgrounds.flickr;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.km.photoblenderui.R;

public class PhotoLicenseActivity extends Activity {

    private WebView webView;


    String htmlPrefix = "<HTML><BODY>The Photo is used under Creative Commons License from Flickr. " +
            "Original Photo can be found <a href=\"";
    String htmlSuffix = "\">here.</a></BODY></HTML>";

    public void onClickClose(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_photo_license);
        webView = findViewById(R.id.webview_license);

        String licenseUrl = getIntent().getStringExtra("license");

        if (licenseUrl != null) {

            // htmlEncode escapes quotes, ampersands and angle brackets, so the value cannot end
            // the href attribute early. For example, a '"' becomes "&quot;".
            String summary = htmlPrefix + TextUtils.htmlEncode(licenseUrl) + htmlSuffix;

            webView.loadDataWithBaseURL("", summary, "text/html", "UTF-8", "");
        }
    }
}
