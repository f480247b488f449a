package com.qualadex.android.activity;

/**
 * Shows an interactive case study (a topic of type "Case Study"). Its fragment comes from its navigation item, as in {@link ViewActivity}.
 */
public class InteractiveCaseStudyActivity extends ViewActivity {
}
