/*
 * Fills one library tab with a header row at position 0 followed by one row per asset in the tab's
 * TabData. setTabData swaps in new data and redraws everything. The header shows a sort button,
 * plus a status icon and label taken from the tab. Asset rows are either topics or attachments:
 * binding looks the item up through the base class's getTaggableAtPosition, and a click hands the
 * whole asset list, the row's index and the tab's tag assets to startAsset. Every asset index is
 * the adapter position minus one, to skip the header.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.UiHelper;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.LibraryListLoader;
import com.qualadex.android.model.Taggable;
import com.qualadex.android.model.TopicAsset;

public class LibraryListAdapter extends BaseLibraryAdapter {
    
    private LibraryListLoader.TabData mTabData;
    private int mHeaderStatusVisibility;

    public LibraryListAdapter(@NonNull Context context) {
        super(context);
    }

    /**
     * Returns: the number of asset items we have + a header room
     * Because the asset list has a header.
     */
    @Override
    public int getItemCount() {
        // With no tab data set the list has no rows, not even the header.
        return mTabData != null ? mTabData.assets.size() + 1 : 0; // offset for header
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolderBinder) holder).bind();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_HEADER:
                return new HeaderHolder(mLayoutInflater.inflate(R.layout.library_list_header, parent, false));
            case ITEM_TYPE_ASSET:
                return new AssetHolder(mLayoutInflater.inflate(R.layout.media_library_cell, parent, false));
            default:
                return new RecyclerView.ViewHolder(new View(mContext)) {};
        }
    }
    
    public void setTabData(@NonNull LibraryListLoader.TabData tabData, int tabPosition) {
        mTabData = tabData;
        // The first tab hides the status icon and text but keeps their space, because INVISIBLE
        // still takes up layout room and GONE would not.
        mHeaderStatusVisibility = tabPosition == 0 ? View.INVISIBLE : View.VISIBLE;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_TYPE_HEADER : ITEM_TYPE_ASSET;
    }

    class HeaderHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        
        private final Button mBtnSort;
        private final ImageView mStatusIcon;
        private final TextView mStatusText;
        
        HeaderHolder(@NonNull View itemView) {
            super(itemView);
            mBtnSort = itemView.findViewById(R.id.btn_sort);
            mStatusIcon = itemView.findViewById(R.id.status_icon);
            mStatusText = itemView.findViewById(R.id.status_text);

            // Sort clicks are forwarded to the adapter-level onSortButtonClicked.
            mBtnSort.setOnClickListener(v -> onSortButtonClick(v));
        }
        
        private void onSortButtonClick(View v) {
            onSortButtonClicked();
        }

        @Override
        public void bind() {
            mStatusIcon.setVisibility(mHeaderStatusVisibility);
            mStatusText.setVisibility(mHeaderStatusVisibility);
            // Drops the count suffix from the tab label: "Videos (12)" becomes "Videos", and text
            // without " (" is kept whole.
            String tabText = mTabData.tabText.split(" \\(")[0];
            mStatusIcon.setImageResource(mTabData.tabIcon);
            mStatusText.setText(tabText);
        }
    }

    class AssetHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final ImageView mMediaThumbnail;
        private final ProgressBar mProgressBar;
        private final TextView mAssetTitle;
        private final ImageView mMediaPlay;
        private final TextView mMediaLength;
        private final View mBookmarkHolder;
        private final ImageView mBookmarkImage;
        
        AssetHolder(@NonNull View itemView) {
            super(itemView);
            mMediaThumbnail = itemView.findViewById(R.id.media_thumbnail);
            mProgressBar = itemView.findViewById(R.id.progress_bar);
            mAssetTitle = itemView.findViewById(R.id.media_title);
            mMediaPlay = itemView.findViewById(R.id.media_play);
            mMediaLength = itemView.findViewById(R.id.media_length);
            mBookmarkHolder = itemView.findViewById(R.id.image_bookmark_holder);
            mBookmarkImage = itemView.findViewById(R.id.image_bookmark);
            
            mMediaThumbnail.setBackgroundResource(R.drawable.btn_grey_outline);
            // Reads the placeholder padding from resources for the base class's preview image
            // handling.
            mPlaceHolderImagePadding = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_medium_small);
            
            itemView.setOnClickListener(v -> onAssetClick(v));
        }

        private void onAssetClick(View view) {
            // Passes the full asset list with the clicked index rather than the single asset,
            // together with the tab's primary and secondary tag assets and the "view all" label.
            startAsset(
                mTabData.assets,
                getAdapterPosition() - 1, // offset header
                mTabData.primaryTagAsset,
                mTabData.secondaryTagAsset,
                mContext.getString(R.string.value_view_all)
            );
        }

        @Override
        public void bind() {
            // Rows are recycled, so the thumbnail is reset before a new preview is loaded into it.
            resetPreviewImageView(mMediaThumbnail);
            Taggable taggable = getTaggableAtPosition(mTabData.assets, getAdapterPosition() - 1); // offset header
            // Only the "Topic" and "Attachment" type strings are handled, and any other type gets
            // no more than the thumbnail reset above.
            switch (taggable.getType()) {
                case "Topic":
                    TopicAsset topic = (TopicAsset) taggable;
                    mProgressBar.setVisibility(View.GONE);// topic does not have the progress bar
                    displayTopicPreviewImage(mMediaThumbnail, topic);
                    mAssetTitle.setText(topic.getTitle());
                    // Clears any image tint so the topic's icon is drawn in its own colours,
                    // whatever the recycled row showed before.
                    mMediaPlay.setImageTintList(null);
                    // A topic with status "viewed" shows the correct-target icon, and any other
                    // status shows the more-arrow.
                    mMediaPlay.setImageResource("viewed".equals(topic.getStatus())
                            ? R.drawable.ic_target_correct
                            : R.drawable.icon_arrow_more
                    );
                    mMediaLength.setVisibility(View.GONE); // topic does not have the progress label
                    UiHelper.renderTopicBookmark(
                            mContext,
                            mBookmarkHolder,
                            mBookmarkImage,
                            topic,
                            mTabData.secondaryTagAsset.getLibraryTaggingAsset()
                    );
                    break;
                case "Attachment":
                    AttachmentAsset attachment = (AttachmentAsset) taggable;
                    // Attachments delegate the progress bar, length label, bookmark and play icon
                    // to one helper, with the tab's secondary tagging asset as context.
                    UiHelper.renderAttachmentMetaData(
                            mContext,
                            attachment,
                            mTabData.secondaryTagAsset.getLibraryTaggingAsset(),
                            null,
                            mProgressBar,
                            mMediaLength,
                            mBookmarkHolder,
                            mBookmarkImage,
                            mMediaPlay
                    );
                    displayAttachmentPreviewImage(mMediaThumbnail, attachment);
                    // The title comes from MediaHelper rather than straight from the asset.
                    mAssetTitle.setText(MediaHelper.getMediaTitle(attachment));
                    break;
            }
        }
    }

}
