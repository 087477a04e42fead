// Stand-in for the maker's ad client, an ad service that is not rebuilt: no ad is ever available,
// and showing one does nothing.
package com.dexati.adclient;

import android.content.Context;

public class AdClient {

    public static boolean isAdAvailable(Context context) {
        return false;
    }

    public static void showAd() {
    }
}
