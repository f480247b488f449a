package com.qualadex.android.activity;

/**
 * The upgrade screen of apps whose purchase orders are pricing tiers. Its fragment comes from its navigation item, as in {@link ViewActivity}.
 */
public class TiersUpgradeActivity extends ViewActivity {
}
