/*
 * Lists saved searches by name, one simple_list_item row each. It turns a tap on a row into a
 * NavigationItemAsset that FragmentFactory.setFragment opens. The list is empty until
 * setRecentSearches replaces it with the caller's list and redraws.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SavedSearch;

import java.util.ArrayList;

/**
 * The user's recent searches: each row opens the result that was chosen then.
 */
public class RecentSearchesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private ArrayList<SavedSearch> mRecentSearches = new ArrayList<>();

    public RecentSearchesAdapter(@NonNull Context context) {
        mContext = context;
    }

    public void setRecentSearches(@NonNull ArrayList<SavedSearch> recentSearches) {
        mRecentSearches = recentSearches;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The empty anonymous subclass is there because RecyclerView.ViewHolder is abstract; the
        // row's text view is looked up on each bind rather than cached.
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.simple_list_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SavedSearch savedSearch = mRecentSearches.get(position);
        ((TextView) holder.itemView.findViewById(R.id.content)).setText(savedSearch.name);
        // The listener is set again on every bind, so a recycled row opens the search now bound to
        // it, captured as savedSearch.
        holder.itemView.setOnClickListener(view -> {
            // The saved search's destination, id, category id and name become the item's
            // navigation destination, resource id, extra int and name.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination(savedSearch.assetDestination);
            navigationItemAsset.setResourceId(savedSearch.id);
            navigationItemAsset.setExtraInt(savedSearch.categoryId);
            navigationItemAsset.setName(savedSearch.name);
            // The adapter's context must be an Activity, since it is cast here; any other context
            // type fails with ClassCastException on the first tap.
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        });
    }

    @Override
    public int getItemCount() {
        return mRecentSearches.size();
    }
}
