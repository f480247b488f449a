/*
 * Shows attachments in a RecyclerView as a flat list of AttachmentHolder rows. Rows with an
 * attachment render as media cells, and rows without one render as section headers titled by their
 * purchase order. Binding picks a thumbnail, aspect ratio and Picasso image for each content type,
 * lets UiHelper draw download and bookmark state, and then overlays a lock when the row is not
 * owned. Tapping an owned item opens the media viewer with the owned audio and video attachments
 * as a playlist; tapping an unowned item opens the upgrade screen for the row's purchase order.
 * updateData replaces the whole list and rebinds everything.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.UiHelper;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class AttachmentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kinds returned by getItemViewType and used by onCreateViewHolder to pick the layout and
     * holder class.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;

    private final Context              mContext;
    private final NavigationItemAsset  mNavigationItemAsset;
    private final LayoutInflater       mLayoutInflater;

    private ArrayList<AttachmentHolder> mAttachmentHolders = new ArrayList<>();

    /**
     * One row of the list. A non-null attachmentAsset makes it a media item; otherwise it is a
     * section header showing purchaseOrderAsset's name. Item rows also use purchaseOrderAsset as
     * the target of the upgrade screen.
     */
    public static class AttachmentHolder {
        // There will only ever be one or the other...
        public AttachmentAsset attachmentAsset;
        public PurchaseOrderAsset purchaseOrderAsset;

        // Indicate if attachment asset's package is owned.
        public boolean owned;
    }

    public AttachmentsAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Display appropriate media view (audio, video, image or 3D anatomy), or the upgrade screen when not owned.
     */
    private void onItemClicked(AttachmentHolder attachmentHolder, View view) {
        Debug.v();

        // Items without a URL ignore taps, whether owned or not.
        if (attachmentHolder.attachmentAsset.getUrl() != null) {
            if (attachmentHolder.owned) {
                // Filter attachments to play audio/video over them.
                ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();
                // The playlist keeps list order and holds only owned audio or video attachments,
                // so locked items, images and 3D anatomy are left out even when the tapped item is
                // one of them.
                for (AttachmentHolder loopAttachmentHolder : mAttachmentHolders) {
                    if (loopAttachmentHolder.owned && MediaHelper.isAttachmentMediaTypeAudioVideo(loopAttachmentHolder.attachmentAsset)) {
                        attachmentAssets.add(loopAttachmentHolder.attachmentAsset);
                    }
                }

                MediaHelper.startMediaAttachments(mContext, attachmentHolder.attachmentAsset, attachmentAssets);
            } else {
                // The attachment id is passed as a string together with the locked-attachment
                // source label.
                FragmentFactory.showUpgradeScreen(
                    mContext,
                    attachmentHolder.purchaseOrderAsset,
                    mContext.getString(R.string.property_upgrade_screen_source_locked_attachment),
                    String.valueOf(attachmentHolder.attachmentAsset.getId()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mAttachmentHolders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Item versus section is decided only by whether attachmentAsset is null.
        return (mAttachmentHolders.get(position).attachmentAsset != null) ? TYPE_ITEM : TYPE_SECTION;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        final AttachmentHolder attachmentHolder = mAttachmentHolders.get(i);
        final int viewType = holder.getItemViewType();

        switch (viewType) {
            case TYPE_ITEM:
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                String title = MediaHelper.getMediaTitle(attachmentHolder.attachmentAsset);
                String url = MediaHelper.getMediaUrl(mContext, attachmentHolder.attachmentAsset);
                String contentType = attachmentHolder.attachmentAsset.getContentContentType();
                // 16:9 is the default frame, and only 3D anatomy switches to 4:3. Any other
                // content type keeps 16:9 and a resource id of 0.
                String dimensionRatio = mContext.getString(R.string.aspect_ration_16_9);

                int imageResourceId = 0;
                if (MediaHelper.isMediaTypeAudio(contentType)) {
                    imageResourceId = R.drawable.media_audio_thumb;
                } else if (MediaHelper.isMediaTypeVideo(contentType)) {
                    imageResourceId = R.drawable.media_video_thumb;
                } else if (MediaHelper.isMediaTypeImage(contentType)) {
                    imageResourceId = R.drawable.media_image_thumb;
                } else if (MediaHelper.isMediaTypeHumankit(contentType)) {
                    imageResourceId = R.drawable.media_humankit_thumb;
                    dimensionRatio = mContext.getString(R.string.aspect_ration_4_3);
                }

                ((ConstraintLayout.LayoutParams)itemViewHolder.mediaThumbnail.getLayoutParams()).dimensionRatio = dimensionRatio;

                itemViewHolder.mediaTitle.setText(title);
                // Cancel any Picasso load still pending for this recycled view before setting the
                // local thumbnail, so an earlier row's image cannot land on it later.
                Picasso.get().cancelRequest(itemViewHolder.mediaThumbnail);
                itemViewHolder.mediaThumbnail.setImageResource(imageResourceId);
                // Other content types have no placeholder: Picasso refuses a placeholder of 0.
                if (!TextUtils.isEmpty(url)) {
                    // When a URL exists, the loaded image replaces the type thumbnail, which also
                    // serves as the placeholder while loading.
                    RequestCreator request = Picasso.get().load(url);
                    (imageResourceId != 0 ? request.placeholder(imageResourceId) : request).into(itemViewHolder.mediaThumbnail);
                }

                // The listener captures this row's holder, so it is set again on every bind as
                // views are recycled.
                itemViewHolder.itemView.setOnClickListener(v -> {
                    onItemClicked(attachmentHolder, v);
                });

                // Set download status and display download indicator.
                UiHelper.renderAttachmentMetaData(mContext,
                    attachmentHolder.attachmentAsset,
                    mNavigationItemAsset,
                    null,
                    itemViewHolder.progressBar,
                    itemViewHolder.mediaLength,
                    itemViewHolder.bookmarkHolder,
                    itemViewHolder.bookmarkImage,
                    itemViewHolder.mediaPlay);

                // Runs after renderAttachmentMetaData, so the lock icon replaces whatever
                // mediaPlay state that call produced; owned rows keep its result.
                if (!attachmentHolder.owned) {
                    itemViewHolder.mediaPlay.setVisibility(View.VISIBLE);
                    itemViewHolder.mediaPlay.setImageResource(R.drawable.icon_lock_library);
                    itemViewHolder.mediaPlay.setContentDescription("icon_lock");
                }

                break;

            case TYPE_SECTION:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // Section rows read purchaseOrderAsset, so it must be non-null whenever
                // attachmentAsset is null.
                headerViewHolder.textView.setText(attachmentHolder.purchaseOrderAsset.getName());

                break;

            default:
                break;
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        View layoutView;

        switch (viewType) {
            case TYPE_ITEM:
                layoutView = mLayoutInflater.inflate(R.layout.media_library_cell, viewGroup, false);
                holder = new ItemViewHolder(layoutView);

                break;

            case TYPE_SECTION:
                layoutView = mLayoutInflater.inflate(R.layout.category_row_section, viewGroup, false);
                holder = new HeaderViewHolder(layoutView);

                break;

            default:
                // Fallback for any other view type: an anonymous holder around a blank view, so
                // the method never returns null.
                holder = new RecyclerView.ViewHolder(new View(mContext)) {};

                break;
        }

        return holder;
    }

    public void updateData(@NonNull ArrayList<AttachmentHolder> attachmentHolders) {
        Debug.v("size: %d", attachmentHolders.size());
        // The caller's list is kept as given and not copied; counts, binding and click handling
        // all read it directly.
        mAttachmentHolders = attachmentHolders;
        notifyDataSetChanged();
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView  mediaTitle;
        ImageView mediaThumbnail;
        ProgressBar progressBar;
        ImageView mediaPlay;
        TextView mediaLength;
        ImageView arrow;

        View bookmarkHolder;
        ImageView bookmarkImage;

        ItemViewHolder(View view) {
            super(view);
            mediaTitle = view.findViewById(R.id.media_title);
            mediaThumbnail = view.findViewById(R.id.media_thumbnail);
            progressBar = view.findViewById(R.id.progress_bar);
            mediaPlay = view.findViewById(R.id.media_play);
            // Play, duration and arrow start hidden. renderAttachmentMetaData and the lock branch
            // in onBindViewHolder can show play and length again, but nothing in this adapter
            // shows the arrow.
            mediaPlay.setVisibility(View.GONE);
            mediaLength = view.findViewById(R.id.media_length);
            mediaLength.setVisibility(View.GONE);
            arrow = view.findViewById(R.id.arrow);
            arrow.setVisibility(View.GONE);

            // itemView is the same view passed to super, so these lookups search the same layout
            // as the ones above.
            bookmarkHolder = itemView.findViewById(R.id.image_bookmark_holder);
            bookmarkImage = itemView.findViewById(R.id.image_bookmark);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        HeaderViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.section);
        }
    }
}
