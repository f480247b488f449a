package com.qualadex.android.activity;

/**
 * Shows a 3D anatomy (Humankit) model. Its fragment comes from its navigation item, as in {@link ViewActivity}.
 */
public class HKActivity extends ViewActivity {
}
