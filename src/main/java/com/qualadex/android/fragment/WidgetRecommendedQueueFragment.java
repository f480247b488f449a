/*
 * Shows the recommended queue widget as a snapping list and hides it when the list is empty.
 * onCreateView personalizes the widget name with the active user's first name, runs the base setup
 * for "recommended_queue" and attaches a snap helper to mRecyclerView. onCreateLoader builds the
 * same loader for every id. onLoadFinished lets the base class handle the result before setting
 * visibility.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.loader.WidgetRecommendedQueueLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

public class WidgetRecommendedQueueFragment extends WidgetBaseFragment {

    public static WidgetRecommendedQueueFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                             @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(),
                dashboardWidgetAsset.getNavigationGroupId());

        WidgetRecommendedQueueFragment widgetRecommendedQueueFragment = new WidgetRecommendedQueueFragment();
        setArguments(widgetRecommendedQueueFragment, navigationItemAsset, dashboardWidgetAsset);
        return widgetRecommendedQueueFragment;
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        // The id is ignored, so every loader this fragment starts is a
        // WidgetRecommendedQueueLoader for the widget's question id.
        return new WidgetRecommendedQueueLoader(mContext, mDashboardWidgetAsset.getQuestionId(), includeNavItemCounts());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle state) {
        // Inflate layout
        mView = inflater.inflate(R.layout.fragment_widget_recommend_queue, container, false);

        // Set up display name with personalized user's first name
        UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (userAsset != null && !TextUtils.isEmpty(userAsset.getFirstName())) {
            // Replaces only the first match of "You", ignoring case, with the first name, so
            // "Picked for you" becomes "Picked for" followed by the name. Without a user or a
            // first name the text is left unchanged.
            mDashboardWidgetAsset.setName(mDashboardWidgetAsset.getName().replaceFirst("(?i)You", userAsset.getFirstName()));
        }
        setup("recommended_queue");

        // Add snapping ability to recycler view
        final GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        // GravitySnapHelper with START gravity settles each scroll so that an item lines up with
        // the list's start edge.
        snapHelper.attachToRecyclerView(mRecyclerView);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        super.onLoadFinished(loader, data);
        if (data != null) {
            WidgetLoader.Data widgetData = (WidgetLoader.Data) data;
            // A null result leaves visibility unchanged; a non-null result hides the card when it
            // holds no navigation items.
            mView.setVisibility(widgetData.navigationItemAssets.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
