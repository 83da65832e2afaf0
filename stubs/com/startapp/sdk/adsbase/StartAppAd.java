/*
 * Stand-in for the ad SDK's interstitial, which is not rebuilt here: it shows no ad.
 */
package com.startapp.sdk.adsbase;

import android.app.Activity;
import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public static void enableAutoInterstitial() {
    }

    public static void onBackPressed(Activity activity) {
    }

    public boolean showAd() {
        return false;
    }
}
