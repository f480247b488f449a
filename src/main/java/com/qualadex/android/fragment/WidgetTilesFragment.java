/*
 * Creates the tiles dashboard widget on the shared widget list layout and lets the base setup fill
 * it for the widget's type. It then swaps in a two-column grid, so the same items show as tiles
 * instead of a single column.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Dashboard widget showing the items of its navigation group as tiles, two to a row.
 */
public class WidgetTilesFragment extends WidgetBaseFragment {

    public static WidgetTilesFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetTilesFragment fragment = new WidgetTilesFragment();
        // Stores both assets as arguments through the base helper, like the other widget
        // fragments.
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_list, container, false);
        setup(mDashboardWidgetAsset.getWidgetType());
        // Set after setup so this grid is the layout manager in effect. For example, five items
        // fill three rows, and the last row holds one tile.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        return mView;
    }
}
