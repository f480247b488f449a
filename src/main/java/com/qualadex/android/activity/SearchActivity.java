/*
 * Runs a search screen whose behaviour depends on the navigation item's destination. onCreate sets
 * up the hint, messages, upgrade banner and analytics properties. For the "search" destination it
 * also builds a map from merged destination names to resource ids, taken from the highest purchase
 * order's navigation items. Each query change stores the text in mSearchQuery and restarts loader
 * 0, whose SearchLoader gets the item, that map and the query. onLoadFinished destroys the loader,
 * shows any suggestion, and either fills the pager or shows the empty or zero-results message. It
 * then schedules a delayed completed-search event, which the next query change cancels.
 */
package com.qualadex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.RequestCode;
import com.qualadex.android.TourHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.adapter.RecentSearchesAdapter;
import com.qualadex.android.adapter.SearchPagerAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.SearchLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * UI for displaying search results
 */
public class SearchActivity extends BasePagerActivity implements SearchView.OnQueryTextListener,
        LoaderManager.LoaderCallbacks<SearchLoader.SearchResults> {

    /**
     * Start modes read from the extra int of a "search" item; onCreate acts only on
     * TYPE_VOICE_SEARCH, so any other value, TYPE_NONE included, just opens the screen.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_VOICE_SEARCH = 1;

    /**
     * Keys are the merged destination names set in onCreate ("flashcards", "topics", "quizzes",
     * "attachments", "terminology", "internal_all_categories"), and each set holds resource ids,
     * so a repeated id collapses into one entry. The map is filled only for the "search"
     * destination and is handed to every SearchLoader.
     */
    private HashMap<String, HashSet<Integer>> mDestinationResourceIds = new HashMap<>();
    /**
     * Base properties built once in onCreate and sent with the opened-search event;
     * trackSearchCompleted copies them before adding the query.
     */
    private HashMap<String, String> mAnalyticsProperties = new HashMap<>();

    private TextView mSuggestionView;

    /**
     * Latest text from onQueryTextChange; onCreateLoader, onLoadFinished and trackSearchCompleted
     * all read it, so it must be set before the loader restarts.
     */
    private String mSearchQuery;
    /**
     * Suggestion from the last finished search; applySuggestion puts it into the search view.
     */
    private String mSuggestion;

    private View mMessageHolder;
    private TextView mMessageTitleView;
    private TextView mMessageDescriptionView;
    /**
     * Empty and zero-result texts are resolved in onCreate; the bookmarks destination replaces the
     * empty-search pair with its own texts.
     */
    private String mEmptySearchTitle;
    private String mEmptySearchDescription;
    private String mZeroResultsTitle;
    private String mZeroResultsDescription;

    private RecentSearchesAdapter mRecentSearchesAdapter;
    private View mRecentSearchesHolder;

    /**
     * Kept in one field so the exact Runnable posted in onLoadFinished can be passed to
     * removeCallbacks in onQueryTextChange; a fresh method reference would not match the posted
     * one and so would not be removed.
     */
    private Runnable mOnSearchCompleteTask = this::trackSearchCompleted;

    /**
     * Add the resource id to the map of the given navigation item
     *
     * @param navigationItemAsset add the resource id to this navigation item
     */
    private void addNavigationItemResourceId(@NonNull NavigationItemAsset navigationItemAsset) {
        // Creates the set lazily for each destination. For example, a "topic" item and a "topics"
        // item that both have resource id 5 are both renamed "topics" first, so the map ends up as
        // topics → {5}.
        HashSet<Integer> resourceIds = mDestinationResourceIds.get(navigationItemAsset.getNavigationDestination());

        // If the resource id set was not created yet then create it now
        if (null == resourceIds) {
            resourceIds = new HashSet<>();
            mDestinationResourceIds.put(navigationItemAsset.getNavigationDestination(), resourceIds);
        }

        resourceIds.add(navigationItemAsset.getResourceId());
    }

    /**
     * Track a search completed event
     */
    private void trackSearchCompleted() {
        // Skips the event when the query is null or empty, so a cleared box is never reported as a
        // completed search. The copy keeps the query key out of the shared base map.
        if ((null != mContext) && !TextUtils.isEmpty(mSearchQuery)) {
            HashMap<String, String> analyticsProperties = new HashMap<>(mAnalyticsProperties);
            analyticsProperties.put(mContext.getString(R.string.property_query), mSearchQuery);
            Analytics.getInstance().trackEvent(R.string.event_completed_search, analyticsProperties);
        }
    }

    /**
     * Hide the message holder
     */
    private void hideMessageHolder() {
        // Used once results are shown; it blanks the texts and hides both the message and the
        // recent-searches panels.
        mMessageTitleView.setText(null);
        mMessageDescriptionView.setText(null);
        mMessageHolder.setVisibility(View.GONE);
        mRecentSearchesHolder.setVisibility(View.GONE);
    }

    /**
     * Submit the given query from the voice recognizer into the search view
     *
     * @param query entered by the user using voice recognition
     */
    private void submitVoiceQuery(String query) {
        // Called through a post from onActivityResult, after the recognizer returns.
        setSearchViewQuery(query, true);
    }

    /**
     * Apply the search suggestion
     * @param view that was clicked
     */
    private void applySuggestion(View view) {
        // The suggestion view is visible only when mSuggestion is non-empty, so a click normally
        // carries a real suggestion.
        setSearchViewQuery(mSuggestion, false);
    }

    /**
     * Clear all recent searches from the UI
     *
     * @param view that was clicked
     */
    private void clearRecentSearches(View view) {
        // Re-runs showEmptySearchMessage, which decides what to show from whatever UserHelper now
        // returns.
        UserHelper.clearRecentSearches(mContext);
        showEmptySearchMessage();
    }

    /**
     * Open the upgrade screen from the upgrade banner
     *
     * @param view just clicked
     */
    private void openUpgradeScreen(View view) {
        FragmentFactory.showUpgradeScreen(
                mContext,
                mContext.getString(R.string.property_upgrade_screen_source_search_upgrade_banner),
                null);
    }

    /**
     * Submit the navigation item's initial query
     */
    private void submitInitialQuery() {
        // The navigation item's extra string becomes the starting query; onCreate posts this so it
        // runs after the search view is set up.
        setSearchViewQuery(mNavigationItemAsset.getExtraString(), true);
    }

    /**
     * Show the empty search message
     */
    private void showEmptySearchMessage() {
        // The recent-searches panel appears only on the "search" destination and only when at
        // least one saved search exists; otherwise the empty-state texts are shown. Each branch
        // shows exactly one of the two holders.
        ArrayList<SavedSearch> recentSearches = UserHelper.getRecentSearches(mContext, true);
        if ((recentSearches.size() > 0) && ("search".equals(mNavigationItemAsset.getNavigationDestination()))) {
            mRecentSearchesHolder.setVisibility(View.VISIBLE);
            mRecentSearchesAdapter.setRecentSearches(recentSearches);
            mMessageHolder.setVisibility(View.GONE);
        } else {
            mMessageTitleView.setText(mEmptySearchTitle);
            mMessageDescriptionView.setText(mEmptySearchDescription);
            mMessageHolder.setVisibility(View.VISIBLE);
            mRecentSearchesHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Show the zero results message
     */
    private void showZeroResultsMessage() {
        // Reached from onLoadFinished when a non-empty query finds no assets.
        mMessageTitleView.setText(mZeroResultsTitle);
        mMessageDescriptionView.setText(mZeroResultsDescription);
        mMessageHolder.setVisibility(View.VISIBLE);
        mRecentSearchesHolder.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handle the result of the voice recognizer
        if (requestCode == RequestCode.REQUEST_VOICE_RECOGNIZER && resultCode == Activity.RESULT_OK) {
            // Only the first phrase in the recognizer's result list is used as the query.
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String query = results.get(0);
            Debug.v("query: %s", query);

            // Posted to the search view's queue instead of being set directly from the result
            // callback.
            mSearchView.post(() -> submitVoiceQuery(query));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar search view must be inflated before mSearchView gets its listener.
        inflateToolbarSearchView();
        mSearchView.setOnQueryTextListener(this);

        // Initialize the search based on the given type. The extra int of "topics" and
        // "topic_categories" is a category id, not a type.
        int type = "search".equals(mNavigationItemAsset.getNavigationDestination()) ? mNavigationItemAsset.getExtraInt() : TYPE_NONE;
        Debug.v("type: %s", type);
        switch (type) {
            case TYPE_VOICE_SEARCH:
                startVoiceRecognizer();
                break;
        }

        // Setup the suggestion view
        mSuggestionView = findViewById(R.id.suggestion);
        // A tap on the "did you mean" line replaces the query with mSuggestion.
        mSuggestionView.setOnClickListener(this::applySuggestion);

        // Setup the message holder
        mMessageHolder = findViewById(R.id.message_holder);
        mMessageTitleView = findViewById(R.id.message_title);
        mMessageDescriptionView = findViewById(R.id.message_description);

        // Setup the recent searches
        mRecentSearchesAdapter = new RecentSearchesAdapter(mContext);
        mRecentSearchesHolder = findViewById(R.id.recent_searches_holder);
        RecyclerView recentSearches = findViewById(R.id.recent_searches);
        // The list scrolls vertically, with a divider decoration between rows.
        recentSearches.setHasFixedSize(true);
        recentSearches.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recentSearches.addItemDecoration(new RecyclerViewListDivider(mContext));
        recentSearches.setAdapter(mRecentSearchesAdapter);

        // Setup recent searches clear button
        findViewById(R.id.clear_recent_searches).setOnClickListener(this::clearRecentSearches);

        // Setup upgrade banner
        TextView upgradeBanner = findViewById(R.id.subscribe_banner);
        upgradeBanner.setOnClickListener(this::openUpgradeScreen);

        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        String upgradeMessage;
        // The banner is shown for the upgrade-available, trial-active and trial-expired states;
        // every other status hides it.
        switch (upgradeStatus.status) {
            case UPGRADE_AVAILABLE:
            case TRIAL_ACTIVE:
            case TRIAL_EXPIRED:
                String subscribeToAccess;
                // Topic destinations get the topics wording; all others get the general content
                // wording. The chosen phrase is passed to loadProductVar together with the banner
                // key.
                if (NavigationDestination.isTopic(mNavigationItemAsset.getNavigationDestination())) {
                    subscribeToAccess = getString(R.string.subscribe_now_to_access_topics);
                } else {
                    subscribeToAccess = getString(R.string.subscribe_now_to_access_content);
                }
                upgradeMessage = AssetHelper.loadProductVar(
                        mContext,
                        getString(R.string.subscribe_banner_text),
                        subscribeToAccess);
                upgradeBanner.setText(upgradeMessage);
                upgradeBanner.setVisibility(View.VISIBLE);
                break;
            default:
                upgradeBanner.setVisibility(View.GONE);
                break;
        }

        // Load the message and title text
        mEmptySearchTitle = AssetHelper.loadProductVar(
                mContext,
                mContext.getString(R.string.empty_search_title),
                mContext.getString(R.string.search_x, App.getInstance(mContext).getProductName()));
        mEmptySearchDescription = AssetHelper.loadProductVar(
                mContext,
                mContext.getString(R.string.empty_search_description),
                mContext.getString(R.string.enter_topic_or_keyword));
        mZeroResultsTitle = AssetHelper.loadProductVar(
                mContext,
                mContext.getString(R.string.no_results_title),
                mContext.getString(R.string.search_did_not_match_any_results));
        mZeroResultsDescription = AssetHelper.loadProductVar(
                mContext,
                mContext.getString(R.string.no_results_description),
                mContext.getString(R.string.make_sure_spelling_is_correct));

        // Build the map of analytics properties
        mAnalyticsProperties.put(getString(R.string.property_nav_item_id), String.valueOf(mNavigationItemAsset.getId()));
        // An item whose id is 0 is reported under the home value instead of its own name.
        mAnalyticsProperties.put(
                getString(R.string.property_nav_item_name),
                 (mNavigationItemAsset.getId() == 0) ? getString(R.string.value_home) : mNavigationItemAsset.getName());
        mAnalyticsProperties.put(getString(R.string.property_destination), mNavigationItemAsset.getNavigationDestination());

        /// Build a list of destinations and their resourceIds that are supported by the search service
        if ("search".equals(mNavigationItemAsset.getNavigationDestination())) {
            // Submit the initial query once the search view is ready
            mSearchView.post(this::submitInitialQuery);

            // Network availability is checked only here, so the offline notice reflects the state
            // when the screen was created.
            findViewById(R.id.offline_search).setVisibility(Utils.isNetworkAvailable(mContext) ? View.GONE : View.VISIBLE);

            // Load the navigation items of the highest purchase order
            BaseAsset tier1Asset = AssetHelper.loadPurchaseOrderHighestIgnoreOwnership(
                    mContext.getContentResolver(),
                    App.getInstance(mContext).getPurchaseOrderTypeName());
            // With no purchase-order asset the map stays empty, yet the search still runs through
            // the loader.
            if (tier1Asset != null) {
                ArrayList<NavigationItemAsset> assets = AssetHelper.loadNavigationItems(mContext.getContentResolver(), tier1Asset.getId());
                for(NavigationItemAsset navigationItemAsset : assets) {
                    // Items without a destination are skipped, because a switch on a null String
                    // throws a NullPointerException.
                    if (null != navigationItemAsset.getNavigationDestination()) {
                        // Combine destinations that the adapter and/or search service will treat the same
                        switch (navigationItemAsset.getNavigationDestination()) {
                            case "flashcard_categories":
                            case "flashcard":
                            case "flashcards":
                                navigationItemAsset.setNavigationDestination("flashcards");
                                addNavigationItemResourceId(navigationItemAsset);
                                break;
                            case "topics":
                                navigationItemAsset.setNavigationDestination("topics");
                                addNavigationItemResourceId(navigationItemAsset);
                                break;
                            // Treat topic and topics as the same destination
                            case "topic":
                                navigationItemAsset.setNavigationDestination("topics");
                                addNavigationItemResourceId(navigationItemAsset);
                                break;
                            // A category item is recorded twice. For resource id 42, a new item
                            // carrying only "internal_all_categories" and id 42 is added, and the
                            // original is added under "topics", giving internal_all_categories →
                            // {42} and topics → {42}.
                            case "topic_categories":
                                // Add the "search all categories" option for this resourceId
                                NavigationItemAsset topicCategoryItem = new NavigationItemAsset();
                                topicCategoryItem.setNavigationDestination("internal_all_categories");
                                topicCategoryItem.setResourceId(navigationItemAsset.getResourceId());
                                addNavigationItemResourceId(topicCategoryItem);

                                // Add the category as a "topic" destination
                                navigationItemAsset.setNavigationDestination("topics");
                                addNavigationItemResourceId(navigationItemAsset);
                                break;
                            // Treat quiz and quizzes as the same destination
                            case "quiz_categories":
                            case "quiz":
                            case "quizzes":
                                navigationItemAsset.setNavigationDestination("quizzes");
                                addNavigationItemResourceId(navigationItemAsset);
                                break;
                            case "attachment_categories":
                            case "attachment":
                            case "attachments":
                                navigationItemAsset.setNavigationDestination("attachments");
                                addNavigationItemResourceId(navigationItemAsset);
                                break;
                            // Treat term and terms and term_categories as the same destination
                            case "term_categories":
                            case "term":
                            case "terminology":
                                navigationItemAsset.setNavigationDestination("terminology");
                                addNavigationItemResourceId(navigationItemAsset);
                                break;
                        }
                    }

                }
            }
        } else {
            // Add the resource information to the analytics properties
            mAnalyticsProperties.put(getString(R.string.property_resource_id), String.valueOf(mNavigationItemAsset.getResourceId()));
            mAnalyticsProperties.put(getString(R.string.property_resource_type), getString(R.string.value_category_type));

            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "bookmarks":
                    // Bookmarks get their own hint, icon and empty-state texts, which replace
                    // those loaded above, and viewing them completes a checklist action.
                    setSearchViewHint(getString(R.string.search_bookmarks));

                    // Replace the search image with the bookmark icon
                    ((ImageView) findViewById(R.id.search_image)).setImageResource(R.drawable.icon_bookmark);

                    // Change the empty strings to the bookmark default title/description
                    mEmptySearchTitle = AssetHelper.loadProductVar(
                        mContext,
                        mContext.getString(R.string.empty_bookmarks_title),
                        mContext.getString(R.string.bookmark_blank_state_title));
                    mEmptySearchDescription = AssetHelper.loadProductVar(
                        mContext,
                        mContext.getString(R.string.empty_bookmarks_description),
                        mContext.getString(R.string.bookmark_blank_state_subtitle));

                    // Perform the associated checklist action
                    ChecklistHelper.completedChecklistAction(mContext, "View Bookmarks");
                    break;
                case "topics":
                case "topic_categories":
                    // If the search is in the context of a category then show the category's hint
                    int categoryId = mNavigationItemAsset.getExtraInt();
                    if (categoryId != 0) {
                        CategoryAsset categoryAsset = AssetHelper.loadCategory(mContext.getContentResolver(), categoryId, false, false);
                        setSearchViewHint(
                                categoryAsset != null
                                        ? getString(R.string.search_x, categoryAsset.getName())
                                        : getString(R.string.search));

                        // Add the category information to the analytics properties
                        mAnalyticsProperties.put(getString(R.string.property_resource_id), String.valueOf(mNavigationItemAsset.getExtraInt()));
                        mAnalyticsProperties.put(getString(R.string.property_resource_type), getString(R.string.value_category));
                    } else {
                        // Without a category, "topics" gets the all-topics hint and
                        // "topic_categories" gets the all-categories hint.
                        int hintResId = "topics".equals(mNavigationItemAsset.getNavigationDestination()) ?
                                R.string.search_all_topics :
                                R.string.search_all_categories;

                        setSearchViewHint(getString(hintResId));
                    }
                    break;
            }

            // Loader id 0 is the only loader this screen uses; every init, restart and destroy
            // call targets it.
            mLoaderManager.initLoader(0, null, this);
        }

        Debug.v("supportedAssets: %d", mDestinationResourceIds.size());

        // Sent once each time the screen is created, with the base properties only.
        Analytics.getInstance().trackEvent(R.string.event_opened_search, mAnalyticsProperties);
    }

    @NonNull
    @Override
    public Loader<SearchLoader.SearchResults> onCreateLoader(int id, Bundle args) {
        // Each loader captures the current mSearchQuery, so a restart issued after the query is
        // stored searches for the newest text. The same destination map instance is handed to
        // every loader.
        return new SearchLoader(mContext, mNavigationItemAsset, mDestinationResourceIds, mSearchQuery);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<SearchLoader.SearchResults> loader) {
        Debug.v("Loader reset: %d", loader.getId());
    }

    @Override
    public boolean onQueryTextChange(String query) {
        Debug.v(query);

        // Stored before the restart below, because onCreateLoader reads this field.
        mSearchQuery = query;

        // If the user cleared the search box then clear the search results
        if (TextUtils.isEmpty(query) && "search".equals(mNavigationItemAsset.getNavigationDestination())) {
            mLoaderManager.destroyLoader(0);
            mAdapter.setAssets(new ArrayList<>());
            showEmptySearchMessage();

            Analytics.getInstance().trackEvent(R.string.event_cleared_search);
        } else {
            mLoaderManager.restartLoader(0, null, this);
        }

        // Cancel any pending search completed tracking
        mSearchView.removeCallbacks(mOnSearchCompleteTask);

        // Returning false lets SearchView carry out its default handling for text changes.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Debug.v(query);

        // Returning true marks submit as handled, so SearchView skips its default submit action;
        // the search already runs while the text changes.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Debug.v();

        // Topics and bookmarks reload on every resume, re-querying with the current mSearchQuery.
        if ("topics".equals(mNavigationItemAsset.getNavigationDestination()) ||
                "bookmarks".equals(mNavigationItemAsset.getNavigationDestination())) {
            mLoaderManager.restartLoader(0, null, this);
        }

        if ("bookmarks".equals(mNavigationItemAsset.getNavigationDestination())) {
            NavigationItemAsset navigationItem = new NavigationItemAsset();
            navigationItem.setName(mContext.getString(R.string.tour_topic_bookmarks_3_action));
            navigationItem.setNavigationDestination("home");
            // Offers step 3 of the "topic_bookmarks" tour; its action item has the "home"
            // destination.
            TourHelper.checkForTour(
                mContext,
                "topic_bookmarks",
                mContext.getString(R.string.tour_topic_bookmarks_3_title),
                mContext.getString(R.string.tour_topic_bookmarks_3_text),
                navigationItem,
                null,
                false,
                3);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<SearchLoader.SearchResults> loader, SearchLoader.SearchResults results) {
        // The finished loader is destroyed, so the next query change or resume builds a fresh
        // SearchLoader through onCreateLoader.
        mLoaderManager.destroyLoader(loader.getId());

        ArrayList<NavigationItemAsset> assets = results.navigationItemAssets;

        mSuggestion = results.suggestion;

        // Update the suggestion view if there is a suggestion
        if (TextUtils.isEmpty(mSuggestion)) {
            mSuggestionView.setVisibility(View.GONE);
        } else {
            // The formatted suggestion text is parsed as HTML, so any markup in that string
            // resource is rendered.
            mSuggestionView.setText(Html.fromHtml(getString(R.string.did_you_mean_x, mSuggestion)));
            mSuggestionView.setVisibility(View.VISIBLE);
        }

        // Check whether any of the navigation items contain assets
        boolean newAssetsExist = false;
        // One tab with any assets is enough. For example, three navigation items with 0, 2 and 0
        // assets count as results, and all three go to the adapter.
        for (NavigationItemAsset asset : assets) {
            if (asset.getAssets().size() != 0) {
                newAssetsExist = true;
                break;
            }
        }

        if (newAssetsExist) {
            // Show the tabs if there is more than one tab
            mTabLayout.setVisibility(assets.size() > 1 ? View.VISIBLE : View.GONE);

            mAdapter.setAssets(assets);
            // Tab icons are set after the adapter has the new tabs.
            setTabIcons();

            // Show the first page
            mPager.setCurrentItem(0);

            hideMessageHolder();
        } else {
            // Drop the previous results so they do not remain behind the message
            mTabLayout.setVisibility(View.GONE);
            // Emptying the adapter stops old results from staying visible behind the message.
            mAdapter.setAssets(new ArrayList<>());

            // A non-empty query gets the zero-results text; an empty query gets the empty state or
            // recent searches.
            if (!TextUtils.isEmpty(mSearchQuery)) {
                showZeroResultsMessage();
            } else {
                showEmptySearchMessage();
            }
        }

        // Track a search completed event after 2 seconds of no further searches
        mSearchView.postDelayed(mOnSearchCompleteTask, 2000);
    }

    @Override
    public BasePagerAdapter setupAdapter() {
        // The pager adapter is built with the navigation item that this screen also passes to
        // every SearchLoader.
        return new SearchPagerAdapter(mContext, mFragmentManager, mNavigationItemAsset);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_search;
    }

    @Override
    protected int getTabColorResourceId() {
        return R.color.text_tertiary;
    }
}
