package com.qualadex.android.activity;

/**
 * The upgrade (subscription) screen. Its fragment comes from its navigation item, as in {@link ViewActivity}.
 */
public class UpgradeActivity extends ViewActivity {
}
