/*
 * Shares helpers among library RecyclerView adapters: an A - Z or Z - A sort choice, preview image
 * loading for attachments and topics, reading-time estimates, and launching an asset with
 * analytics. Sorting never reorders the data. The chosen SortType is kept in mSelectedSortType,
 * and getTaggableAtPosition reads the list from the end when it is Z - A. onSortButtonClicked
 * shows a choice dialog whose dismiss result flows through applySortSelection, which updates the
 * type, rebinds rows from position 1 onward and logs the choice. startAsset resolves the tapped
 * item through the same index mapping, so the displayed order and the opened item agree.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.LibraryFilterDialogFragment;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.Taggable;
import com.qualadex.android.model.TopicAsset;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public abstract class BaseLibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes for subclasses. ITEM_TYPE_ASSET's value of 1 is also the first position
     * rebound after a sort change.
     */
    static final int ITEM_TYPE_ASSET = 1;
    static final int ITEM_TYPE_HEADER = 0;
    /**
     * The dialog shows these labels and reports the selected index as a string, which maps back
     * into this list. Order matters: 0 is A - Z and 1 is Z - A.
     */
    private static final ArrayList<String> sSortOptions = new ArrayList<String>() {{
        add(SortType.A_Z);
        add(SortType.Z_A);
    }};
    final Context mContext;
    final FragmentManager mFragmentManager;
    final LayoutInflater mLayoutInflater;
    /**
     * Top and bottom padding that resetPreviewImageView restores after a successful image load has
     * removed it.
     */
    int mPlaceHolderImagePadding;
    // Keep track of the UI selection for this particular adapter
    // instance.
    String mSelectedSortType = SortType.A_Z;

    BaseLibraryAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // The context must be a BaseActivity; any other context fails this cast at construction.
        mFragmentManager = (((BaseActivity)context).getSupportFragmentManager());
    }

    /**
     * A null selection leaves the sort, the rows and analytics untouched.
     */
    private void applySortSelection(String selectedSort) {
        // Convert the selected sort option into a useable
        // string that will be used to sort the data.

        // Remember that selected sort is a string like this: "1"
        // Need to make an int like this: 1
        if (selectedSort != null) {
            try {
                // "1" parses to 1 and selects Z - A. Text that is not a number, or an index
                // outside the list, throws and falls back to A - Z.
                int sortIndex = Integer.parseInt(selectedSort);
                mSelectedSortType = sSortOptions.get(sortIndex);
            } catch (Exception ignored) {
                // Sort by name as a reasonable default.
                mSelectedSortType = SortType.A_Z;
            }

            // Since the rows will not be completely refreshed when
            // sorting, items appearances will not change either. Re bind
            // the cells to their same data, but with different sorting and
            // direction.
            notifyItemRangeChanged(ITEM_TYPE_ASSET, getItemCount() - 1);

            // Track sorting.
            HashMap<String, String> customDimensions = new HashMap<>();

            // The analytics value mirrors the direction: ascending for A - Z, descending for Z -
            // A.
            switch (mSelectedSortType) {
            case SortType.A_Z:
                customDimensions.put(mContext.getString(R.string.property_type_of_sort), mContext.getString(R.string.value_asc));

                break;

            case SortType.Z_A:
                customDimensions.put(mContext.getString(R.string.property_type_of_sort), mContext.getString(R.string.value_desc));

                break;
            }

            // Logged on every non-null selection, even when it matches the current sort.
            Analytics.getInstance().trackEvent(R.string.event_used_library_sort_function, customDimensions);
        }
    }

    void displayAttachmentPreviewImage(@NonNull ImageView imageView, @NonNull AttachmentAsset attachmentAsset) {
        // The placeholder is chosen by content type; an unrecognised type leaves it at 0.
        int placeHolderId = 0;

        if (MediaHelper.isMediaTypeAudio(attachmentAsset.getContentContentType())) {
            placeHolderId = R.drawable.ic_deck_listen_filled;
        } else if (MediaHelper.isMediaTypeVideo(attachmentAsset.getContentContentType())) {
            placeHolderId = R.drawable.ic_deck_watch_filled;
        } else if (MediaHelper.isMediaTypeImage(attachmentAsset.getContentContentType())) {
            placeHolderId = R.drawable.ic_deck_image_filled;
        } else if (MediaHelper.isMediaTypeHumankit(attachmentAsset.getContentContentType())) {
            placeHolderId = R.drawable.ic_deck_anatomy_filled;
        }

        String featuredImageUrl = MediaHelper.getMediaUrl(mContext, attachmentAsset);
        // With no URL, any pending load for this recycled view is cancelled so it cannot overwrite
        // the placeholder later.
        if (TextUtils.isEmpty(featuredImageUrl)) {
            Picasso.get().cancelRequest(imageView);
            imageView.setImageResource(placeHolderId);
        } else {
            // Center crop the image once loaded.
            final int finalPlaceholderId = placeHolderId;
            // On success the padding is dropped and the image is center-cropped. These view
            // changes persist, so a recycled view keeps them until resetPreviewImageView restores
            // the placeholder layout. On error the placeholder is shown with whatever padding the
            // view had.
            Picasso.get().load(featuredImageUrl).into(imageView, new Callback() {
                @Override
                public void onError(Exception e) {
                    imageView.setImageResource(finalPlaceholderId);
                }

                @Override
                public void onSuccess() {
                    imageView.setPadding(0, 0, 0, 0);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            });
        }
    }

    void displayTopicPreviewImage(@NonNull ImageView imageView, @NonNull TopicAsset topicAsset) {
        // Topics follow the same pattern as attachments, with a single article placeholder for
        // both a missing URL and a load error.
        String featuredImageUrl = Utils.getImagePathWithUrlAsDefault(mContext, topicAsset.getFeaturedImageUrl());
        if (TextUtils.isEmpty(featuredImageUrl)) {
            Picasso.get().cancelRequest(imageView);
            imageView.setImageResource(R.drawable.ic_deck_article_filled);
        } else {
            // Center crop the image once loaded.
            Picasso.get().load(featuredImageUrl).into(imageView, new Callback() {
                @Override
                public void onError(Exception e) {
                    imageView.setImageResource(R.drawable.ic_deck_article_filled);
                }

                @Override
                public void onSuccess() {
                    imageView.setPadding(0, 0, 0, 0);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            });
        }
    }

    Taggable getTaggableAtPosition(@NonNull ArrayList<Taggable> taggableArrayList, int index) {
        int desiredIndex = index;

        // Z - A reads from the end: with 5 items, index 0 maps to 4 and index 4 maps to 0. A - Z
        // uses the index as given.
        if (SortType.Z_A.equals(mSelectedSortType)) {
            desiredIndex = taggableArrayList.size() - desiredIndex - 1;
        }

        return taggableArrayList.get(desiredIndex);
    }

    /**
     * Show the sort options dialog and apply the selection when it is dismissed.
     */
    void onSortButtonClicked() {
        String title = mContext.getString(R.string.sort_by);
        // The current sort's index is passed so the dialog opens with it selected.
        LibraryFilterDialogFragment filterDialogFragment = LibraryFilterDialogFragment.newInstance("radio_button", title, sSortOptions, sSortOptions.indexOf(mSelectedSortType));
        // The result arrives on dismissal, so the sort only changes once the dialog closes.
        filterDialogFragment.setOnDismissListener(selectedSort -> applySortSelection(selectedSort));
        filterDialogFragment.show(mFragmentManager, LibraryFilterDialogFragment.class.getSimpleName());
    }

    void resetPreviewImageView(@NonNull ImageView imageView) {
        imageView.setPadding(0, mPlaceHolderImagePadding, 0, mPlaceHolderImagePadding);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Nullable
    String getTopicTimeToRead(@NonNull TopicAsset topicAsset) {
        String timeToRead = null;

        // Null content yields null rather than a zero-minute estimate.
        if (topicAsset.getContent() != null) {
            // We are getting an approx, so just use whitespace to determine word count.
            StringTokenizer stringTokenizer = new StringTokenizer(Html.fromHtml(topicAsset.getContent(), Html.FROM_HTML_MODE_LEGACY).toString());

            // Divide by avg. reading speed and round to the nearest minute.
            float minutes = (float)stringTokenizer.countTokens() / 200.0f;

            // At 200 words per minute, 450 words give 2.25 and round to 2, 500 words give 2.5 and
            // round to 3, and anything under 100 words rounds to 0.
            timeToRead = mContext.getString(R.string.approx_x_min_read, Math.round(minutes));
        }

        return timeToRead;
    }

    /**
     * Start the asset's viewer and track the event.
     *
     * @param taggableArrayList Array of assets in current section.
     * @param assetIndex        Asset item index (flipped when sorted Z - A).
     * @param parentTagAsset    Parent tag asset.
     * @param childTagAsset     Child tag asset.
     * @param assetLocation     Asset location within the tagging system.
     */
    void startAsset(@NonNull ArrayList<Taggable> taggableArrayList, int assetIndex, @NonNull TagAsset parentTagAsset, @NonNull TagAsset childTagAsset, @NonNull String assetLocation) {
        // Add parent tag and child tag as analytics custom dimensions.
        HashMap<String, String> customDimensions = new HashMap<>();
        // Tag names and location are recorded for every asset, including types the switch below
        // does not handle.
        customDimensions.put(mContext.getString(R.string.property_parent_tag), parentTagAsset.getName());
        customDimensions.put(mContext.getString(R.string.property_child_tag), childTagAsset.getName());
        customDimensions.put(mContext.getString(R.string.property_asset_location), assetLocation);

        // assetIndex is the displayed position, so it goes through the same Z - A mapping used for
        // display.
        Taggable taggable = getTaggableAtPosition(taggableArrayList, assetIndex);

        // Only "Attachment" and "Topic" open a viewer; any other type is only logged with the tag
        // dimensions.
        switch (taggable.getType()) {
        case "Attachment":
            AttachmentAsset attachmentAsset = (AttachmentAsset)taggable;

            // Add asset as analytics custom dimension.
            customDimensions.put(mContext.getString(R.string.property_asset_id), String.valueOf(attachmentAsset.getId()));
            customDimensions.put(mContext.getString(R.string.property_asset_title), attachmentAsset.getName());

            // Add asset as analytics custom dimension.
            if (MediaHelper.isMediaTypeAudio(attachmentAsset.getContentContentType())) {
                customDimensions.put(mContext.getString(R.string.property_asset_type), mContext.getString(R.string.value_audio));
            } else if (MediaHelper.isMediaTypeVideo(attachmentAsset.getContentContentType())) {
                customDimensions.put(mContext.getString(R.string.property_asset_type), mContext.getString(R.string.value_video));
            } else if (MediaHelper.isMediaTypeImage(attachmentAsset.getContentContentType())) {
                customDimensions.put(mContext.getString(R.string.property_asset_type), mContext.getString(R.string.value_image));
            } else if (MediaHelper.isMediaTypeHumankit(attachmentAsset.getContentContentType())) {
                customDimensions.put(mContext.getString(R.string.property_asset_type), mContext.getString(R.string.value_3D_anatomy));
            }

            // Passes no playlist, unlike the attachments list, which passes the owned audio and
            // video attachments.
            MediaHelper.startMediaAttachments(mContext, attachmentAsset, null);

            break;

        case "Topic":
            TopicAsset topicAsset = (TopicAsset)taggable;

            // Add asset as analytics custom dimension.
            customDimensions.put(mContext.getString(R.string.property_asset_id), String.valueOf(topicAsset.getId()));
            customDimensions.put(mContext.getString(R.string.property_asset_title), topicAsset.getTitle());
            customDimensions.put(mContext.getString(R.string.property_asset_type), topicAsset.getType());

            // Topics open through a fresh navigation item with destination "topic" and the topic
            // id. The Activity cast holds because the constructor already required a BaseActivity.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("topic");
            navigationItemAsset.setResourceId(topicAsset.getId());

            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);

            break;
        }

        // Tracked after the viewer starts, for both handled and unhandled types.
        Analytics.getInstance().trackEvent(R.string.event_viewed_library_asset, customDimensions);
    }

    /**
     * Source-only annotation whose string constants label the sort options and are compared
     * against mSelectedSortType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SortType {
        String A_Z = "A - Z";
        String Z_A = "Z - A";
    }
}
