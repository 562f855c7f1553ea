/*
 * Loads an ad into a given banner view with a default request; the activity passed to the
 * constructor is not kept.
 */
package com.jalvomex.photomusic.util;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdsUtils {
    public AdsUtils(Activity activity) {
    }

    public void loadBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }
}
