package com.elvato.tcpalead.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's own page in the store, so the user can rate it.
 */
public class FeedbackService {
    private static final String MARKET_URL = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Uses the store app when something handles market: links, and the web page of the same
     * listing otherwise.
     */
    public static void showRateUsPageOn(Activity activity) {
        // The listing is found by this app's own package name.
        String packageName = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + packageName));
        // Starting an intent nothing handles would throw, so the web listing is used then.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + packageName));
        }
        activity.startActivity(intent);
    }
}
