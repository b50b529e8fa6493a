/*
 * Static flags that activities set and read across screens, plus a network check that gates ad
 * requests. Nothing resets the flags, so the last value written stays.
 */
package com.calnerio.wallpaper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Static state that the screens share: the tapped wallpaper, the ad consent outcome and which
 * screens are showing. Ads need a network, so both ad checks ask for a connected one.
 */
public class AdConsentState {

    public static int selectedIndex;
    public static boolean personalizedAds;
    public static boolean gdprApplies;
    public static boolean mainActivityVisible;
    public static boolean isInForeground;

    public static boolean shouldShowAds(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that exists but is not yet connected, gives false.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean shouldShowBanner(Context context) {
        // Delegates, so banners follow the same network rule as every other ad.
        return shouldShowAds(context);
    }
}
