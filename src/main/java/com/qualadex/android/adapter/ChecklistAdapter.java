/*
 * Shows the items of one checklist in a RecyclerView, marking those whose ids appear in the
 * checklist's completed set as done and letting only unfinished ones be tapped. The item list and
 * the completion state both come from the ChecklistAsset given to setChecklistAsset, and each row
 * reads them again every time it is bound. Tapping an open item loads its navigation item, sets
 * its purchased flag from the purchase data, hands it to FragmentFactory and records an analytics
 * event.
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
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.HashMap;

/**
 * The {@link ChecklistItemAsset} adapter.
 */
public class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.ChecklistItemViewHolder> {
    /**
     * Used for string lookups and asset loading, and cast to Activity when an item is opened, so
     * it must be an Activity for taps to work.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Null until setChecklistAsset is called; while null the adapter reports zero rows, so no row
     * is bound without it.
     */
    private ChecklistAsset mChecklistAsset;

    public ChecklistAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return (mChecklistAsset != null ? mChecklistAsset.getChecklistItems().size() : 0);
    }

    /**
     * Sets the data source for the adapter.
     *
     * @param checklistAsset The {@link ChecklistAsset}.
     */
    public void setChecklistAsset(ChecklistAsset checklistAsset) {
        mChecklistAsset = checklistAsset;

        // The whole list is redrawn, because both the items and the completion state may have
        // changed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ChecklistItemViewHolder holder, int position) {
        holder.bind();
    }

    @Override
    @NonNull
    public ChecklistItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = mLayoutInflater.inflate(R.layout.checklist_item, parent, false);

        return new ChecklistItemViewHolder(view);
    }

    class ChecklistItemViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ImageView status;
        TextView name;
        ImageView arrow;

        ChecklistItemViewHolder(View itemView) {
            super(itemView);

            status = itemView.findViewById(R.id.status);
            name = itemView.findViewById(R.id.name);
            arrow = itemView.findViewById(R.id.arrow);
        }

        /**
         * Open the destination for the checklist item.
         *
         * @param selectedChecklistItemAsset The {@link ChecklistItemAsset} that was selected.
         * @param view                      The clicked view.
         */
        private void openChecklistItem(ChecklistItemAsset selectedChecklistItemAsset, View view) {
            // The navigation item id is turned into a string key for the asset lookup. A null
            // result means the tap does nothing, not even the analytics event.
            final NavigationItemAsset navigationItemAsset = AssetHelper.loadNavigationItem(mContext, String.valueOf(selectedChecklistItemAsset.getNavigationItemId()));

            if (navigationItemAsset != null) {
                // The purchased flag is set on the freshly loaded asset before it is handed on, so
                // the destination gets the current purchase state.
                boolean isPurchased = PurchaseOrderHelper.getInstance(mContext).getPurchaseData().purchasedNavigationItemIds.contains(navigationItemAsset.getId());

                navigationItemAsset.setPurchased(isPurchased);

                // mContext must be an Activity here, or the cast throws.
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);

                final HashMap<String, String> properties = new HashMap<>();

                // The event records the checklist item's display name and the destination's
                // resource id and destination type.
                properties.put(mContext.getString(R.string.property_item_name), selectedChecklistItemAsset.getDisplayName());
                properties.put(mContext.getString(R.string.property_destination_id), String.valueOf(navigationItemAsset.getResourceId()));
                properties.put(mContext.getString(R.string.property_destination_type), navigationItemAsset.getNavigationDestination());

                Analytics analytics = Analytics.getInstance();
                analytics.trackEvent(R.string.event_selected_checklist_item, properties);
            }
        }

        @Override
        public void bind() {
            // The state may be null, and then every item is shown as not completed.
            ChecklistState checklistState = mChecklistAsset.getChecklistState();
            // The item is looked up by adapter position at bind time, so the row shows whatever
            // item is at that index now.
            ChecklistItemAsset checklistItemAsset = mChecklistAsset.getChecklistItems().get(getAdapterPosition());

            name.setText(checklistItemAsset.getDisplayName());

            // Views are recycled, so both branches set every property. For example, a row first
            // bound to a completed item and then reused for an open one gets its alpha back to
            // 1.0, its arrow shown again and a click listener restored.
            if (checklistState != null && checklistState.getCompletedChecklistItemIds().contains(checklistItemAsset.getId())) {
                status.setSelected(true);
                name.setAlpha(0.5f);
                arrow.setVisibility(View.INVISIBLE);
                // Completed items cannot be tapped.
                itemView.setOnClickListener(null);
            } else {
                status.setSelected(false);
                name.setAlpha(1.0f);
                arrow.setVisibility(View.VISIBLE);
                // The lambda captures this bind's item, so a later rebind replaces it with the new
                // item.
                itemView.setOnClickListener((view) -> openChecklistItem(checklistItemAsset, view));
            }
        }
    }
}
