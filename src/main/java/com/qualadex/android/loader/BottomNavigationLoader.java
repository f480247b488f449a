package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.fragment.TabbedInnerFragment;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Loads the items of the home screen's bottom navigation: the navigation group
 * {@value #NAVIGATION_GROUP_NAME}, in order, keyed by item id (used as menu item id). A
 * "dashboard_group" item also carries the dashboards of the group its resource id names.
 */
public class BottomNavigationLoader extends AsyncTaskLoader<LinkedHashMap<Integer, NavigationItemAsset>> {

    /**
     * Name of the navigation group holding the bottom navigation items.
     */
    public static final String NAVIGATION_GROUP_NAME = "bottom_navigation";

    private boolean mLoaded;

    public BottomNavigationLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
    }

    /**
     * Loads once; the home screen forces a new load where the navigation changes, so a return to
     * it keeps the tab the user left.
     */
    @Override
    protected void onStartLoading() {
        if (!mLoaded) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(@Nullable LinkedHashMap<Integer, NavigationItemAsset> data) {
        mLoaded = true;
        super.deliverResult(data);
    }

    @Override
    public LinkedHashMap<Integer, NavigationItemAsset> loadInBackground() {
        Context context = getContext();
        LinkedHashMap<Integer, NavigationItemAsset> navigationItems = new LinkedHashMap<>();
        BaseAsset group = AssetHelper.loadNavigationGroupByName(context.getContentResolver(), NAVIGATION_GROUP_NAME);
        if (group != null) {
            List<Integer> hiddenIds = ApptimizeHelper.getHiddenNavigationItemsIds(context);
            for (NavigationItemAsset item : AssetHelper.loadNavigationItemsByGroupIdWithOwnership(context, group.getId(), null)) {
                if (hiddenIds.contains(item.getId())) {
                    continue;
                }
                Bundle extras = item.getExtraBundle();
                extras.putString("key_navigation_group_name", NAVIGATION_GROUP_NAME);
                if ("dashboard_group".equals(item.getNavigationDestination())) {
                    extras.putParcelableArrayList(TabbedInnerFragment.BUNDLE_EXTRA_INNER_DASHBOARDS,
                            AssetHelper.loadNavigationItemsByGroupId(context, item.getResourceId(), null));
                }
                navigationItems.put(item.getId(), item);
            }
        }
        Debug.v("navigationItems: %d", navigationItems.size());
        return navigationItems;
    }
}
