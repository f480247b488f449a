package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Adapter for presenting learning modules
 */
public class LearningModulesAdapter extends RecyclerView.Adapter {

    /**
     * the context
     */
    private Context mContext;

    /**
     * the list of learning modules assets
     */
    private ArrayList<LearningModuleAsset> mLearningModuleAssets = new ArrayList<>();

    /**
     * Default constructor.
     *
     * @param context activity context
     */
    public LearningModulesAdapter(@NonNull Context context) {
        mContext = context;
    }

    // RecyclerView.Adapter

    @Override
    public int getItemCount() {
        return mLearningModuleAssets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        itemViewHolder.bind();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.simple_list_item, parent, false);

        return new ItemViewHolder(view);
    }

    /**
     * Update the learning modules shown by the adapter.
     *
     * @param learningModuleAssets the dataset of learning module assets
     */
    public void updateData(@NonNull ArrayList<LearningModuleAsset> learningModuleAssets) {
        mLearningModuleAssets = learningModuleAssets;

        // The caller's list is kept as given, not copied. Later changes to it need another update
        // or a notify call to show.
        notifyDataSetChanged();
    }

    /**
     * The ViewHolder for the learning module item.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        TextView title;
        TextView status;
        ImageView lock;

        ItemViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.content);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources().getDimensionPixelSize(R.dimen.text_size_16));

            status = itemView.findViewById(R.id.status);
            // Forced visible so every row shows its progress.
            status.setVisibility(View.VISIBLE);

            lock = itemView.findViewById(R.id.lock_icon);
        }

        /**
         * Called on item click.
         *
         * @param learningModuleAsset the learning module asset associated with the clicked item
         *
         * @param view the view that was clicked.
         */
        private void openLearningModule(LearningModuleAsset learningModuleAsset, View view) {
            if (learningModuleAsset.isOwned()) {
                NavigationItemAsset navItem = new NavigationItemAsset();
                navItem.setResourceId(learningModuleAsset.getId());
                navItem.setNavigationDestination("learning_module");

                // Set fragment method
                FragmentFactory.setFragment((Activity)mContext, navItem);
            } else {
                FragmentFactory.showUpgradeScreen(mContext);
            }
        }

        /**
         * Generates a status label based on the number of viewed vs total items in a learning module.
         *
         * @param context the context
         */
        private String getStatusText(Context context, int viewedItems, int totalItems) {
            // Zero viewed items gives "not started" before any division, so a module with no items
            // never divides by zero.
            if (viewedItems == 0) {
                return context.getString(R.string.not_started);
            } else if (viewedItems == totalItems) {
                return context.getString(R.string.completed);
            } else {
                // For example, 1 of 3 viewed gives 33 and 2 of 3 gives 67.
                int percent = Math.round(viewedItems * 100.0f / totalItems);
                return context.getString(R.string.in_progress_x_completed, percent);
            }
        }

        @Override
        public void bind() {
            LearningModuleAsset asset = mLearningModuleAssets.get(getAdapterPosition());

            title.setText(Html.fromHtml(asset.getTitle()));

            status.setText(getStatusText(itemView.getContext(), asset.getViewedItems(), asset.getTotalItems()));
            // Progress text turns bold once at least one item has been viewed.
            status.setTypeface(Typeface.create(status.getTypeface(), Typeface.NORMAL), asset.getViewedItems() == 0 ? Typeface.NORMAL : Typeface.BOLD);
            lock.setVisibility(asset.isOwned() ? View.GONE : View.VISIBLE);

            // The asset is captured at bind time; a rebind replaces this listener.
            itemView.setOnClickListener(v -> openLearningModule(asset, v));
        }
    }

}
