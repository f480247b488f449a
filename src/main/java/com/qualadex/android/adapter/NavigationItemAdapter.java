/*
 * Shows the navigation menu as a list of items, each row carrying a name, an optional icon, an
 * owned-of-total count and a lock marker. Each bind also installs a click handler for that row's
 * item. A purchased item notifies the hosting context, if it implements NavigationItemsCallback,
 * and then shows the item's fragment. An item that is not purchased opens the upgrade screen and
 * logs a locked-feature analytics event carrying the item id. refreshAdapter replaces the list and
 * redraws every row.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.NavigationItemsCallback;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavigationItemAdapter extends RecyclerView.Adapter<NavigationItemAdapter.ListViewHolder> {

    private Context mContext;
    private FragmentManager mFragmentManager;
    private NavigationItemsCallback mNavigationItemsCallback;
    private List<NavigationItemAsset> mNavigationItems;

    public NavigationItemAdapter(@NonNull Context context, @NonNull FragmentManager fragmentManager) {
        mContext = context;
        mFragmentManager = fragmentManager;
        // The callback is optional and only set when the context implements the interface.
        if (mContext instanceof NavigationItemsCallback) {
            mNavigationItemsCallback = (NavigationItemsCallback) context;
        }
    }

    private void onItemClick(NavigationItemAsset item, View v) {
        // Only isPurchased decides the click path, regardless of how many assets are owned.
        if (item.isPurchased()) {
            startFragment(item);
        } else {
            FragmentFactory.showUpgradeScreen(mContext);
            HashMap<String, String> attrs = new HashMap<>();
            // The item id is sent as a string attribute under the navigation-item-id property
            // name.
            attrs.put(mContext.getString(R.string.property_navigation_item_id), String.valueOf(item.getId()));
            Analytics.getInstance().trackEvent(R.string.event_selected_locked_feature, attrs);
        }
    }

    private void setupItemOwnership(@NonNull NavigationItemAsset item, @NonNull View itemView,
                                    @NonNull TextView status, @NonNull ImageView lock) {
        // The lock shows when the item is not purchased or when none of its assets are owned, so a
        // purchased item with zero owned assets still looks locked.
        boolean showLock = !item.isPurchased() || item.getPurchasedAssetsCount() == 0;
        status.setAlpha(showLock ? 0.5F : 1.0F);
        lock.setVisibility(showLock ? View.VISIBLE : View.GONE);
        // The listener is replaced on every bind and captures this item, so recycled rows never
        // act on an earlier item.
        itemView.setOnClickListener(v -> onItemClick(item, v));
    }

    private void startFragment(NavigationItemAsset item) {
        Debug.v(item);

        if (mNavigationItemsCallback != null) {
            mNavigationItemsCallback.onNavigationItemSelected(item);
        }

        // Casts the context to Activity, so the adapter needs an Activity context to handle a
        // click; a null fragment falls back to setFragment, and otherwise the fragment is
        // committed through the manager.
        Fragment fragment = FragmentFactory.getFragment((Activity) mContext, item);
        if (fragment == null) {
            FragmentFactory.setFragment((Activity) mContext, item);
        } else {
            FragmentFactory.commitFragment(mFragmentManager, fragment);
        }
    }

    @Override
    public int getItemCount() {
        return mNavigationItems != null ? mNavigationItems.size() : 0;
    }

    public void refreshAdapter(ArrayList<NavigationItemAsset> navigationItems) {
        Debug.v();
        mNavigationItems = navigationItems;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        NavigationItemAsset navigationItem = mNavigationItems.get(position);

        holder.title.setText(navigationItem.getName());

        // Items with no assets at all show no count line.
        if (navigationItem.getTotalAssetsCount() == 0) {
            holder.status.setVisibility(View.GONE);
        } else {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(Utils.getStatusText(mContext,
                    mContext.getString(R.string.item),
                    mContext.getString(R.string.items),
                    navigationItem.getPurchasedAssetsCount(),
                    navigationItem.getTotalAssetsCount()));
        }

        // The icon is looked up by drawable name: navigation icon id 3 becomes "nav_icon_3", and
        // the icon is hidden when the helper reports failure.
        if (Utils.setResourceDrawableFromString(mContext, holder.menuIcon,
                "nav_icon_" + navigationItem.getNavigationIconId())) {
            holder.menuIcon.setVisibility(View.VISIBLE);
        } else {
            holder.menuIcon.setVisibility(View.GONE);
        }

        setupItemOwnership(navigationItem, holder.itemView, holder.status, holder.lock);
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View navigationItem =
                LayoutInflater.from(mContext).inflate(R.layout.navigation_item, parent, false);
        return new ListViewHolder(navigationItem);
    }

    /**
     * Static and field-only, so it holds the row's views for onBindViewHolder and reaches no
     * adapter state.
     */
    static class ListViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView status;
        ImageView menuIcon;
        ImageView lock;

        ListViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text);
            status = itemView.findViewById(R.id.status);
            menuIcon = itemView.findViewById(R.id.image);
            lock = itemView.findViewById(R.id.img_lock);
        }
    }

}
