/*
 * Shared base for dashboard widget fragments. The arguments carry a navigation item and a
 * DashboardWidgetAsset, and onCreate reads the widget asset. onActivityCreated then starts a
 * WidgetLoader for that widget's navigation group, and onLoadFinished pushes the loaded items into
 * the WidgetAdapter created by setup. A subclass inflates mView, then calls setup with its widget
 * type. Results that arrive before setup has built the adapter are dropped. Subclasses can
 * override includeNavItemCounts and the loader callbacks.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetAdapter;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

public abstract class WidgetBaseFragment extends BaseFragment {
    public static final String ARGS_DASHBOARD_WIDGET = "args_dashboard_widget";
    /**
     * Loader id used in onActivityCreated and checked in the loader callbacks.
     */
    public static final int LOADER_WIDGET_ID = 505;

    /**
     * Package-private so subclasses in this package can read the widget and recycler view
     * directly.
     */
    DashboardWidgetAsset mDashboardWidgetAsset;
    RecyclerView mRecyclerView;
    private WidgetAdapter mWidgetAdapter;

    /**
     * Static helper for subclass factories, so every widget fragment stores its arguments under
     * the same keys.
     */
    static void setArguments(@NonNull WidgetBaseFragment widgetBaseFragment, @NonNull NavigationItemAsset navigationItemAsset,
                             @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Bundle extras = new Bundle();
        extras.putParcelable("key_navigation_item_asset", navigationItemAsset);
        extras.putParcelable(ARGS_DASHBOARD_WIDGET, dashboardWidgetAsset);
        widgetBaseFragment.setArguments(extras);
    }

    // ---------------------------------------------------------------------------------------------
    // region Lifecycle Methods
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            mDashboardWidgetAsset = extras.getParcelable(ARGS_DASHBOARD_WIDGET);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts or reconnects the loader with this fragment as its callbacks. mLoaderManager is
        // inherited from BaseFragment.
        mLoaderManager.initLoader(LOADER_WIDGET_ID, null, this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_WIDGET_ID:
                // mDashboardWidgetAsset must have been read in onCreate. The counts flag comes
                // from an overridable hook.
                return new WidgetLoader(mContext, mDashboardWidgetAsset.getNavigationGroupId(), includeNavItemCounts());

        }
        // Other loader ids are handled by BaseFragment.
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_WIDGET_ID:
                Debug.v("navigation items: %s", data);
                // Null data, or data arriving before setup created the adapter, is ignored. A
                // false refreshViews also leaves the adapter unchanged.
                if (mWidgetAdapter != null && data != null) {
                    WidgetLoader.Data cursorData = (WidgetLoader.Data) data;
                    if (cursorData.refreshViews) {
                        mWidgetAdapter.setNavigationItemAssets(cursorData.navigationItemAssets);
                    }
                }
                break;
        }
    }

    @Override
    public void updateView(int reason) {
    }

    /**
     * Passed to WidgetLoader. Subclasses return false to load items without counts.
     */
    boolean includeNavItemCounts() {
        return true;
    }

    void setup(String widgetType) {
        Debug.v("widgetType: %s", widgetType);

        // Produces e.g. "42(Name)", or "42()" when the name is null or empty.
        mView.setContentDescription(mDashboardWidgetAsset.getId() + "("
                + (TextUtils.isEmpty(mDashboardWidgetAsset.getName()) ? "" : mDashboardWidgetAsset.getName()) + ")");

        // Widget Icon (optional)
        ImageView imageView = mView.findViewById(R.id.icon);
        // Icon, title and recycler view are each optional, because not every widget layout
        // contains them.
        if (imageView != null) {
            String attachmentUrl = mDashboardWidgetAsset.getIconAttachmentUrl();
            if (!TextUtils.isEmpty(attachmentUrl)) {
                imageView.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load(attachmentUrl)
                        .into(imageView);
            }
        }

        // Widget Title (optional)
        TextView titleView = mView.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(mDashboardWidgetAsset.getName());
            // The title view stays visible if either the name or the icon URL is set, so an
            // icon-only widget keeps its header row.
            boolean showTitle = !TextUtils.isEmpty(mDashboardWidgetAsset.getName()) ||
                    !TextUtils.isEmpty(mDashboardWidgetAsset.getIconAttachmentUrl());
            titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }

        // RecyclerView
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        if (mRecyclerView != null) {
            // The adapter exists only when the layout has a recycler view. Without one,
            // onLoadFinished drops every result.
            mWidgetAdapter = new WidgetAdapter(mContext, widgetType);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setAdapter(mWidgetAdapter);
        }
    }

    // endregion
}
