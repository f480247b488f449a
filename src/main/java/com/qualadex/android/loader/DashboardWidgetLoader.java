package com.qualadex.android.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the widgets of a dashboard in their order: the app dashboard the navigation item in the
 * args names by its resource id, or, for an item naming none, the mobile dashboards of the user's
 * classification. Widgets hidden for the user (Apptimize) are left out. It loads when forced.
 */
public class DashboardWidgetLoader extends AsyncTaskLoader<List<DashboardWidgetAsset>> {

    private final NavigationItemAsset mNavigationItemAsset;

    /**
     * @param args holds the dashboard's navigation item under
     *             {@link FragmentFactory#KEY_NAVIGATION_ITEM_ASSET}
     */
    public DashboardWidgetLoader(@NonNull Context context, @NonNull Bundle args) {
        super(context);
        mNavigationItemAsset = args.getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
    }

    @Override
    public List<DashboardWidgetAsset> loadInBackground() {
        Context context = getContext();
        int appDashboardId = mNavigationItemAsset.getResourceId();
        Uri uri = DatabaseContract.AppDashboardsDashboardWidgets.buildAppDashboardUri(appDashboardId > 0 ? String.valueOf(appDashboardId) : "all");
        List<Integer> hiddenIds = ApptimizeHelper.getAlwaysHiddenWidgetIds(context);
        ArrayList<DashboardWidgetAsset> dashboardWidgets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"dashboard_widgets.*",
                        "(SELECT url FROM attachments WHERE attachments.id=dashboard_widgets.icon_attachment_id) AS "
                                + DashboardWidgetAsset.ICON_ATTACHMENT_URL},
                "dashboard_widgets.id IS NOT NULL", null, "app_dashboards_dashboard_widgets.sort_order ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DashboardWidgetAsset dashboardWidget = new DashboardWidgetAsset(cursor);
                if (!hiddenIds.contains(dashboardWidget.getId())) {
                    dashboardWidgets.add(dashboardWidget);
                }
            }
            cursor.close();
        }
        Debug.v("dashboard %d: %d widgets", appDashboardId, dashboardWidgets.size());
        return dashboardWidgets;
    }
}
