package com.qualadex.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.LibraryFilterDialogFragment;
import com.qualadex.android.loader.LibraryLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TagAsset;

import java.util.HashMap;

/**
 * This adapter class binds the library data to a header and one
 * carousel per secondary tag.
 */
public class LibraryAdapter extends BaseLibraryAdapter {

    /**
     * The listener to notify when a primary tag is selected.
     */
    private final OnPrimaryTagSelectedListener mOnPrimaryTagSelectedListener;

    /**
     * The data to bind to our views.
     */
    private LibraryLoader.Data mLibraryData;

    /**
     * Constructor.
     *
     * @param context the context
     * @param onPrimaryTagSelectedListener notified when a primary tag is selected
     */
    public LibraryAdapter(@NonNull Context context, @NonNull OnPrimaryTagSelectedListener onPrimaryTagSelectedListener) {
        super(context);
        mOnPrimaryTagSelectedListener = onPrimaryTagSelectedListener;
    }

    /**
     * @return The library data bound to the adapter.
     */
    @Nullable
    public LibraryLoader.Data getData() {
        return mLibraryData;
    }

    // RecyclerView.Adapter

    /**
     * +1 for the header.
     */
    @Override
    public int getItemCount() {
        // With no data there are no rows, so the header never binds against null data. Otherwise
        // three secondary tags give four rows.
        return mLibraryData != null ? mLibraryData.secondaryTagAssets.size() + 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((ViewHolderBinder) viewHolder).bind();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_HEADER:
                View headerView = mLayoutInflater.inflate(R.layout.library_header, parent, false);
                return new HeaderHolder(headerView);
            case ITEM_TYPE_ASSET:
                View carouselView = mLayoutInflater.inflate(R.layout.library_carousel_holder, parent, false);
                return new TagAssetsHolder(carouselView);
            default:
                // Not reached, since getItemViewType only returns 0 or 1.
                return new RecyclerView.ViewHolder(new View(mContext)) {
                    // Dummy holder, this should never happen.
                };
        }
    }

    /**
     * Provides us with this adapter's content.
     *
     * @param libraryData the data to bind to the adapter
     */
    public void updateData(@NonNull LibraryLoader.Data libraryData) {
        mLibraryData = libraryData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the header; every other row is a carousel.
        return position == 0 ? ITEM_TYPE_HEADER : ITEM_TYPE_ASSET;
    }

    /**
     * Header showing the selected primary tag and the categories button.
     */
    class HeaderHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        /**
         * Label for the selected primary tag.
         */
        private final TextView mLblPrimaryTag;

        /**
         * Button that opens the category filter dialog.
         */
        private final Button mBtnCategories;

        /**
         * Constructor.
         *
         * @param itemView the header view
         */
        HeaderHolder(@NonNull View itemView) {
            super(itemView);
            mLblPrimaryTag = itemView.findViewById(R.id.lbl_primary_tag);
            mBtnCategories = itemView.findViewById(R.id.btn_categories);
            // The dialog reads mLibraryData when clicked. The button only exists once data is set,
            // because the header is not created before that.
            mBtnCategories.setOnClickListener(this::showCategoryFilterDialog);
        }

        /**
         * Shows the dialog for choosing a primary tag.
         *
         * @param view the clicked view
         */
        private void showCategoryFilterDialog(View view) {
            LibraryFilterDialogFragment dialogFragment = LibraryFilterDialogFragment.newInstance(
                    "list",
                    mContext.getString(R.string.categories),
                    mLibraryData.primaryTagNames,
                    mLibraryData.selectedPrimaryTagIndex);

            // The listener is passed the tag chosen in the dialog. This adapter does not change
            // its own data; the new selection arrives through updateData.
            dialogFragment.setOnDismissListener(mOnPrimaryTagSelectedListener::onPrimaryTagSelected);

            dialogFragment.show(mFragmentManager, LibraryFilterDialogFragment.class.getSimpleName());
        }

        @Override
        public void bind() {
            // selectedPrimaryTagIndex must be a valid index into primaryTagAssets.
            TagAsset currentTagAsset = mLibraryData.primaryTagAssets.get(mLibraryData.selectedPrimaryTagIndex);
            mLblPrimaryTag.setText(currentTagAsset.getName());
        }
    }

    /**
     * The View holder showing a carousel of assets for one secondary tag.
     */
    class TagAssetsHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        /**
         * Label for the secondary tag name.
         */
        private final TextView mSecondaryTagName;

        /**
         * The "view all" link.
         */
        private final TextView mViewAll;

        /**
         * The carousel of tag assets.
         */
        private final RecyclerView mRecyclerView;

        /**
         * The adapter for the tag assets.
         */
        private final TagAssetsAdapter mTagAssetsAdapter;

        /**
         * Constructor.
         *
         * @param itemView the parent view
         */
        TagAssetsHolder(@NonNull View itemView) {
            super(itemView);

            mSecondaryTagName = itemView.findViewById(R.id.secondary_tag_name);
            mViewAll = itemView.findViewById(R.id.view_all);
            mRecyclerView = itemView.findViewById(R.id.recycler_view);
            // Each carousel holder owns one inner adapter for its whole life. bind only feeds it
            // new tags, so recycled holders reuse it.
            mTagAssetsAdapter = new TagAssetsAdapter(mContext);

            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            mRecyclerView.setContentDescription("Library Carousel");
            mRecyclerView.setAdapter(mTagAssetsAdapter);

            // Snaps the carousel so an item's start edge settles at the start.
            final GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
            snapHelper.attachToRecyclerView(mRecyclerView);

            mViewAll.setOnClickListener(this::onViewAllButtonClicked);
        }

        /**
         * Callback when the View All button is clicked.
         * @param view the View of the View All button
         */
        void onViewAllButtonClicked(View view) {
            TagAsset primaryTagAsset = mLibraryData.primaryTagAssets.get(mLibraryData.selectedPrimaryTagIndex);
            TagAsset secondaryTagAsset = getSecondaryTagAsset();
            onViewAllClicked(primaryTagAsset, secondaryTagAsset);
        }

        /**
         * @return the secondary tag shown by this holder
         */
        private TagAsset getSecondaryTagAsset() {
            // Subtracts one for the header row. Only valid while the holder has a position; row 3
            // maps to secondary tag 2.
            return mLibraryData.secondaryTagAssets.get(getAdapterPosition() - 1);
        }

        /**
         * Tracks the event and opens the full list for the given tags.
         *
         * @param primaryTag the selected primary tag
         * @param secondaryTag the secondary tag of this carousel
         */
        void onViewAllClicked(@NonNull TagAsset primaryTag, @NonNull TagAsset secondaryTag) {
            // Track "viewed all" event
            HashMap<String, String> eventProperties = new HashMap<>();
            eventProperties.put(mContext.getString(R.string.property_parent_tag), String.valueOf(primaryTag.getId()));
            eventProperties.put(mContext.getString(R.string.property_child_tag), String.valueOf(secondaryTag.getId()));
            // The event is tracked before navigating, so it is sent even if opening the list
            // fails.
            Analytics.getInstance().trackEvent(R.string.event_viewed_all_from_library, eventProperties);

            // Open the internal library list
            NavigationItemAsset navItem = new NavigationItemAsset();
            navItem.setNavigationDestination("internal_library_list");

            Bundle extras = navItem.getExtraBundle();
            // The tags are put into the extras before setFragment is called.
            extras.putParcelable("args_primary_tag", primaryTag);
            extras.putParcelable("args_secondary_tag", secondaryTag);
            // The context must be a BaseActivity; any other context throws ClassCastException
            // here.
            FragmentFactory.setFragment((BaseActivity)mContext, navItem);
        }

        @Override
        public void bind() {
            TagAsset primaryTagAsset = mLibraryData.primaryTagAssets.get(mLibraryData.selectedPrimaryTagIndex);
            TagAsset secondaryTagAsset = getSecondaryTagAsset();
            mSecondaryTagName.setText(secondaryTagAsset.getName());
            // The inner adapter also gets the current sort type, so carousels rebound after a sort
            // change follow it.
            mTagAssetsAdapter.updateData(primaryTagAsset, secondaryTagAsset, mSelectedSortType);
        }
    }

    /**
     * Listener for primary tag selection.
     */
    public interface OnPrimaryTagSelectedListener {
        /**
         * @param primaryTagName the selected primary tag
         */
        void onPrimaryTagSelected(String primaryTagName);
    }
}
