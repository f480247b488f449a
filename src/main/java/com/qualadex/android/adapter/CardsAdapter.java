/*
 * Binds the cards of one deck to a RecyclerView list, picking a view type per card from its asset
 * type string and a layout per view type (or one shared layout when the list sits in a dashboard
 * widget). onBindViewHolder first resets every optional view of a recycled holder, then
 * renderMetaData fills in the parts specific to the type. Interactive case study and learning
 * module cards whose state is still 0 are resolved on a StatesLoader background thread. That
 * thread posts its render back through a Handler, and the render only applies if the holder's tag
 * still holds the same CardState. Tapping a card either starts audio/video playback with a
 * playlist built from the deck or opens the card, and then always sends one analytics event.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.InteractiveCaseStudyHelper;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.UiHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CardState;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.TopicAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardHolder> {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder maps each to a layout and
     * renderMetaData maps each to how it renders. Interactive case study and learning module share
     * a layout and a rendering path.
     */
    private static final int VIEW_TYPE_STANDARD = 0;
    private static final int VIEW_TYPE_SERIES_ARTICLES = 1;
    private static final int VIEW_TYPE_TOPIC = 2;
    private static final int VIEW_TYPE_INTERACTIVE_CASE_STUDY = 3;
    private static final int VIEW_TYPE_LEARNING_MODULE = 4;

    //region Members

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Used only to add dashboard id and title to the analytics event in selectedCard.
     */
    @Nullable
    private NavigationItemAsset mNavigationItemAsset;

    /**
     * Source of every row; null means an empty list (getItemCount returns 0), and updateData
     * replaces it.
     */
    private DeckAsset mDeckAsset;

    /**
     * When non-null, every view type inflates the dashboard widget layout. It also changes the
     * default icon tint, uses the regular rather than bold deck count string, lets ICS/LM cards
     * show their icon, and enables showcase descriptions and block widths.
     */
    @Nullable
    private DashboardWidgetAsset mDashboardWidgetAsset;

    //endregion

    //region Constructors

    public CardsAdapter(@NonNull Context context, @Nullable NavigationItemAsset navigationItemAsset, @Nullable DeckAsset deckAsset, @Nullable DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v();

        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mDeckAsset = deckAsset;
        mDashboardWidgetAsset = dashboardWidgetAsset;
        mLayoutInflater = LayoutInflater.from(context);
    }

    //endregion

    //region Click Listeners

    private void onCardClick(CardAsset cardAsset, View v) {
        Debug.v();

        // The clicked view is not used; all handling depends only on the card.
        selectedCard(cardAsset);
    }

    //endregion

    //region Helpers

    private CardAsset getCardAssetAtPosition(int position) {
        // Indexes straight into the deck's card list, so it is only valid for 0 <= position <
        // getItemCount(), which RecyclerView keeps to when mDeckAsset is non-null.
        return mDeckAsset.getCards().get(position);
    }

    /**
     * Builds the approx prefix followed by hours and leftover minutes, with singular or plural
     * unit strings. Examples: 135 gives hours=2 and minutesLeft=15, so prefix, "2", hrs, space,
     * "15", mins; 60 gives prefix, "1", hr with no minutes part; 1 gives prefix, "1", min.
     */
    public static String minutesToApproximateTimeString(@NonNull Context context, int minutes) {
        String timeString = context.getString(R.string.approx);

        int hours = minutes / 60;
        int minutesLeft = minutes % 60;

        if (hours > 0) {
            timeString += hours + context.getString(hours > 1 ? R.string.approx_hrs : R.string.approx_hr);
        }

        if (minutesLeft > 0) {
            // The space only separates the two parts when both are present.
            if (hours > 0) {
                timeString += " ";
            }
            timeString += minutesLeft + context.getString(minutesLeft > 1 ? R.string.approx_mins : R.string.approx_min);
        }

        // Zero minutes appends the "none" string. A negative input makes minutesLeft negative, so
        // neither branch appends and the result is just the prefix.
        if (hours == 0 && minutesLeft == 0) {
            timeString += context.getString(R.string.approx_none);
        }

        return timeString;
    }

    /**
     * Runs after onBindViewHolder has reset the holder, so each case only has to turn on and fill
     * the views it uses. The cast in each case assumes the card's asset class matches the asset
     * type string that getItemViewType switched on.
     */
    private void renderMetaData(@NonNull CardHolder holder, @NonNull CardAsset cardAsset) {
        Debug.v();

        switch (holder.getItemViewType()) {

            case VIEW_TYPE_STANDARD:
                Debug.v("attachment - audio video item");

                AttachmentAsset attachmentAsset = (AttachmentAsset) cardAsset.getAsset();
                // Attachment cards hand all their progress, meta, bookmark and icon rendering to
                // UiHelper, passing the widget so it can vary by context.
                UiHelper.renderAttachmentMetaData(
                        mContext,
                        attachmentAsset,
                        cardAsset,
                        mDashboardWidgetAsset,
                        holder.progressBar,
                        holder.metaData,
                        holder.bookmarkHolder,
                        holder.bookmarkImage,
                        holder.icon);
                break;

            case VIEW_TYPE_SERIES_ARTICLES:
                Debug.v("topics and decks - groups");

                DeckAsset deckAsset = (DeckAsset) cardAsset.getAsset();
                Debug.v("deckAsset: %s", deckAsset);

                int totalItems = cardAsset.getDeckCardCount();
                // A series counts as in progress when it has at least one started episode and
                // fewer completed episodes than its card count. For example, 2 started and 3
                // completed of 5 shows Continue, while 5 completed of 5 does not.
                boolean continueView = cardAsset.getStartedEpisodes() > 0 && cardAsset.getCompletedEpisodes() < totalItems;

                if (holder.continueLabel != null && continueView) {
                    holder.continueLabel.setVisibility(View.VISIBLE);
                }

                if (holder.seriesLines != null) {
                    holder.seriesLines.setVisibility(View.VISIBLE);
                }

                if (holder.metaData != null) {
                    String approxTimeCopy = null;

                    int deckTypeCopy = 0;

                    // Picks the plural unit label from the deck type. Unknown types fall back to
                    // items, and "Duration" also uses items but adds an approximate total time
                    // from the card's completion time.
                    switch (deckAsset.getDeckType()) {

                        case "Standard":
                        default:
                            deckTypeCopy = R.string.deck_type_items;
                            break;

                        case "Articles":
                            deckTypeCopy = R.string.deck_type_articles;
                            break;

                        case "Episodes":
                            deckTypeCopy = R.string.deck_type_episodes;
                            break;

                        case "Duration":
                            deckTypeCopy = R.string.deck_type_items;
                            int totalCompletionTime = cardAsset.getCompletionTime();
                            approxTimeCopy = minutesToApproximateTimeString(mContext, totalCompletionTime);
                            break;
                    }

                    // A single-item deck swaps in the singular label. Duration decks, like unknown
                    // ones, become item.
                    if (totalItems == 1) {
                        switch (deckAsset.getDeckType()) {

                            case "Articles":
                                deckTypeCopy = R.string.deck_type_article;
                                break;

                            case "Episodes":
                                deckTypeCopy = R.string.deck_type_episode;
                                break;

                            default:
                                deckTypeCopy = R.string.deck_type_item;
                                break;
                        }
                    }

                    // Both strings are formatted with totalItems, and the joined text is parsed as
                    // HTML, so any markup in these resources is rendered rather than shown.
                    String copy = mContext.getString(mDashboardWidgetAsset != null ? R.string.deck_number_x_regular : R.string.deck_number_x_bold, totalItems);
                    copy += " " + mContext.getString(deckTypeCopy, totalItems);

                    if (approxTimeCopy != null) {
                        copy += " - " + approxTimeCopy;
                    }

                    holder.metaData.setText(Html.fromHtml(copy));
                    holder.metaData.setVisibility(View.VISIBLE);
                }

                if (holder.icon != null) {
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_deck_series));

                    // An in-progress series tints the icon primary, overriding the default tint
                    // set during bind.
                    if (continueView) {
                        holder.icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.primary)));
                    }

                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setContentDescription("deck");
                }
                break;

            case VIEW_TYPE_TOPIC:
                Debug.v("topic item - topic asset");

                TopicAsset topicAsset = (TopicAsset) cardAsset.getAsset();
                Debug.v("topicAsset: %s", topicAsset);

                UiHelper.renderTopicBookmark(
                        mContext,
                        holder.bookmarkHolder,
                        holder.bookmarkImage,
                        topicAsset,
                        cardAsset
                );
                break;

            case VIEW_TYPE_INTERACTIVE_CASE_STUDY:
            case VIEW_TYPE_LEARNING_MODULE:
                Debug.v("ics and lm");

                // Both view types carry a CardState asset, which StatesLoader later casts to
                // GroupingAsset or LearningModuleAsset depending on the view type.
                CardState cardState = (CardState) cardAsset.getAsset();
                Debug.v("cardState: %s", cardState);

                // Time text is shown only for a positive completion time; otherwise metaData stays
                // hidden from the reset in onBindViewHolder.
                if (holder.metaData != null && cardState.getCompletionTime() > 0) {
                    holder.metaData.setVisibility(View.VISIBLE);
                    holder.metaData.setText(minutesToApproximateTimeString(mContext, cardState.getCompletionTime()));
                }

                // Outside a dashboard widget this icon is left to renderState, which may set it to
                // a status image.
                if (holder.icon != null && mDashboardWidgetAsset != null && cardState.getCompletionTime() > 0) {
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(mContext, cardState.getIcon()));
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setContentDescription(cardState.getCardLabel());
                }

                // State not loaded yet: load it in the background and render when done
                if (cardState.getState() == 0) {
                    // Replaces the card id tag set earlier in onBindViewHolder with this exact
                    // CardState object, which the loader's posted callback compares by reference
                    // before rendering.
                    holder.itemView.setTag(cardState);
                    new StatesLoader(mContext, holder, cardState).start();
                } else {
                    renderState(mContext, holder, cardState);
                }
                break;
        }
    }

    /**
     * One thread per bind of an unloaded ICS/LM card; it resolves the card's state off the main
     * thread and then hands rendering back to the thread that built it.
     */
    private static class StatesLoader extends Thread {

        Context context;
        CardHolder cardHolder;
        CardState cardState;

        /**
         * Created in the field initializer, so it binds to the looper of the thread constructing
         * the loader, which is the binding thread in renderMetaData, not this worker thread.
         */
        Handler handler = new Handler();

        StatesLoader(@NonNull Context context, @NonNull CardHolder cardHolder, @NonNull CardState cardState) {
            this.context = context;
            this.cardHolder = cardHolder;
            this.cardState = cardState;
        }

        private void applyCardState() {
            renderState(context, cardHolder, cardState);
        }

        @Override
        public void run() {

            Debug.v();

            // The view type is read from the holder when the thread runs, and the cast below
            // relies on it still matching cardState's class.
            switch (cardHolder.getItemViewType()) {
                case VIEW_TYPE_INTERACTIVE_CASE_STUDY:
                    GroupingAsset groupingAsset = (GroupingAsset) cardState;

                    // A grouping with no type is left unchanged. "Quiz" loads flashcards with
                    // grouping state, and any other type, including "Case Study", loads case study
                    // info.
                    if (groupingAsset.getGroupingType() != null) {

                        switch (groupingAsset.getGroupingType()) {

                            case "Quiz":
                                AssetHelper.loadQuizGroupingFlashcardsWithGroupingState(context, (QuizGroupingAsset) groupingAsset);
                                break;

                            case "Case Study":
                            default:
                                InteractiveCaseStudyHelper.loadCaseStudyInfo(context, groupingAsset);
                                break;
                        }
                    }
                    break;

                case VIEW_TYPE_LEARNING_MODULE:
                    LearningModuleAsset learningModuleAsset = (LearningModuleAsset) cardState;
                    // Reloads the module by id from the content resolver, and the state is derived
                    // from its viewed and total item counts.
                    LearningModuleAsset learningModule = AssetHelper.loadLearningModuleAssetForCards(context.getContentResolver(), learningModuleAsset.getId());

                    Debug.v("learningModule: %s", learningModule);

                    // Sets 1 when there is no module or nothing viewed, 4 when all items are
                    // viewed, and 2 otherwise. For example, 3 of 7 viewed gives 2, and 0 of 0
                    // gives 1 because the first test wins.
                    if (learningModule == null || learningModule.getViewedItems() == 0) {
                        learningModuleAsset.setState(1);
                    } else if (learningModule.getViewedItems() == learningModule.getTotalItems()) {
                        learningModuleAsset.setState(4);
                    } else {
                        learningModuleAsset.setState(2);
                    }
                    break;
            }

            // Only render if the holder still shows this card
            handler.post(() -> {
                // If the holder was rebound to another card, its tag is now a card id or a
                // different CardState, so the stale result is dropped instead of overwriting the
                // new card.
                if (cardState == cardHolder.itemView.getTag()) {
                    applyCardState();
                }
            });
        }
    };

    /**
     * Maps state codes to visuals: 1 is an arrow and no text, 2 is an arrow with Continue, and 4
     * is a check with Completed. Any other code leaves both image and text at 0, so nothing new is
     * drawn.
     */
    private static <T extends BaseAsset> void renderState(@NonNull Context context, @NonNull CardHolder holder, @NonNull CardState cardState) {

        Debug.v("cardState: %s", cardState);

        int statusImage = 0;

        int statusText = 0;

        switch (cardState.getState()) {

            case 1:
                statusImage = R.drawable.ic_card_arrow;
                break;

            case 2:
                statusImage = R.drawable.ic_card_arrow;
                statusText = R.string.continue_button;
                break;

            case 4:
                statusImage = R.drawable.ic_target_correct;
                statusText = R.string.completed_button;
                break;

            default:
                break;
        }

        if (holder.statusHolder != null) {

            // Layouts with a status area hide it for state 1 and show it for every other state,
            // even codes with no image or text.
            if (1 != cardState.getState()) {

                holder.statusHolder.setVisibility(View.VISIBLE);

                if (holder.statusIcon != null && statusImage != 0) {
                    // Inside the status area the icon appears only for completed (4). For state 2
                    // the arrow is hidden, leaving just the Continue text.
                    if (4 == cardState.getState()) {
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        holder.statusIcon.setImageTintList(null);
                        holder.statusIcon.setImageDrawable(ContextCompat.getDrawable(context, statusImage));
                        holder.statusIcon.setContentDescription("state_" + cardState.getState());
                    } else {
                        holder.statusIcon.setVisibility(View.GONE);
                    }
                }

                if (holder.statusText != null && statusText != 0) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(statusText);
                }
            } else {
                holder.statusHolder.setVisibility(View.GONE);
            }

            // The main icon is tinted primary only while in progress (2); every other state clears
            // the tint.
            if (holder.icon != null) {
                holder.icon.setImageTintList(2 == cardState.getState() ? ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary)) : null);
            }
        } else {
            // Layouts without a status area show state text beside the icon, but only the Continue
            // text for state 2; Completed text is never shown here.
            if (holder.iconText != null && statusText != 0) {
                if (2 == cardState.getState()) {
                    holder.iconText.setVisibility(View.VISIBLE);
                    holder.iconText.setText(statusText);
                } else {
                    holder.iconText.setVisibility(View.GONE);
                }
            }

            // In these layouts the main icon itself becomes the status image, untinted, for states
            // 1, 2 and 4.
            if (holder.icon != null && statusImage != 0) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageTintList(null);
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, statusImage));
                holder.icon.setContentDescription("state_" + cardState.getState());
            }
        }
    }

    /**
     * Audio/video attachments open the media player, while every other card goes to
     * Utils.openCardAsset. In both cases one viewed-card analytics event follows.
     */
    private void selectedCard(@NonNull CardAsset cardAsset) {
        Debug.v();

        if (cardAsset.getAsset() instanceof AttachmentAsset
                && MediaHelper.isAttachmentMediaTypeAudioVideo(((AttachmentAsset) cardAsset.getAsset()).getContentContentType())) {
            AttachmentAsset attachmentAsset = (AttachmentAsset) cardAsset.getAsset();

            // Add in the other data needed to execute the media path.
            HashMap<String, String> sourceProperties = attachmentAsset.getSourceProperties();
            // Writes the card id and a card resource type into the properties map the attachment
            // returns, before handing the attachment to the media helper.
            sourceProperties.put(mContext.getString(R.string.property_av_resource_id), String.valueOf(cardAsset.getId()));
            sourceProperties.put(mContext.getString(R.string.property_av_resource_type), mContext.getString(R.string.value_card));

            // Add all of the other attachments to the playlist.
            ArrayList<AttachmentAsset> playlist = new ArrayList<>();

            // The playlist holds every audio/video attachment in the deck in deck order, including
            // the tapped one, which is passed separately as the starting item.
            for (CardAsset item : mDeckAsset.getCards()) {

                if (item.getAsset() instanceof AttachmentAsset
                        && MediaHelper.isAttachmentMediaTypeAudioVideo(((AttachmentAsset) item.getAsset()).getContentContentType())) {
                    AttachmentAsset playlistItem = (AttachmentAsset) item.getAsset();
                    playlist.add(playlistItem);
                }
            }

            Debug.v("Playlist Size: %d", playlist.size());

            MediaHelper.startMediaAttachments(mContext, attachmentAsset, playlist);
        } else {
            Utils.openCardAsset(mContext, cardAsset);
        }

        // Each context object (dashboard, widget, deck) adds its properties only when present;
        // card properties are always added.
        HashMap<String, String> properties = new HashMap<>();

        if (mNavigationItemAsset != null) {
            properties.put(mContext.getString(R.string.property_dashboard_id), String.valueOf(mNavigationItemAsset.getId()));
            properties.put(mContext.getString(R.string.property_dashboard_title), mNavigationItemAsset.getName());
        }

        if (mDashboardWidgetAsset != null) {
            properties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
            properties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
            properties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
        }

        if (mDeckAsset != null) {
            properties.put(mContext.getString(R.string.property_deck_id), String.valueOf(mDeckAsset.getId()));
            properties.put(mContext.getString(R.string.property_deck_title), mDeckAsset.getTitle());
            properties.put(mContext.getString(R.string.property_deck_type), mDeckAsset.getDeckType());
        }

        properties.put(mContext.getString(R.string.property_card_id), String.valueOf(cardAsset.getId()));
        properties.put(mContext.getString(R.string.property_card_title), cardAsset.getTitle());
        properties.put(mContext.getString(R.string.property_card_asset_id), String.valueOf(cardAsset.getAssetId()));
        properties.put(mContext.getString(R.string.property_card_asset_type), cardAsset.getAssetType());

        Analytics.getInstance().trackEvent(R.string.event_viewed_card, properties);
    }

    //endregion

    //region Overrides

    @Override
    public int getItemCount() {
        // A null deck gives an empty list, which keeps RecyclerView from calling
        // getCardAssetAtPosition.
        return mDeckAsset == null ? 0 : mDeckAsset.getCards().size();
    }

    @Override
    public int getItemViewType(int position) {

        // Maps the asset type string to a view type; "Attachment" and any unrecognised type render
        // as the standard attachment row.
        switch (getCardAssetAtPosition(position).getAssetType()) {

            case "Deck":
                return VIEW_TYPE_SERIES_ARTICLES;

            case "Topic":
                return VIEW_TYPE_TOPIC;

            case "Grouping":
                return VIEW_TYPE_INTERACTIVE_CASE_STUDY;

            case "LearningModule":
                return VIEW_TYPE_LEARNING_MODULE;

            case "Attachment":
            default:
                return VIEW_TYPE_STANDARD;
        }
    }

    //endregion

    //region Accessors

    public void updateData(@NonNull DeckAsset deckAsset) {
        Debug.v();

        mDeckAsset = deckAsset;
        // Refreshes the whole list, since there is no diff between the old and new decks.
        notifyDataSetChanged();
    }

    //endregion

    //region Adapter Overrides

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        Debug.v();

        CardAsset cardAsset = getCardAssetAtPosition(position);
        Debug.v("cardAsset: %s", cardAsset);

        // The tag is the card id unless renderMetaData later swaps it for a CardState; either way
        // a new bind invalidates pending StatesLoader renders for the previous card.
        holder.itemView.setTag(cardAsset.getId());
        // The lambda captures this bind's card, so a recycled holder always opens the card it
        // currently shows.
        holder.itemView.setOnClickListener((v) -> onCardClick(cardAsset, v));

        holder.title.setText(cardAsset.getTitle());

        if (holder.description != null) {

            // A description is shown only in a "showcase" widget for a card that has one, and it
            // is parsed as HTML; in all other cases the view is cleared and hidden.
            Spanned description = mDashboardWidgetAsset != null
                    && "showcase".equalsIgnoreCase(mDashboardWidgetAsset.getWidgetType())
                    && cardAsset.getDescription() != null
                    ? Html.fromHtml(cardAsset.getDescription()) : null;
            holder.description.setText(description);
            holder.description.setVisibility(description != null ? View.VISIBLE : View.GONE);
        }

        // Cancelling first stops an image load started for a previous card from landing in this
        // recycled view after the clear.
        Picasso.get().cancelRequest(holder.imageView);
        holder.imageView.setImageDrawable(null);

        if (holder.continueLabel != null) {
            holder.continueLabel.setVisibility(View.GONE);
        }

        if (holder.progressBar != null) {
            holder.progressBar.setVisibility(View.GONE);
        }

        if (holder.icon != null) {
            holder.icon.setImageDrawable(null);
            // Default tint is tertiary text in widgets and primary elsewhere; renderMetaData and
            // renderState may replace it.
            holder.icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, mDashboardWidgetAsset != null ? R.color.text_tertiary : R.color.primary)));
            holder.icon.setVisibility(View.GONE);
            holder.icon.setContentDescription(null);
        }

        if (holder.iconText != null) {
            holder.iconText.setText(null);
            holder.iconText.setVisibility(View.GONE);
        }

        if (holder.seriesLines != null) {
            holder.seriesLines.setVisibility(View.GONE);
        }

        if (holder.statusHolder != null) {
            holder.statusHolder.setVisibility(View.GONE);
        }

        if (holder.statusText != null) {
            holder.statusText.setText(null);
        }

        if (holder.statusIcon != null) {
            holder.statusIcon.setImageDrawable(null);
        }

        if (holder.imageLock != null) {
            holder.imageLock.setVisibility(View.GONE);
        }

        if (holder.metaData != null) {
            holder.metaData.setText(null);
            holder.metaData.setAlpha(1.0f);
            holder.metaData.setVisibility(View.GONE);
        }

        // Cards with no featured image URL keep the cleared image view.
        if (!TextUtils.isEmpty(cardAsset.getFeaturedImageUrl())) {
            String imageUrl = Utils.getImagePathWithUrlAsDefault(mContext, cardAsset.getFeaturedImageUrl());
            Debug.v("imageUrl: %s", imageUrl);
            Picasso.get().load(imageUrl).into(holder.imageView);
        }

        renderMetaData(holder, cardAsset);
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Debug.v();

        // Used when no widget is set and the view type matches no case.
        int layoutId = R.layout.item_card_series_articles;
        // Block widgets replace it with a fixed card width.
        int paramsWidth = ViewGroup.LayoutParams.MATCH_PARENT;

        // A widget ignores viewType and uses a single card layout; only "block" widgets get the
        // fixed dimension width, and others stay MATCH_PARENT.
        if (mDashboardWidgetAsset != null) {
            layoutId = R.layout.dashboard_widget_card;

            if ("block".equalsIgnoreCase(mDashboardWidgetAsset.getWidgetType())) {
                paramsWidth = mContext.getResources().getDimensionPixelSize(R.dimen.widget_card_width);
            }
        } else {

            switch (viewType) {

                case VIEW_TYPE_STANDARD:
                    layoutId = R.layout.item_card_attachment;
                    break;

                case VIEW_TYPE_SERIES_ARTICLES:
                    layoutId = R.layout.item_card_series_articles;
                    break;

                case VIEW_TYPE_TOPIC:
                    layoutId = R.layout.item_card_topic;
                    break;

                case VIEW_TYPE_INTERACTIVE_CASE_STUDY:
                case VIEW_TYPE_LEARNING_MODULE:
                    layoutId = R.layout.item_card_ics_lm;
                    break;
            }
        }

        View view = mLayoutInflater.inflate(layoutId, parent, false);

        // Inflating with the parent but without attaching gives the view layout params from that
        // parent, so the width can be overwritten here.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = paramsWidth;
        view.setLayoutParams(params);

        return new CardHolder(view);
    }

    //endregion

    //region Card Holder

    static class CardHolder extends RecyclerView.ViewHolder {

        /**
         * title and imageView are used without null checks, so every layout this adapter inflates
         * must contain both ids.
         */
        @NonNull
        private TextView title;

        /**
         * The nullable views exist only in some layouts; findViewById returns null where an id is
         * absent, and every use checks for it.
         */
        @Nullable
        private TextView description;

        @Nullable
        private View seriesLines;

        @NonNull
        private ImageView imageView;

        @Nullable
        private TextView continueLabel;

        @Nullable
        private ProgressBar progressBar;

        @Nullable
        private ImageView icon;

        @Nullable
        private TextView iconText;

        @Nullable
        private TextView metaData;

        @Nullable
        private View statusHolder;

        @Nullable
        private ImageView statusIcon;

        @Nullable
        private TextView statusText;

        @Nullable
        private View bookmarkHolder;

        @Nullable
        private ImageView bookmarkImage;

        @Nullable
        private View imageLock;

        /**
         * Looks up every known child id once per holder, so binding never searches the view tree
         * again.
         */
        CardHolder(@NonNull View itemView) {
            super(itemView);
            Debug.v();

            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            seriesLines = itemView.findViewById(R.id.series_lines);
            imageView = itemView.findViewById(R.id.image);
            continueLabel = itemView.findViewById(R.id.continue_label);
            progressBar = itemView.findViewById(R.id.progress_bar);
            icon = itemView.findViewById(R.id.icon);
            iconText = itemView.findViewById(R.id.icon_text);
            metaData = itemView.findViewById(R.id.meta_data);
            statusHolder = itemView.findViewById(R.id.status_holder);
            statusIcon = itemView.findViewById(R.id.status_icon);
            statusText = itemView.findViewById(R.id.status_text);
            bookmarkHolder = itemView.findViewById(R.id.image_bookmark_holder);
            bookmarkImage = itemView.findViewById(R.id.image_bookmark);
            imageLock = itemView.findViewById(R.id.lock_icon);
        }
    }

    //endregion
}
