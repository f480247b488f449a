// Stand-in for the 3D anatomy viewer, a separate program not rebuilt here: it is never available.
package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The 3D anatomy (Humankit) viewer. The viewer is a separate program that is not part of this
 * one, so it is never available here and its models are not offered.
 */
public class HKHelper {

    private static final HKHelper sInstance = new HKHelper();

    private HKHelper() {
    }

    public static HKHelper getInstance() {
        return sInstance;
    }

    /**
     * Prepares the viewer at start-up; with no viewer there is nothing to prepare.
     */
    public void setup(@NonNull Context context) {
        Debug.v("3D anatomy viewer not available");
    }

    /**
     * Whether the 3D anatomy viewer can be opened.
     */
    public boolean isHKAvailable() {
        return false;
    }
}
