/*
 * Creates the reference dashboard widget: the navigation item and the widget asset are stored as
 * arguments, the shared widget list layout is inflated, and the base setup fills it for the
 * widget's type. Its code does the same as the directory widget; only the class differs.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Dashboard widget listing the reference items of its navigation group, each opening its screen.
 */
public class WidgetReferenceFragment extends WidgetBaseFragment {

    public static WidgetReferenceFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);
        WidgetReferenceFragment fragment = new WidgetReferenceFragment();
        // The shared base helper stores both assets as the fragment's arguments.
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_list, container, false);
        // The type comes from the widget asset stored by newInstance, and mView is already
        // inflated when setup runs.
        setup(mDashboardWidgetAsset.getWidgetType());
        return mView;
    }
}
