package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.ApptimizeHelper;

/**
 * Ads of the app.
 */
public class AdsLoader {

    /**
     * Whether ads are set up for the app, i.e. its A/B settings show ads; the ads SDK is started
     * only then.
     */
    public static boolean isAppSetup(@NonNull Context context) {
        return ApptimizeHelper.showAds(context);
    }
}
