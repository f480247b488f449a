package com.qualadex.android.activity;

/**
 * Shows a life-stage transition message. Its fragment comes from its navigation item, as in {@link ViewActivity}.
 */
public class TransitionActivity extends ViewActivity {
}
