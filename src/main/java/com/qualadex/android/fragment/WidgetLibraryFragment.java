/*
 * Shows a media library carousel widget with a status line counting how many library items are
 * purchased out of the total. The base class does the loading and list setup, configured here with
 * the fixed "media_library" type instead of the widget's own type. This class only adds start
 * snapping to the list and fills the status line after the base class has handled each loader
 * result.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.SnapHelper;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class WidgetLibraryFragment extends WidgetBaseFragment {

    private TextView mStatus;

    public static WidgetLibraryFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetLibraryFragment widgetLibraryFragment = new WidgetLibraryFragment();
        setArguments(widgetLibraryFragment, navigationItemAsset, dashboardWidgetAsset);
        return widgetLibraryFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        mView = layoutInflater.inflate(R.layout.fragment_widget_library, viewGroup, false);
        setup("media_library");
        mStatus = mView.findViewById(R.id.status);

        SnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(mRecyclerView);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // The base result handling runs first. The status below is computed only for non-null
        // data, which must be a WidgetLoader.Data.
        super.onLoadFinished(loader, data);
        if (data != null) {
            WidgetLoader.Data dataLoaded = (WidgetLoader.Data) data;
            int totalAssetsCount = 0;
            int totalPurchasedAssetsCount = 0;
            // Sums over all navigation items. For example, items reporting 2 of 5 and 1 of 3 give
            // 3 purchased of 8, which are passed with the singular and plural item labels to
            // Utils.getStatusText.
            for (NavigationItemAsset navigationItemAsset : dataLoaded.navigationItemAssets) {
                totalPurchasedAssetsCount += navigationItemAsset.getPurchasedAssetsCount();
                totalAssetsCount += navigationItemAsset.getTotalAssetsCount();
            }

            // With no assets at all, the status line is hidden rather than showing zero.
            if (totalAssetsCount == 0) {
                mStatus.setVisibility(View.GONE);
            } else {
                mStatus.setVisibility(View.VISIBLE);
                mStatus.setText(Utils.getStatusText(mContext, mContext.getString(R.string.item), mContext.getString(R.string.items), totalPurchasedAssetsCount, totalAssetsCount));
            }
        }
    }
}
