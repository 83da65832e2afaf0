/*
 * Stand-in for the ad SDK, which is not rebuilt here: init records nothing and shows no ad.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
