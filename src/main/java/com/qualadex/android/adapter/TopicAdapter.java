/*
 * Feeds a RecyclerView with the rows of one topic: a root row with the topic's title, content,
 * note and bookmark views and associations, then for each subtopic a header row, plus a content
 * row while it is expanded, and finally a rating row unless the navigation item is flagged
 * embedded. No row exists until updateData supplies a topic. getItemCount, getItemViewType and
 * getTopicAsset each walk the subtopic list the same way to map positions to rows, so all three
 * must change together. Expansion state lives on the TopicAsset objects: a header tap flips it and
 * reports an insert or removal at the next position. Content rows list a subtopic's own subtopics
 * as links, either at once or after a LinksLoader thread fetches them; the holder's tag decides
 * whether a finished load may still render.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Each holder created here is also added to mWeakReferenceViewHolders, inherited from
 * BaseRecyclerViewAdapter.
 */
public class TopicAdapter extends BaseRecyclerViewAdapter {
    /**
     * getItemViewType returns TYPE_TOPIC_RATING for any position past the subtopic rows, so that
     * type has no position test of its own.
     */
    private static final int TYPE_TOPIC_ROOT = 1;
    private static final int TYPE_TOPIC_HEADER = 2;
    private static final int TYPE_TOPIC_CONTENT = 3;
    private static final int TYPE_TOPIC_RATING = 4;
    private final Context mContext;
    private final UiUpdate mUiUpdate;
    private final NavigationItemAsset mNavigationItemAsset;
    private final LayoutInflater mLayoutInflater;
    /**
     * Stays null until updateData runs, and may be set back to null by it; while null the adapter
     * reports no rows.
     */
    private TopicAsset mTopicAsset;
    /**
     * Read once in the constructor; when true getItemCount leaves out the trailing rating row.
     */
    private final boolean mIsEmbedded;

