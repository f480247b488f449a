/*
 * Shows the assets of one NavigationItemAsset as RecyclerView rows and opens the matching screen
 * when a row is tapped. getItemViewType picks one of four row holders from the navigation
 * destination, whether the source is "search", and, for bookmarks, the asset's class. Each holder
 * reads its asset from the shared asset list by adapter position when it binds. The holders share
 * helpers that bold the search term, dim unpurchased rows, store recent searches and send
 * analytics events. On a tap, the generic and topic rows open a purchased item or show the upgrade
 * screen for an unpurchased one, and they send analytics either way; attachment and category rows
 * handle taps in their own way.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.UiHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.TopicAsset;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class SearchResultsFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private NavigationItemAsset mNavigationItemAsset;
    /**
     * View type codes that getItemViewType returns and onCreateViewHolder switches on;
     * onCreateViewHolder turns any other code into the generic row.
     */
    private static final int GENERIC_ITEM = 0;
    private static final int TOPIC_ITEM = 2;
    private static final int CATEGORY_ITEM = 3;
    private static final int ATTACHMENT_ITEM = 4;

    public SearchResultsFragmentAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mNavigationItemAsset = navigationItemAsset;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TOPIC_ITEM:
                return new TopicItemHolder(mLayoutInflater.inflate(R.layout.search_topic_item, parent, false));
            case ATTACHMENT_ITEM:
                return new AttachmentItemHolder(mLayoutInflater.inflate(R.layout.item_card_attachment, parent, false));
            case CATEGORY_ITEM:
                return new CategoryItemHolder(mLayoutInflater.inflate(R.layout.search_category_item, parent, false));
            case GENERIC_ITEM:
            default:
                return new ItemHolder(mLayoutInflater.inflate(R.layout.simple_list_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Debug.v("ViewType: %d; position: %d", viewHolder.getItemViewType(), position);

        // The cast works because each of the four holders that onCreateViewHolder creates
        // implements ViewHolderBinder.
        final ViewHolderBinder holder = (ViewHolderBinder) viewHolder;

        holder.bind();
    }

    @Override
    public int getItemCount() {
        // The holders index this same list by adapter position at bind time and at click time, so
        // the list and this count must stay in step.
        return mNavigationItemAsset.getAssets().size();
    }

    @Override
    public int getItemViewType(int position) {
        // In search mode only the "topics" and "internal_all_categories" destinations get special
        // rows; any other destination leaves the switch and gets the generic row.
        if ("search".equals(mNavigationItemAsset.getExtraSource())) {
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "topics":
                    return TOPIC_ITEM;
                case "internal_all_categories":
                    return CATEGORY_ITEM;
            }
        } else {
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "topics":
                    return TOPIC_ITEM;
                case "topic_categories":
                    return CATEGORY_ITEM;
                case "bookmarks":
                    BaseAsset asset = mNavigationItemAsset.getAssets().get(position);

                    // A bookmarked asset that is neither a topic nor an attachment falls through
                    // to default and gets the generic row.
                    if (asset instanceof TopicAsset) {
                        return TOPIC_ITEM;
                    } else if (asset instanceof AttachmentAsset) {
                        return ATTACHMENT_ITEM;
                    }
                default:

                    break;
            }
        }

        return GENERIC_ITEM;
    }

    /**
     * Strips HTML from the text, trims it, and bolds the first case-insensitive match of the
     * search term held in the extra string. A null text gives an empty span.
     */
    private SpannableString createBoldSpan(@Nullable String text) {
        SpannableString boldText = new SpannableString((text != null) ? Html.fromHtml(text).toString().trim() : "");

        // The containment test runs on the raw text, which may still hold markup, so the match is
        // searched for again in the stripped text. StringUtils returns false here when either
        // argument is null.
        if (StringUtils.containsIgnoreCase(text, mNavigationItemAsset.getExtraString())) {
            int index = StringUtils.indexOfIgnoreCase(boldText, mNavigationItemAsset.getExtraString());
            // Guards the case where the term matched only inside markup, for example a tag name,
            // and is gone after stripping.
            if (index > -1) {
                // Example: for the text "<b>Heart</b> rate" and the term "heart", the stripped
                // text is "Heart rate", index is 0, and characters 0 to 5 are bolded.
                boldText.setSpan(new StyleSpan(Typeface.BOLD), index, index + mNavigationItemAsset.getExtraString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        return boldText;
    }

    private void saveSearch(@NonNull SavedSearch savedSearch) {
        // Recent searches are stored only when the list came from a search with a non-empty query,
        // so bookmark and browse taps are not recorded.
        if ("search".equals(mNavigationItemAsset.getExtraSource()) && !TextUtils.isEmpty(mNavigationItemAsset.getExtraString())) {
            UserHelper.addRecentSearch(mContext, savedSearch);
        }
    }

    private void sendAnalytics(@NonNull BaseAsset item) {
        Debug.v(item);

        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_owned), String.valueOf(item.isPurchased()));
        properties.put(mContext.getString(R.string.property_asset_id), String.valueOf(item.getId()));
        properties.put(mContext.getString(R.string.property_asset_type), item.getType());
        Analytics.getInstance().trackEvent(R.string.event_viewed_search_result, properties);

        // Bookmark taps produce a second event that carries the same properties as the search
        // result event.
        if ("bookmarks".equalsIgnoreCase(mNavigationItemAsset.getNavigationDestination())) {
            Analytics.getInstance().trackEvent(R.string.event_viewed_bookmarked_asset, properties);
        }
    }

    private void setContent(@Nullable String text, TextView contentView) {
        Spanned str = createBoldSpan(text);

        // createBoldSpan has already trimmed the text, so this subSequence normally keeps all of
        // it. SPANNABLE lets the bold span survive in the TextView.
        contentView.setText(str.subSequence(0, str.toString().trim().length()), TextView.BufferType.SPANNABLE);
    }

    private void setLockedItem(@NonNull BaseAsset baseAsset, @NonNull View rootView, @NonNull View lockIcon) {
        // Unpurchased rows are drawn at 60% opacity with the lock icon showing; purchased rows are
        // reset to full opacity so a recycled row does not stay dimmed.
        if (baseAsset.isPurchased()) {
            rootView.setAlpha(1f);
            lockIcon.setVisibility(View.GONE);
        } else {
            rootView.setAlpha(0.6f);
            lockIcon.setVisibility(View.VISIBLE);
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ImageView mediaThumbnail;
        TextView content;
        ImageView lockIcon;

        ItemHolder(@NonNull View itemView) {
            super(itemView);

            mediaThumbnail = itemView.findViewById(R.id.media_thumbnail);
            content = itemView.findViewById(R.id.content);
            lockIcon = itemView.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            // Each case below casts the asset to the class that its destination implies, so the
            // destination and the asset types must agree.
            final BaseAsset baseAsset = mNavigationItemAsset.getAssets().get(getAdapterPosition());
            final String destination = mNavigationItemAsset.getNavigationDestination();

            String title;

            switch (destination) {
                case "terminology":
                case "flashcards":
                    title = ((FlashcardAsset) baseAsset).getQuestion();
                    break;

                case "attachments":
                    AttachmentAsset attachmentAsset = (AttachmentAsset) baseAsset;
                    // The thumbnail view is shown only after Picasso loads the image successfully;
                    // on an error the view keeps whatever visibility it had before.
                    String thumbnail = Utils.getImagePreviewUrl(mContext, attachmentAsset, 1);

                    if (!TextUtils.isEmpty(thumbnail)) {
                        Picasso.get()
                                .load(thumbnail)
                                .into(mediaThumbnail, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        mediaThumbnail.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onError(Exception e) {

                                    }
                                });
                    } else {
                        // Cancelling the pending load stops a request from this row's earlier
                        // asset from filling the thumbnail after the row is recycled.
                        Picasso.get().cancelRequest(mediaThumbnail);
                        mediaThumbnail.setImageDrawable(null);
                        mediaThumbnail.setVisibility(View.GONE);
                    }

                    title = attachmentAsset.getName();
                    break;

                case "quizzes":
                    title = ((CategoryAsset) baseAsset).getName();
                    break;

                default:
                    // Unknown destinations show an empty row because setContent turns a null title
                    // into an empty string.
                    title = null;
                    break;
            }

            setContent(title, content);

            setLockedItem(baseAsset, itemView, lockIcon);

            itemView.setOnClickListener(v -> {
                Debug.v();

                // The asset is read again at click time from the current adapter position, not the
                // one captured at bind time.
                final BaseAsset asset = mNavigationItemAsset.getAssets().get(getAdapterPosition());

                if (asset.isPurchased()) {

                    SavedSearch savedSearch = new SavedSearch(asset.getId());
                    // The saved name is the text as shown, with HTML stripped and trimmed.
                    savedSearch.name = content.getText().toString();

                    switch (mNavigationItemAsset.getNavigationDestination()) {
                        case "flashcards":
                            startAssetInPager(asset);
                            savedSearch.categoryId = ((FlashcardAsset) asset).getCategoryId();
                            savedSearch.assetDestination = "flashcard";
                            break;

                        case "terminology":
                            startAssetInPager(asset);
                            savedSearch.categoryId = ((FlashcardAsset) asset).getCategoryId();
                            savedSearch.assetDestination = "term";
                            break;

                        case "quizzes":
                            QuizUtils.checkForQuizStart(mContext, mNavigationItemAsset, asset.getId());
                            savedSearch.categoryId = asset.getId();
                            savedSearch.assetDestination = "quiz";
                            break;

                        case "attachments":
                            MediaHelper.startMediaAttachments(mContext, (AttachmentAsset) asset, null);
                            savedSearch.assetDestination = "attachment";
                            break;
                    }

                    // Reached for any purchased asset, even when the destination matched no case
                    // and only the id and name are set; saveSearch still checks whether the list
                    // came from a search.
                    saveSearch(savedSearch);
                } else {
                    FragmentFactory.showUpgradeScreen(mContext, asset, mContext.getString(R.string.property_upgrade_screen_source_locked_search), String.valueOf(asset.getId()));
                }

                sendAnalytics(asset);
            });
        }

        /**
         * Opens the pager with a one-item list holding only the tapped asset. The cast requires
         * the adapter's context to be an Activity.
         */
        private void startAssetInPager(@NonNull BaseAsset baseAsset) {
            ArrayList<BaseAsset> assets = new ArrayList<>();
            assets.add(baseAsset);

            FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset, assets);
        }
    }

    private class AttachmentItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        View bookmarkHolder;
        ImageView bookmarkImage;
        ImageView imageView;
        ProgressBar progressBar;
        TextView title;
        ImageView icon;
        TextView metaData;
        ImageView lockIcon;

        AttachmentItemHolder(@NonNull View itemView) {
            super(itemView);

            bookmarkHolder = itemView.findViewById(R.id.image_bookmark_holder);
            bookmarkImage = itemView.findViewById(R.id.image_bookmark);
            imageView = itemView.findViewById(R.id.image);
            progressBar = itemView.findViewById(R.id.progress_bar);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
            metaData = itemView.findViewById(R.id.meta_data);
            lockIcon = itemView.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            final AttachmentAsset attachmentAsset = (AttachmentAsset) mNavigationItemAsset.getAssets().get(getAdapterPosition());

            // Resets the typeface that a recycled row may carry before the highlighted name is
            // set.
            title.setTypeface(null, Typeface.NORMAL);
            setContent(attachmentAsset.getName(), title);

            // Clears the old image first, so a recycled row shows nothing while the new image
            // loads or when this asset has no media URL.
            imageView.setImageDrawable(null);

            final String uri = MediaHelper.getMediaUrl(mContext, attachmentAsset);

            if (!TextUtils.isEmpty(uri)) {
                Picasso.get()
                        .load(uri)
                        .into(imageView);
            }

            UiHelper.renderAttachmentMetaData(mContext, attachmentAsset, mNavigationItemAsset, null, progressBar, metaData, bookmarkHolder, bookmarkImage, icon);

            // Only the lock icon marks an unpurchased attachment; unlike the other rows, the row
            // opacity is not changed here.
            lockIcon.setVisibility(attachmentAsset.isPurchased() ? View.GONE : View.VISIBLE);

            itemView.setOnClickListener(v -> {
                Debug.v();

                // Tapping an attachment with no URL does nothing. This holder sends no analytics
                // and saves no search. It uses the asset captured at bind time.
                if (attachmentAsset.getUrl() != null) {
                    if (attachmentAsset.isPurchased()) {
                        MediaHelper.startMediaAttachments(mContext, attachmentAsset, null);
                    } else {
                        FragmentFactory.showUpgradeScreen(mContext, null, mContext.getString(R.string.property_upgrade_screen_source_locked_attachment), String.valueOf(attachmentAsset.getId()));
                    }
                }
            });
        }
    }

    private class TopicItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ImageView bookmarkImage;
        View bookmarkHolder;
        TextView header;
        TextView content;
        ImageView lockIcon;

        TopicItemHolder(@NonNull View view) {
            super(view);

            bookmarkImage = view.findViewById(R.id.image_bookmark);
            bookmarkHolder = view.findViewById(R.id.image_bookmark_holder);
            header = view.findViewById(R.id.header);
            content = view.findViewById(R.id.content);
            lockIcon = view.findViewById(R.id.lock_icon);
        }

        @Override
        public void bind() {
            final TopicAsset topicAsset = (TopicAsset) mNavigationItemAsset.getAssets().get(getAdapterPosition());

            // Only topics of the "Standard" type, compared case-insensitively, get a bookmark
            // control.
            if ("Standard".equalsIgnoreCase(topicAsset.getTopicType())) {
                UiHelper.renderTopicBookmark(mContext, bookmarkHolder, bookmarkImage, topicAsset, mNavigationItemAsset);
            } else {
                bookmarkHolder.setVisibility(View.GONE);
            }

            setContent(topicAsset.getTitle(), content);

            // A root-title header is shown only for a child topic, meaning a non-zero parent id,
            // that also has a root title.
            if (topicAsset.getParentId() != 0 && topicAsset.getRootTitle() != null) {
                setContent(topicAsset.getRootTitle(), header);
                header.setVisibility(View.VISIBLE);
            } else {
                header.setVisibility(View.GONE);
            }

            setLockedItem(topicAsset, itemView, lockIcon);

            itemView.setOnClickListener(view -> {
                Debug.v();

                int resourceId = 0;

                // A child topic opens at its root. Example: a topic with id 40 and root id 12
                // gives resourceId 12, and a root topic with root id 0 gives its own id.
                if (topicAsset.getRootId() != 0) {
                    resourceId = topicAsset.getRootId();
                } else {
                    resourceId = topicAsset.getId();
                }

                if (topicAsset.isPurchased()) {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("topic");
                    navigationItemAsset.setExtraString(topicAsset.getTitle());

                    // Outside bookmarks, a topic that supports the pager opens inside a pager
                    // built from its sibling results.
                    if (!"bookmarks".equals(mNavigationItemAsset.getNavigationDestination()) && topicAsset.supportsViewPager()) {
                        ArrayList<BaseAsset> baseAssetArrayList = new ArrayList<>();

                        // Collects the purchased topics that support the pager, in list order.
                        // Example: for the list [T1 locked, T2, T3] and a tap on T3, the list is
                        // [T2, T3].
                        for (BaseAsset asset : mNavigationItemAsset.getAssets()) {
                            if (asset instanceof TopicAsset) {
                                TopicAsset topic = (TopicAsset) asset;

                                if (topic.isPurchased() && topic.supportsViewPager()) {
                                    baseAssetArrayList.add(topic);
                                }
                            }
                        }

                        ProgressMeterData progressMeterData = new ProgressMeterData(mContext, baseAssetArrayList.size(), 0, 0, 0, 0, 0, false, 0, null);
                        // The tapped topic is purchased and supports the pager, so this same
                        // object is in the list and indexOf finds it; in the example above the
                        // index is 1 of 2.
                        progressMeterData.setIndex(baseAssetArrayList.indexOf(topicAsset));

                        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, baseAssetArrayList, progressMeterData);
                    } else {
                        navigationItemAsset.setResourceId(resourceId);
                        navigationItemAsset.setExtraInts(new int[]{topicAsset.getCategoryId()});
                        navigationItemAsset.setExtraString(topicAsset.getTitle());

                        if (topicAsset.getPath() != null) {
                            // A copy carries the resolved root id and the sub-topic path, so the
                            // original asset in the list is not changed.
                            final TopicAsset subTopicAsset = new TopicAsset(topicAsset);

                            subTopicAsset.setId(resourceId);
                            subTopicAsset.setSubTopicPath(topicAsset.getPath());

                            navigationItemAsset.setExtraParcelable(subTopicAsset);
                        }

                        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                    }

                    // The saved search uses the resolved resourceId, so a child topic is recorded
                    // under its root id, with its path kept in extraString.
                    SavedSearch savedSearch = new SavedSearch(resourceId, content.getText().toString(), "topic");
                    savedSearch.categoryId = topicAsset.getCategoryId();
                    savedSearch.extraString = topicAsset.getPath();
                    saveSearch(savedSearch);
                } else {
                    FragmentFactory.showUpgradeScreen(mContext, topicAsset, mContext.getString(R.string.property_upgrade_screen_source_locked_search), String.valueOf(topicAsset.getId()));
                }

                sendAnalytics(topicAsset);
            });
        }
    }

    private class CategoryItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        TextView category;
        TextView status;
        ImageView lockIcon;

        CategoryItemHolder(View view) {
            super(view);
            category = view.findViewById(R.id.category);
            status = view.findViewById(R.id.status);
            lockIcon = view.findViewById(R.id.lock_icon);
        }

        private void onClickCategory(String navigationDestination, @NonNull CategoryInfo categoryInfo, View categoryView) {
            Debug.v();

            // Category rows have no purchase check and no upgrade screen; analytics is sent after
            // any tap.
            switch (navigationDestination) {
                case "internal_all_categories":
                    SavedSearch savedSearch = new SavedSearch(categoryInfo.getId());
                    savedSearch.name = category.getText().toString();

                    // From the all-categories search list, only categories whose own destination
                    // is "topic_categories" open anything. The saved search is still stored for
                    // the others.
                    if ("topic_categories".equals(categoryInfo.getNavigationDestination())) {
                        onClickTopicCategory(categoryInfo, savedSearch);
                    }

                    saveSearch(savedSearch);
                    break;

                case "topic_categories":
                    onClickTopicCategory(categoryInfo, null);
                    break;
            }

            sendAnalytics(categoryInfo);
        }

        private void onClickTopicCategory(@NonNull CategoryInfo categoryInfo, @Nullable SavedSearch savedSearch) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setExtraInt(categoryInfo.getId());

            // A category that has subcategories opens another category list keyed by its category
            // type id; one with no subcategories opens its topics list.
            if (categoryInfo.subcategoryInfos.size() != 0) {
                navigationItemAsset.setNavigationDestination("topic_categories");
                navigationItemAsset.setResourceId(categoryInfo.getCategoryTypeId());

                if (savedSearch != null) {
                    // In this branch the saved search id becomes the category type id and the
                    // category's own id moves to categoryId.
                    savedSearch.id = categoryInfo.getCategoryTypeId();
                    savedSearch.categoryId = categoryInfo.getId();
                    savedSearch.assetDestination = "topic_categories";
                }
            } else {
                navigationItemAsset.setNavigationDestination("topics");

                if (savedSearch != null) {
                    savedSearch.categoryId = categoryInfo.getId();
                    savedSearch.assetDestination = "topics";
                }
            }

            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        }

        @Override
        public void bind() {
            final CategoryInfo categoryInfo = (CategoryInfo) mNavigationItemAsset.getAssets().get(getAdapterPosition());
            final CategoryTypeAsset categoryType = categoryInfo.getCategoryType();
            final String navigationDestination = mNavigationItemAsset.getNavigationDestination();

            setContent(categoryInfo.getName(), category);
            setLockedItem(categoryInfo, itemView, lockIcon);
            // A recycled row may still show the status of the category it showed before.
            status.setVisibility(View.GONE);

            // The && binds tighter than ||, so this reads as (topic_categories, or all-categories
            // with a topic-category item) and a non-null category type.
            if (("topic_categories".equals(navigationDestination) || "internal_all_categories".equals(navigationDestination) && "topic_categories".equals(categoryInfo.getNavigationDestination())) && categoryType != null) {
                Spanned html = Utils.getStatusText(mContext, categoryType.getDisplayNameSingular(), categoryType.getDisplayNamePlural(), categoryInfo.unansweredPurchased, categoryInfo.unansweredTotal);
                status.setText(html);
                status.setVisibility(View.VISIBLE);
            }

            // The destination is captured at bind time, so the click handler uses the value the
            // row was bound with.
            itemView.setOnClickListener(v -> onClickCategory(navigationDestination, categoryInfo, v));
        }
    }
}
