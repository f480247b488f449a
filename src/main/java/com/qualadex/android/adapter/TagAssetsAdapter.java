/*
 * Shows the taggables held by a secondary tag asset as fixed-width dashboard widget cards in a
 * RecyclerView. updateData stores a primary and a secondary tag asset plus a sort type, then
 * triggers a full rebind. The item count, card binding and click handling all read the secondary
 * asset's taggable list. Each AssetHolder fills its card by taggable type, topic or attachment. On
 * click it hands the list, its position and both tag assets to startAsset.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.UiHelper;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.Taggable;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

/**
 * Adapter class for a recyclerview with tag assets.
 */
public class TagAssetsAdapter extends BaseLibraryAdapter {

    public static final int ASSETS_DISPLAY_LIMIT = 12;
    /**
     * Only passed along with the secondary asset when a card is clicked; binding never reads it.
     */
    private TagAsset mPrimaryTagAsset;
    /**
     * Source of every row: its taggables give the count and each card's content, and its library
     * tagging asset drives bookmark rendering.
     */
    private TagAsset mSecondaryTagAsset;

    public TagAssetsAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        // Relies on updateData having set the secondary asset before the list first asks for a
        // count; a null taggable list yields zero rows.
        ArrayList<Taggable> taggables = mSecondaryTagAsset.getTaggables();
        return taggables != null ? taggables.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Every holder comes from onCreateViewHolder as an AssetHolder, so the cast holds; bind
        // finds its own row through getAdapterPosition rather than this position.
        AssetHolder widgetCardHolder = (AssetHolder) holder;
        widgetCardHolder.bind();
    }

    public void updateData(@NonNull TagAsset primaryTagAsset, @NonNull TagAsset secondaryTagAsset, String sortType) {
        mPrimaryTagAsset = primaryTagAsset;
        mSecondaryTagAsset = secondaryTagAsset;
        mSelectedSortType = sortType;
        // Rebinds every card, because both the list and the sort type may have changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AssetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.dashboard_widget_card, parent, false);
        return new AssetHolder(v);
    }

    class AssetHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final ImageView mImageView;
        private final ProgressBar mProgressBar;
        private final ImageView mIcon;
        private final TextView mMetaData;
        private final TextView mTitle;
        private final View mBookmarkHolder;
        private final ImageView mBookmarkImage;

        AssetHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image);
            mProgressBar = itemView.findViewById(R.id.progress_bar);
            mIcon = itemView.findViewById(R.id.icon);
            mMetaData = itemView.findViewById(R.id.meta_data);
            mTitle = itemView.findViewById(R.id.title);
            mBookmarkHolder = itemView.findViewById(R.id.image_bookmark_holder);
            mBookmarkImage = itemView.findViewById(R.id.image_bookmark);

            //Hide the Deck widget series only data
            itemView.findViewById(R.id.series_lines).setVisibility(View.GONE);
            itemView.findViewById(R.id.continue_label).setVisibility(View.GONE);
            itemView.findViewById(R.id.status_holder).setVisibility(View.GONE);

            Resources resources = mContext.getResources();
            mPlaceHolderImagePadding = resources.getDimensionPixelSize(R.dimen.global_padding_4xlarge);
            // Sets each card to the widget card width, overriding the width from the inflated
            // layout.
            itemView.getLayoutParams().width = resources.getDimensionPixelSize(R.dimen.widget_card_width);

            itemView.setOnClickListener(this::startClickedAsset);
        }

        private void startClickedAsset(View view) {
            // Reads the holder's position at click time, so a card that moved since binding still
            // opens the matching taggable.
            startAsset(mSecondaryTagAsset.getTaggables(), getAdapterPosition(), mPrimaryTagAsset, mSecondaryTagAsset,
                    mContext.getString(R.string.value_home_library));
        }

        @Override
        public void bind() {
            // Clears the previous preview first, since a recycled holder still shows the image of
            // the row it last displayed.
            resetPreviewImageView(mImageView);
            Taggable taggable = getTaggableAtPosition(mSecondaryTagAsset.getTaggables(), getAdapterPosition());
            // Only the Topic and Attachment type strings set the card's views; any other type
            // leaves them as they were after the reset.
            switch (taggable.getType()) {
                case "Topic": {
                    TopicAsset topicAsset = (TopicAsset) taggable;
                    displayTopicPreviewImage(mImageView, topicAsset);
                    mIcon.setImageResource(R.drawable.ic_deck_article_filled);
                    mIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext,
                            R.color.text_secondary_70_transparent)));
                    mIcon.setVisibility(View.VISIBLE);
                    mMetaData.setText(getTopicTimeToRead(topicAsset));
                    mMetaData.setVisibility(View.VISIBLE);
                    mTitle.setText(topicAsset.getTitle());
                    // Topics show a read time instead of progress, so a progress bar left visible
                    // by a recycled attachment card is hidden here.
                    mProgressBar.setVisibility(View.GONE);
                    UiHelper.renderTopicBookmark(mContext, mBookmarkHolder, mBookmarkImage, topicAsset, mSecondaryTagAsset.getLibraryTaggingAsset());
                    break;
                }
                case "Attachment": {
                    AttachmentAsset attachmentAsset = (AttachmentAsset) taggable;
                    // This helper sets the progress bar, metadata text, bookmark and icon for
                    // attachments, and receives a newly created DashboardWidgetAsset.
                    UiHelper.renderAttachmentMetaData(mContext, attachmentAsset, mSecondaryTagAsset.getLibraryTaggingAsset(), new DashboardWidgetAsset(),
                            mProgressBar, mMetaData, mBookmarkHolder, mBookmarkImage, mIcon);
                    displayAttachmentPreviewImage(mImageView, attachmentAsset);
                    mTitle.setText(MediaHelper.getMediaTitle(attachmentAsset));
                    break;
                }
            }

        }
    }
}
