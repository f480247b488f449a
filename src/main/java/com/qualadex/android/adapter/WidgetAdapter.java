package com.qualadex.android.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * The navigation item rows of a dashboard widget. Rows look and open as in
 * {@link NavigationItemAdapter}, whatever the widget type; screens open in the activity's
 * container.
 */
public class WidgetAdapter extends NavigationItemAdapter {

    /**
     * @param context    the activity the widget is in
     * @param widgetType the widget's type, e.g. "directory"
     */
    public WidgetAdapter(@NonNull Context context, @NonNull String widgetType) {
        super(context, ((FragmentActivity) context).getSupportFragmentManager());
    }

    /**
     * Shows the given items.
     */
    public void setNavigationItemAssets(@NonNull ArrayList<NavigationItemAsset> navigationItemAssets) {
        refreshAdapter(navigationItemAssets);
    }
}
