package com.qualadex.android;

import androidx.annotation.NonNull;

import com.qualadex.android.model.NavigationItemAsset;

/**
 * Implemented by a screen that wants to hear which navigation item a menu row opened.
 */
public interface NavigationItemsCallback {
    /**
     * Called before the item's screen is shown.
     */
    void onNavigationItemSelected(@NonNull NavigationItemAsset navigationItemAsset);
}