    public TopicAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull UiUpdate uiUpdate) {
        Debug.v();

        mContext = context;
        mUiUpdate = uiUpdate;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(context);
        // Bundle.getBoolean gives false when the key is absent, so a bundle without the flag gets
        // the rating row.
        mIsEmbedded = navigationItemAsset.getExtraBundle().getBoolean("key_embedded");
    }

    @Override
    public int getItemCount() {
        // With no topic the count is zero, so RecyclerView never asks for view types or binds
        // rows; that is why the other position methods use mTopicAsset without a null check.
        if (mTopicAsset != null) {
            // Starts at one for the root row, plus one for the rating row when not embedded.
            // Example: three subtopics with only the second expanded, not embedded, gives 2 + 3 +
            // 1 = 6 rows: root, header, header, content, header, rating.
            int itemCount = mIsEmbedded ? 1 : 2;
            for (TopicAsset subtopic : mTopicAsset.getSubTopics()) {
                itemCount ++;
                if (subtopic.isExpanded()) {
                    itemCount ++;
                }
            }
            return itemCount;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // index holds the position of the last row visited and advances exactly as getItemCount
        // counts, one for each header and one more for each expanded subtopic.
        int index = 0;

        if (position == index) {
            return TYPE_TOPIC_ROOT;
        }

        for (TopicAsset subtopic : mTopicAsset.getSubTopics()) {
            if (++index == position) {
                return TYPE_TOPIC_HEADER;
            }

            if (subtopic.isExpanded()) {
                if (++index == position) {
                    return TYPE_TOPIC_CONTENT;
                }
            }
        }

        // Reached only after every subtopic row is passed, which for a valid position happens only
        // when the rating row exists, that is when not embedded.
        return TYPE_TOPIC_RATING;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder made by onCreateViewHolder implements ViewHolderBinder, and each bind looks
        // up its own data from getAdapterPosition rather than from the position given here.
        Debug.v("position: %d", position);
        ((ViewHolderBinder) viewHolder).bind();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Debug.v("viewType: %d", viewType);
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_TOPIC_ROOT:
                viewHolder = new TopicRootLayout(
                        mLayoutInflater.inflate(R.layout.view_topic_root, parent, false));
                break;
            case TYPE_TOPIC_HEADER:
                viewHolder = new TopicHeaderLayout(
                        mLayoutInflater.inflate(R.layout.view_topic_header, parent, false));
                break;
            case TYPE_TOPIC_CONTENT:
                viewHolder = new TopicContentLayout(
                        mLayoutInflater.inflate(R.layout.view_topic_content, parent, false));
                break;
            case TYPE_TOPIC_RATING:
                viewHolder = new TopicRatingLayout(
                        mLayoutInflater.inflate(R.layout.view_topic_rating, parent, false));
                break;
            default:
                // Do nothing.
                break;
        }
        // A WeakReference does not keep the holder reachable, so holders RecyclerView drops can
        // still be garbage-collected.
        mWeakReferenceViewHolders.add(
                new WeakReference<>(viewHolder));
        return viewHolder;
    }

    @ColorInt
    private int getHighlightColor()
    {
        // Parsed again on each call; used both for link cards on the subtopic path and for header
        // rows with a non-empty subtopic path.
        return Color.parseColor("#FEF7D2");
    }

    @Nullable
    private TopicAsset getTopicAsset(int position) {
        // Position 0 is the root row, which shows the topic itself.
        if (position == 0) {
            return mTopicAsset;
        }

        // Each subtopic occupies a header row, plus a content row when expanded.
        int index = 0;
        // Example: root at 0, subtopic A at 1, expanded B at 2 with its content at 3; position 3
        // returns B, the same object as its header at 2.
        for (TopicAsset subtopic : mTopicAsset.getSubTopics()) {
            if (++index == position) {
                return subtopic;
            }

            if (subtopic.isExpanded()) {
                if (++index == position) {
                    return subtopic;
                }
            }
        }

        // Positions past the subtopic rows, such as the rating row, give null; the rating holder
        // reads mTopicAsset directly instead.
        return null;
    }

    private Drawable getTopicHeaderExpandCollapseDrawable(
            @NonNull Context context, @NonNull TopicAsset topicAsset) {
        // "Case Study" topics use their own drawable set. An expanded subtopic shows the collapse
        // graphic and a collapsed one shows the expand graphic.
        boolean isCaseStudy = "Case Study".equals(topicAsset.getTopicType());

        int drawableCollapseId = isCaseStudy
                ? R.drawable.topics_case_study_graphic_collapse
                : R.drawable.topics_graphic_collapse;
        int drawableExpandId = isCaseStudy
                ? R.drawable.topics_case_study_graphic_expand
                : R.drawable.topics_graphic_expand;

        return ContextCompat.getDrawable(context, topicAsset.isExpanded()
                ? drawableCollapseId
                : drawableExpandId);
    }

    private Drawable getTopicLinkDrawable(@NonNull Context context, @NonNull TopicAsset topicAsset) {
        boolean isCaseStudy = "Case Study".equals(topicAsset.getTopicType());
        return ContextCompat.getDrawable(context, isCaseStudy
                ? R.drawable.topics_case_study_graphic_open
                : R.drawable.topics_graphic_open);
    }

    private int getTopicLinkTypeface(@NonNull TopicAsset topicAsset) {
        boolean isCaseStudy = "Case Study".equals(topicAsset.getTopicType());
        // Case study links are drawn in normal weight, all other links in bold.
        return isCaseStudy ? Typeface.NORMAL : Typeface.BOLD;
    }

    private void expandOrCollapseView(int position, @Nullable TopicAsset topicAsset) {
        if (topicAsset != null) {
            // The old state is kept before flipping because it decides below whether the content
            // row was removed or inserted.
            boolean expanded = topicAsset.isExpanded();
            Debug.v("position: %d, expanded: %b", position, expanded);
            // The flag is flipped before the notify calls so that getItemCount already reflects
            // the new row count when RecyclerView queries it.
            topicAsset.setExpanded(!expanded);
            // The header itself rebinds to update its typeface, divider and expand or collapse
            // graphic.
            notifyItemChanged(position);

            if (expanded) {
                // The content row always sits right after its header. Example: collapsing a header
                // at position 2 removes row 3, and every later row moves up by one.
                notifyItemRangeRemoved(position + 1, 1);
            } else {
                notifyItemRangeInserted(position + 1, 1);
                // The host is told only about expansion, after the inserted row is announced;
                // collapsing gives no callback.
                mUiUpdate.onSubtopicExpand(topicAsset);
            }
        }
    }

    public void updateData(@Nullable TopicAsset topicAsset) {
        Debug.v();
        mTopicAsset = topicAsset;
        Debug.v(topicAsset == null ? "null" : topicAsset.getSubTopics().size());
        // A whole new topic can change row count and types arbitrarily, so the full data set is
        // reported changed rather than single items.
        notifyDataSetChanged();
    }

    public static void openTopic(
            @NonNull Context context,
            @NonNull TopicAsset topicAsset,
            int categoryId,
            int numberOfLevels) {
        Debug.v("topic: %s", topicAsset);
        // Builds a "topic" destination for the given asset. Non-case-study topics pass
        // numberOfLevels + 1 as the extra int, so the opened topic's content rows receive one more
        // level than this one; case studies get no extra int.
        boolean isCaseStudy = "Case Study".equals(topicAsset.getTopicType());
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("topic");
        navigationItemAsset.setResourceId(topicAsset.getId());
        if (!isCaseStudy) {
            navigationItemAsset.setExtraInt(numberOfLevels + 1);
        }
        // The category id travels as the only element of the int array.
        navigationItemAsset.setExtraInts(new int[]{ categoryId });

        // The asset itself is attached only when it carries a subtopic path or is a case study.
        if ((topicAsset.getSubTopicPath() != null) || isCaseStudy) {
            navigationItemAsset.setExtraParcelable(topicAsset);
        }

        // context is cast to Activity, so a non-Activity context throws ClassCastException here.
        FragmentFactory.setFragment((Activity) context, navigationItemAsset);
    }

    private void renderLinks(
            @Nullable Context context,
            @Nullable TopicContentLayout topicContentLayout,
            @Nullable TopicAsset topicAsset,
            int numberOfLevels) {
        Debug.v();
        // Any missing argument, or a topic with a null or empty subtopic list, returns early; the
        // content bind has already cleared and hidden the container, so it stays hidden.
        if (context == null || topicContentLayout == null || topicAsset == null
                || CollectionUtils.isEmpty(topicAsset.getSubTopics())) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Clearing first keeps a rebind or a late async render from adding a second copy of the
        // links.
        topicContentLayout.linksContainer.removeAllViews();
        topicContentLayout.linksContainer.setVisibility(View.VISIBLE);
        // Ids on the topic's subtopic path decide which link cards get the highlight color.
        ArrayList<Integer> subTopicPath =
                TopicAsset.getPathAsList(topicAsset.getSubTopicPath());

        for (TopicAsset subTopicAsset : topicAsset.getSubTopics()) {
            View topicLinkView =
                    layoutInflater.inflate(
                            R.layout.view_topic_link,
                            topicContentLayout.linksContainer,
                            false);
            ContentSmartView contentSmartView = topicLinkView.findViewById(R.id.link_title);
            String linkTitle = subTopicAsset.getTitle();

            // An empty or null title hides the title view while the card itself is still added.
            if (TextUtils.isEmpty(linkTitle)) {
                contentSmartView.setVisibility(View.GONE);
            } else {
                contentSmartView.setVisibility(View.VISIBLE);
                contentSmartView.setTextTypeFace(getTopicLinkTypeface(subTopicAsset));
                contentSmartView.setContent(subTopicAsset, linkTitle, "title");
                contentSmartView.setContentDescription(String.valueOf(Html.fromHtml(linkTitle)));
                contentSmartView.setClickable(false);
            }

            CardView topicLinkCard = topicLinkView.findViewById(R.id.topic_link_card);
            // Example: if the path list holds a subtopic's id, its card gets the highlight color;
            // otherwise it is white.
            int topicLinkColor = subTopicPath.contains(subTopicAsset.getId())
                    ? getHighlightColor()
                    : ContextCompat.getColor(context, R.color.white);
            topicLinkCard.setBackgroundColor(topicLinkColor);

            // A subtopic with no content and no children gets a flat card, no graphic and no click
            // listener, so it cannot be opened. The && stops after empty content, so getSubTopics
            // is only read for subtopics whose content is empty.
            if (TextUtils.isEmpty(subTopicAsset.getContent()) && subTopicAsset.getSubTopics().isEmpty()) {
                topicLinkCard.setElevation(0);
                View graphic = topicLinkView.findViewById(R.id.graphic);
                graphic.setVisibility(View.GONE);
            } else {
                // The listener passes this row's numberOfLevels, and openTopic adds one for
                // non-case-study topics.
                View.OnClickListener listener = view -> openTopic(
                        context,
                        subTopicAsset,
                        topicAsset.getCategoryId(),
                        numberOfLevels);

                View renderedView = contentSmartView.getRenderedView();
                // When the title is rendered as a ContentWebView, the same listener goes on that
                // view as well as on the whole link view.
                if (renderedView instanceof ContentWebView) {
                    renderedView.setOnClickListener(listener);
                }

                ImageView graphic = topicLinkView.findViewById(R.id.graphic);
                graphic.setImageDrawable(getTopicLinkDrawable(context, subTopicAsset));
                topicLinkView.setOnClickListener(listener);
            }

            topicContentLayout.linksContainer.addView(topicLinkView);
        }
    }

    /**
     * onSubtopicExpand fires after a header expands; onViewReady hands the host the root row's
     * bookmark and note views under the names "create_bookmark" and "create_note" on every root
     * bind.
     */
    public interface UiUpdate {
        void onSubtopicExpand(@NonNull TopicAsset topicAsset);
        void onViewReady(@NonNull String viewName, @Nullable View view);
    }

    /**
     * Holder for position 0, showing the topic itself.
     */
    private class TopicRootLayout extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ContentSmartView titleSmartView;
        ContentSmartView contentSmartView;
        View imageNote;
        View imageBookmark;
        AssetAssociationFlexboxLayout associationsHolderView;

        TopicRootLayout(View itemView) {
            super(itemView);
            titleSmartView = itemView.findViewById(R.id.title);
            contentSmartView = itemView.findViewById(R.id.content);
            imageNote = itemView.findViewById(R.id.image_note);
            imageBookmark = itemView.findViewById(R.id.image_bookmark);
            associationsHolderView = itemView.findViewById(R.id.associations_holder);
        }

        @Override
        public void bind() {
            Debug.v();
            TopicAsset topicAsset = getTopicAsset(getAdapterPosition());
            if (topicAsset != null) {
                String title = topicAsset.getTitle();
                String topicType = topicAsset.getTopicType();
                // The title shows only when it is non-empty and either the destination is a
                // learning module, or the type is not "Standard" and is not a "Reference" with a
                // non-zero parent. Example: a Reference with parent 0 shows its title; one with
                // parent 5 shows it only in a learning module.
                boolean shouldDisplayTitle = !TextUtils.isEmpty(title) &&
                        ((!"Standard".equals(topicType)
                                && (!"Reference".equals(topicType) || topicAsset.getParentId() == 0))
                        || NavigationDestination.isLearningModule(mNavigationItemAsset.getNavigationDestination()));

                if (shouldDisplayTitle) {
                    titleSmartView.setVisibility(View.VISIBLE);
                    titleSmartView.setTextTypeFace(Typeface.BOLD);
                    titleSmartView.setContent(topicAsset, title, "title");
                    titleSmartView.setContentDescription(String.valueOf(Html.fromHtml(title)));

                    if ("Reference".equals(topicType)) {
                        // Only Reference titles get the tinted background.
                        int blue = ContextCompat.getColor(mContext, R.color.primary_10_transparent);
                        titleSmartView.setBackgroundColor(blue);
                    }

                    if (NavigationDestination.isLearningModule(mNavigationItemAsset.getNavigationDestination())) {
                        // In learning modules the top padding is set to zero while the other sides
                        // keep their values.
                        titleSmartView.setPadding(
                            titleSmartView.getPaddingLeft(),
                            0,
                            titleSmartView.getPaddingRight(),
                            titleSmartView.getPaddingBottom());
                    }
                } else {
                    titleSmartView.setVisibility(View.GONE);
                }

                String content = topicAsset.getContent();
                if (TextUtils.isEmpty(content)) {
                    contentSmartView.setVisibility(View.GONE);
                } else {
                    contentSmartView.setVisibility(View.VISIBLE);
                    contentSmartView.setContent(
                            topicAsset,
                            content,
                            "content");
                    contentSmartView.setContentDescription(String.valueOf(Html.fromHtml(content)));
                }

                // Both views are hidden on every bind and then passed to the host through
                // onViewReady, which is the only way this adapter lets them be shown again.
                imageBookmark.setVisibility(View.GONE);
                imageNote.setVisibility(View.GONE);
                mUiUpdate.onViewReady("create_bookmark", imageBookmark);
                mUiUpdate.onViewReady("create_note", imageNote);

                // Associations are set with the "content" field name, the topic id and a null last
                // argument.
                associationsHolderView.setAssociations(
                        topicAsset.getAssetAssociables(),
                        "content",
                        topicAsset.getId(), null);
            }
        }
    }

    /**
     * Holder for a subtopic's header row; tapping it expands or collapses the content row below.
     */
    private class TopicHeaderLayout extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ContentSmartView titleSmartView;
        ImageView graphic;
        View divider;

        TopicHeaderLayout(View itemView) {
            super(itemView);
            titleSmartView = itemView.findViewById(R.id.title);
            // The title view is made non-clickable; taps are handled by the listener set in bind.
            titleSmartView.setClickable(false);
            graphic = itemView.findViewById(R.id.graphic);
            divider = itemView.findViewById(R.id.divider);
        }

        private void toggleExpansion(int position, TopicAsset topicAsset, View view) {
            expandOrCollapseView(position, topicAsset);
        }

        @Override
        public void bind() {
            Debug.v();
            int adapterPosition = getAdapterPosition();
            TopicAsset topicAsset = getTopicAsset(adapterPosition);
            if (topicAsset != null) {
                String title = topicAsset.getTitle();
                if (TextUtils.isEmpty(title)) {
                    titleSmartView.setVisibility(View.GONE);
                } else {
                    titleSmartView.setVisibility(View.VISIBLE);
                    // An expanded header's title is bold and a collapsed one is normal weight.
                    int typeFace = topicAsset.isExpanded() ? Typeface.BOLD : Typeface.NORMAL;
                    titleSmartView.setTextTypeFace(typeFace);
                    titleSmartView.setContent(topicAsset, title, "title");
                    titleSmartView.setContentDescription(String.valueOf(Html.fromHtml(title)));
                }
                // The divider shows only while the subtopic is collapsed, i.e. while no content
                // row follows it.
                divider.setVisibility(topicAsset.isExpanded() ? View.GONE : View.VISIBLE);
                graphic.setImageDrawable(getTopicHeaderExpandCollapseDrawable(mContext, topicAsset));

                // The position is read when the header is tapped, since rows above may have been
                // expanded or collapsed since this bind.
                View.OnClickListener listener = view -> toggleExpansion(getAdapterPosition(), topicAsset, view);
                itemView.setOnClickListener(listener);

                View renderedView = titleSmartView.getRenderedView();
                if (renderedView instanceof ContentWebView) {
                    renderedView.setOnClickListener(listener);
                }

                // A header is highlighted when its subtopic path is non-empty; otherwise the color
                // is 0, fully transparent, which also clears any highlight left from an earlier
                // bind of this recycled holder.
                int pathSize = TopicAsset.getPathAsList(topicAsset.getSubTopicPath()).size();
                int backgroundColor = pathSize != 0 ? getHighlightColor() : 0;
                itemView.setBackgroundColor(backgroundColor);
            }
        }
    }

    /**
     * Holder for an expanded subtopic's content row: its content, links to its own subtopics and
     * its associations.
     */
    private class TopicContentLayout extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ContentSmartView contentSmartView;
        ViewGroup linksContainer;
        AssetAssociationFlexboxLayout associationsHolderView;

        TopicContentLayout(View itemView) {
            super(itemView);
            contentSmartView = itemView.findViewById(R.id.content);
            linksContainer = itemView.findViewById(R.id.links_container);
            associationsHolderView = itemView.findViewById(R.id.associations_holder);
        }

        @Override
        public void bind() {
            Debug.v();
            TopicAsset topicAsset = getTopicAsset(getAdapterPosition());
            if (topicAsset != null) {
                String content = topicAsset.getContent();
                if (TextUtils.isEmpty(content)) {
                    contentSmartView.setVisibility(View.GONE);
                } else {
                    contentSmartView.setVisibility(View.VISIBLE);
                    contentSmartView.setContent(
                            topicAsset,
                            content,
                            "content");
                    contentSmartView.setContentDescription(String.valueOf(Html.fromHtml(content)));
                }

                // Links are cleared and hidden before either path below; renderLinks shows them
                // again only when there are subtopics.
                linksContainer.removeAllViews();
                linksContainer.setVisibility(View.GONE);
                // The navigation item's extra int is the level count passed down to link clicks.
                int numberOfLevels = mNavigationItemAsset.getExtraInt();
                // With subtopics already loaded the links render at once, and the tag is cleared
                // so a loader still running for this holder will not render its result here.
                if (topicAsset.getSubTopics() != null) {
                    this.itemView.setTag(null);
                    renderLinks(mContext, this, topicAsset, numberOfLevels);
                } else {
                    // Otherwise the request is stored as the tag and a new thread loads the
                    // subtopics; each such bind starts its own thread.
                    LinkRequest linkRequest = new LinkRequest(
                            mContext, topicAsset, this, numberOfLevels);
                    this.itemView.setTag(linkRequest);
                    new LinksLoader(linkRequest).start();
                }

                associationsHolderView.setAssociations(
                        topicAsset.getAssetAssociables(),
                        "content",
                        topicAsset.getId(), null);
            }
        }
    }

    /**
     * Holder for the last row, which rates the root topic up or down.
     */
    private class TopicRatingLayout extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ImageView upvote;
        ImageView downvote;

        TopicRatingLayout(View itemView) {
            super(itemView);
            upvote = itemView.findViewById(R.id.upvote);
            downvote = itemView.findViewById(R.id.downvote);
        }

        private void onUpvoteClick(View view) {
            // Tapping a vote toggles it and always clears the other. Example: with upvote
            // selected, tapping upvote clears both and saves null; tapping downvote instead
            // selects it, clears upvote and saves 0.
            boolean isSelected = upvote.isSelected();
            upvote.setSelected(!isSelected);
            downvote.setSelected(false);
            // An upvote is stored as 1, and a vote being cleared is stored as null.
            saveRating(upvote.isSelected() ? 1 : null, R.string.value_upvote);
        }

        private void onDownvoteClick(View view) {
            boolean isSelected = downvote.isSelected();
            downvote.setSelected(!isSelected);
            upvote.setSelected(false);
            saveRating(downvote.isSelected() ? 0 : null, R.string.value_downvote);
        }

        private void saveRating(@Nullable Integer rating, int ratingString) {
            // The rating is always for mTopicAsset, the root topic, never a subtopic.
            Debug.v("Save rating %s to topic id %d", rating, mTopicAsset.getId());
            RatingState ratingState = AssetHelper.saveRatingState(
                    mContext,
                    mTopicAsset.getId(),
                    "Topic",
                    "updown",
                    rating);
            // The returned state is kept on the asset so the next bind shows the saved vote.
            mTopicAsset.setRatingState(ratingState);
            HashMap<String, String> attributeMap = new HashMap<>();
            attributeMap.put(
                    mContext.getString(R.string.property_asset_id),
                    String.valueOf(mTopicAsset.getId()));
            attributeMap.put(
                    mContext.getString(R.string.property_asset_title),
                    mTopicAsset.getTitle());
            attributeMap.put(
                    mContext.getString(R.string.property_asset_type),
                    "Topic");
            attributeMap.put(
                    mContext.getString(R.string.property_category_id),
                    mTopicAsset.getCategoryId() != 0 ? String.valueOf(mTopicAsset.getCategoryId()) : null);
            attributeMap.put(
                    mContext.getString(R.string.property_category_name),
                    mTopicAsset.getCategoryName());
            attributeMap.put(
                    mContext.getString(R.string.property_rated),
                    mContext.getString(ratingString));
            // A non-null rating is tracked as a rating and a null one as a removed rating.
            Analytics.getInstance().trackEvent(
                    rating != null
                            ? R.string.event_rated_asset
                            : R.string.event_removed_asset_rating, attributeMap);
        }

        @Override
        public void bind() {
            // Reads the root topic's stored rating; 1 selects upvote and 0 selects downvote.
            RatingState ratingState = mTopicAsset.getRatingState();
            // Without a stored rating both votes are shown unselected.
            if (ratingState != null && ratingState.getRating() != null) {
                upvote.setSelected(ratingState.getRating() == 1);
                downvote.setSelected(ratingState.getRating() == 0);
            } else {
                upvote.setSelected(false);
                downvote.setSelected(false);
            }
            // Listeners are set again on every bind, replacing those from any earlier bind.
            upvote.setOnClickListener(view -> onUpvoteClick(view));
            downvote.setOnClickListener(view -> onDownvoteClick(view));
        }
    }

    /**
     * Thread that fetches a topic's subtopics off the calling thread and then renders them as
     * links on the thread that created it.
     */
    private class LinksLoader extends Thread {
        LinkRequest linkRequest;
        Handler handler;

        LinksLoader(@NonNull LinkRequest linkRequest) {
            this.linkRequest = linkRequest;
            // A no-argument Handler binds to the Looper of the thread that constructs it, here the
            // one running bind, so posted work runs there.
            handler = new Handler();
        }

        private void renderLoadedLinks() {
            renderLinks(
                    linkRequest.context,
                    linkRequest.topicContentLayout,
                    linkRequest.topicAsset,
                    linkRequest.numberOfLevels);
        }

        @Override
        public void run() {
            Debug.v();

            // After loading the subtopics, each one with empty content also gets its own subtopics
            // loaded, so renderLinks can tell which empty ones still have children and stay
            // openable.
            ArrayList<TopicAsset> subTopics =
                    AssetHelper.loadTopicAssetSubtopics(
                            linkRequest.context,
                            linkRequest.topicAsset.getId());

            for (TopicAsset subTopicAsset : subTopics) {
                if (TextUtils.isEmpty(subTopicAsset.getContent())) {
                    subTopicAsset.setSubTopics(
                            AssetHelper.loadTopicAssetSubtopics(linkRequest.context,
                                    subTopicAsset.getId()));
                }
            }
            // The list is set only once complete, as bind renders at once from a set list.
            linkRequest.topicAsset.setSubTopics(subTopics);

            // Render only if the view holder has not been rebound to another request meanwhile.
            if (linkRequest == linkRequest.topicContentLayout.itemView.getTag()) {
                // Rendering touches views, so it is posted back to the handler's thread rather
                // than run on this one.
                handler.post(() -> renderLoadedLinks());
            }
        }
    }

    /**
     * Carries everything renderLinks needs from a content bind to the loader thread, and serves as
     * the holder's tag.
     */
    private class LinkRequest {
        Context context;
        TopicAsset topicAsset;
        TopicContentLayout topicContentLayout;
        int numberOfLevels;

        LinkRequest(
                @NonNull Context context,
                @NonNull TopicAsset topicAsset,
                @NonNull TopicContentLayout topicContentLayout,
                int numberOfLevels) {
            this.context = context;
            this.topicAsset = topicAsset;
            this.topicContentLayout = topicContentLayout;
            this.numberOfLevels = numberOfLevels;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if ((obj == null) || (getClass() != obj.getClass())) return false;
            LinkRequest linkRequest = (LinkRequest) obj;
            // Two requests are equal when their topics have the same id, whatever their context,
            // holder or level count.
            return Objects.equals(topicAsset.getId(), linkRequest.topicAsset.getId());
        }

        @Override
        public int hashCode() {
            // Hashes only the topic id, matching equals.
            return Objects.hash(topicAsset.getId());
        }
    }
}
