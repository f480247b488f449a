/*
 * Runs full-text queries against the content provider and groups the rows into tabs of navigation
 * items. The constructor trims the query. loadInBackground then builds either one tab per search
 * kind that has ids in the map (only for a non-empty query) or one tab copying the opened item. It
 * fills each tab through load, which picks the provider URI, selection and per-row ownership for
 * the destination. When a non-empty query leaves every tab empty, suggest runs a second,
 * unfiltered loader over the same tabs and returns the nearest word by edit distance.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.apache.commons.text.similarity.LevenshteinDistance;

/**
 * Searches the local content through the provider's full-text URIs. For the "search" destination
 * it returns one tab per kind of content the app offers (the keys of the destination map); for
 * "topics", "topic_categories" and "bookmarks" one tab with that list, narrowed by the query.
 */
public class SearchLoader extends AsyncTaskLoader<SearchLoader.SearchResults> {

    /**
     * The search tabs, in their order.
     */
    private static final String[] SEARCH_DESTINATIONS = {"topics", "internal_all_categories", "flashcards",
            "terminology", "quizzes", "attachments"};
    /**
     * Parallel to SEARCH_DESTINATIONS: the string at each index titles the tab of the destination
     * at that index, so both arrays must keep the same length and order.
     */
    private static final int[] SEARCH_TITLES = {R.string.topics, R.string.categories, R.string.flashcards,
            R.string.terminology, R.string.quizzes, R.string.media};

    /**
     * What a search returns.
     */
    public static class SearchResults {
        /**
         * One item per tab, its records in {@link NavigationItemAsset#getAssets()}.
         */
        public ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
        /**
         * A query to offer instead when the query found nothing: the nearest word of the searched
         * records; null when there is none.
         */
        public String suggestion;
    }

    /**
     * The item the screen opened; its destination chooses between the tabbed search and a single
     * list, and its extra int and resource id narrow the topic and category lists.
     */
    private final NavigationItemAsset mNavigationItemAsset;
    /**
     * Maps destination keys to the category or category type ids that the app's items of that kind
     * open; a kind with no key gets no search tab.
     */
    private final HashMap<String, HashSet<Integer>> mDestinationResourceIds;
    /**
     * Never null, and trimmed, so a query of spaces alone counts as empty.
     */
    private final String mQuery;

    public SearchLoader(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset,
                        @NonNull HashMap<String, HashSet<Integer>> destinationResourceIds, @Nullable String query) {
        super(context);
        mNavigationItemAsset = navigationItemAsset;
        mDestinationResourceIds = destinationResourceIds;
        mQuery = query == null ? "" : query.trim();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public SearchResults loadInBackground() {
        Debug.v("query: %s", mQuery);
        SearchResults results = new SearchResults();
        String destination = mNavigationItemAsset.getNavigationDestination();
        if ("search".equals(destination)) {
            for (int i = 0; i < SEARCH_DESTINATIONS.length; i++) {
                HashSet<Integer> resourceIds = mDestinationResourceIds.get(SEARCH_DESTINATIONS[i]);
                // In search mode an empty query yields no tabs at all, and so no suggestion
                // either.
                if (resourceIds != null && !mQuery.isEmpty()) {
                    NavigationItemAsset tab = new NavigationItemAsset();
                    tab.setNavigationDestination(SEARCH_DESTINATIONS[i]);
                    tab.setName(getContext().getString(SEARCH_TITLES[i]));
                    tab.setExtraSource("search");
                    tab.setExtraString(mQuery);
                    tab.setAssets(load(SEARCH_DESTINATIONS[i], resourceIds));
                    results.navigationItemAssets.add(tab);
                }
            }
        } else {
            // Any other destination gets one tab copying the opened item, loaded without resource
            // ids; an unknown destination leaves that tab empty.
            NavigationItemAsset tab = new NavigationItemAsset(mNavigationItemAsset);
            tab.setExtraString(mQuery);
            tab.setAssets(load(destination, null));
            results.navigationItemAssets.add(tab);
        }
        // allMatch is true for an empty list, so this also runs when no kind has ids; suggest then
        // sees no words and returns null.
        if (!mQuery.isEmpty() && results.navigationItemAssets.stream().allMatch(tab -> tab.getAssets().isEmpty())) {
            results.suggestion = suggest(results.navigationItemAssets);
        }
        return results;
    }

    /**
     * The word of the tabs' records (their titles, names and questions, all of them as an empty
     * query finds them) that takes the fewest edits to become the query.
     */
    @Nullable
    private String suggest(@NonNull ArrayList<NavigationItemAsset> tabs) {
        // A second loader built with a null query, so its load calls match every record of each
        // tab's kind rather than the query that found nothing.
        SearchLoader everything = new SearchLoader(getContext(), mNavigationItemAsset, mDestinationResourceIds, null);
        String query = mQuery.toLowerCase(Locale.ROOT);
        String suggestion = null;
        int fewestEdits = Integer.MAX_VALUE;
        for (NavigationItemAsset tab : tabs) {
            // The ids come from the map again by each tab's destination, so a destination with no
            // key is loaded unrestricted.
            for (BaseAsset asset : everything.load(tab.getNavigationDestination(), mDestinationResourceIds.get(tab.getNavigationDestination()))) {
                // Topics give their title, categories their name and flashcards their question;
                // every other record is taken as an attachment.
                String text = asset instanceof TopicAsset ? ((TopicAsset) asset).getTitle()
                        : asset instanceof CategoryAsset ? ((CategoryAsset) asset).getName()
                        : asset instanceof FlashcardAsset ? ((FlashcardAsset) asset).getQuestion() : ((AttachmentAsset) asset).getName();
                // Splitting on runs of non-word characters yields an empty first word when the
                // text starts with one: for example, " heart" gives "" and "heart", and the check
                // below skips the empty one.
                for (String word : (text == null ? "" : text).toLowerCase(Locale.ROOT).split("\\W+")) {
                    int edits = LevenshteinDistance.getDefaultInstance().apply(query, word);
                    // Only strictly fewer edits replace the best word, so on a tie the first word
                    // found wins. For the query "anatomi", "anatomy" (1 edit) beats "atom" (3
                    // edits).
                    if (!word.isEmpty() && edits < fewestEdits) {
                        fewestEdits = edits;
                        suggestion = word;
                    }
                }
            }
        }
        Debug.v("suggestion: %s", suggestion);
        return suggestion;
    }

    /**
     * The records of one tab that match the query (all of them for an empty query).
     *
     * @param resourceIds the categories or category types the app's items of this kind open
     */
    @NonNull
    private ArrayList<BaseAsset> load(@NonNull String destination, @Nullable HashSet<Integer> resourceIds) {
        ContentResolver resolver = getContext().getContentResolver();
        int userId = UserHelper.getActiveUser(getContext());
        // Ownership for every record of this call comes from this one snapshot of the purchase
        // data.
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(getContext()).getPurchaseData();
        ArrayList<BaseAsset> assets = new ArrayList<>();
        // Holds the selection arguments in the order their placeholders appear; each case appends
        // its own.
        ArrayList<String> args = new ArrayList<>();
        Cursor cursor;
        switch (destination) {
            case "topics":
                // Within a category when the item names one.
                String topicSelection = null;
                // The category filter applies only outside the tabbed search; in search mode the
                // extra int is ignored.
                if (mNavigationItemAsset.getExtraInt() != 0 && !"search".equals(mNavigationItemAsset.getNavigationDestination())) {
                    topicSelection = "product_associations.category_id=?";
                    args.add(String.valueOf(mNavigationItemAsset.getExtraInt()));
                }
                // A topic counts as owned when its root id is among the purchased topics.
                cursor = resolver.query(searchUri(DatabaseContract.TopicsFts.CONTENT_URI), TopicAsset.getProjectionFts(userId),
                        topicSelection, args.toArray(new String[0]), "topics.title ASC");
                while (cursor != null && cursor.moveToNext()) {
                    TopicAsset topic = new TopicAsset(cursor);
                    topic.setPurchased(purchaseData.purchasedTopicIds.contains(topic.getRootId()));
                    assets.add(topic);
                }
                break;
            case "internal_all_categories":
            case "topic_categories":
            case "quizzes":
                String categorySelection = null;
                if ("topic_categories".equals(destination)) {
                    // A non-zero extra int lists the subcategories of that parent; otherwise the
                    // list holds the categories of the item's resource id taken as a category
                    // type.
                    categorySelection = mNavigationItemAsset.getExtraInt() != 0 ? "categories.parent_category_id=?" : "categories.category_type_id=?";
                    args.add(String.valueOf(mNavigationItemAsset.getExtraInt() != 0 ? mNavigationItemAsset.getExtraInt() : mNavigationItemAsset.getResourceId()));
                } else if (resourceIds != null) {
                    categorySelection = inResourceIds(resourceIds, args);
                }
                // The subquery sets navigation_destination to 'topic_categories' when a navigation
                // item opens the category's type with that destination, and leaves it null
                // otherwise.
                cursor = resolver.query(searchUri(DatabaseContract.CategoriesFts.CONTENT_URI), new String[]{"categories.*",
                                "(SELECT navigation_items.navigation_destination FROM navigation_items WHERE navigation_items.resource_id=categories.category_type_id AND navigation_items.navigation_destination='topic_categories') AS navigation_destination"},
                        categorySelection, args.toArray(new String[0]), "categories.name ASC");
                while (cursor != null && cursor.moveToNext()) {
                    CategoryInfo category = new CategoryInfo(cursor);
                    category.setPurchased(purchaseData.purchasedCategoryIds.contains(category.getId()));
                    // Each category costs three further queries: one for its type, one for its
                    // children and one for its topic counts.
                    category.setCategoryType(loadCategoryType(resolver, category.getCategoryTypeId()));
                    // Only direct children are listed, and setUnansweredCounts takes its category
                    // ids from this list.
                    Cursor children = resolver.query(DatabaseContract.Categories.CONTENT_URI, null, "parent_category_id=?",
                            new String[]{String.valueOf(category.getId())}, null);
                    while (children != null && children.moveToNext()) {
                        category.subcategoryInfos.add(new CategoryInfo(children));
                    }
                    if (children != null) {
                        children.close();
                    }
                    setUnansweredCounts(resolver, category, purchaseData.purchasedCategoryIds);
                    assets.add(category);
                }
                break;
            case "flashcards":
            case "terminology":
                cursor = resolver.query(searchUri(DatabaseContract.FlashcardsFts.CONTENT_URI),
                        new String[]{"flashcards.*", "categories.id AS category_id"},
                        resourceIds == null ? null : inResourceIds(resourceIds, args), args.toArray(new String[0]), null);
                while (cursor != null && cursor.moveToNext()) {
                    FlashcardAsset flashcard = new FlashcardAsset(cursor);
                    flashcard.setPurchased(purchaseData.purchasedCategoryIds.contains(flashcard.getCategoryId()));
                    assets.add(flashcard);
                }
                break;
            case "attachments":
                cursor = resolver.query(searchUri(DatabaseContract.AttachmentsFts.CONTENT_URI),
                        AttachmentAsset.getProjectionWithStateAndCategory(userId), null, null, "attachments.name ASC");
                while (cursor != null && cursor.moveToNext()) {
                    AttachmentAsset attachment = new AttachmentAsset(cursor);
                    attachment.setPurchased(purchaseData.purchasedAttachmentsIds.contains(attachment.getId()));
                    assets.add(attachment);
                }
                break;
            case "bookmarks":
                // Bookmarks are matched through their asset, and each row's type and id then load
                // the full record.
                cursor = resolver.query(searchUri(Uri.withAppendedPath(DatabaseContract.Bookmarks.CONTENT_URI, "asset")),
                        new String[]{"bookmarks.bookmarkable_type", "bookmarks.bookmarkable_id"}, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    // Any type other than "Topic" is loaded as an attachment id.
                    if ("Topic".equals(cursor.getString(0))) {
                        TopicAsset topic = AssetHelper.loadTopicAsset(getContext(), cursor.getInt(1));
                        if (topic != null) {
                            // When the root id is 0, the topic's own id is checked against the
                            // purchased topics instead.
                            topic.setPurchased(purchaseData.purchasedTopicIds.contains(topic.getRootId() != 0 ? topic.getRootId() : topic.getId()));
                            assets.add(topic);
                        }
                    } else {
                        AttachmentAsset attachment = AssetHelper.loadAttachment(resolver, cursor.getInt(1));
                        if (attachment != null) {
                            attachment.setPurchased(purchaseData.purchasedAttachmentsIds.contains(attachment.getId()));
                            assets.add(attachment);
                        }
                    }
                }
                break;
            // An unknown destination returns an empty list without querying.
            default:
                cursor = null;
                break;
        }
        // Only the main cursor is closed here; the category case closes its child cursors inside
        // its own loop.
        if (cursor != null) {
            cursor.close();
        }
        Debug.v("destination: %s, results: %d", destination, assets.size());
        return assets;
    }

    /**
     * The full-text URI for the query; an empty query becomes "%", which matches every record.
     */
    @NonNull
    private Uri searchUri(@NonNull Uri contentUri) {
        // The query goes in as one path segment, which the builder encodes, so spaces or slashes
        // stay inside that segment.
        return contentUri.buildUpon().appendPath(mQuery.isEmpty() ? "%" : mQuery).build();
    }

    /**
     * A selection keeping the categories, or the categories of the types, that the ids name.
     */
    @NonNull
    private static String inResourceIds(@NonNull HashSet<Integer> resourceIds, @NonNull ArrayList<String> args) {
        // The ids are added twice because the placeholder list appears twice, and both passes walk
        // the same unchanged set, so the orders match. For ids 4 and 9, args gain four values and
        // the selection reads (categories.id IN (?,?) OR categories.category_type_id IN (?,?)).
        for (int pass = 0; pass < 2; pass++) {
            for (Integer id : resourceIds) {
                args.add(String.valueOf(id));
            }
        }
        String placeholders = String.join(",", Collections.nCopies(resourceIds.size(), "?"));
        return "(categories.id IN (" + placeholders + ") OR categories.category_type_id IN (" + placeholders + "))";
    }

    /**
     * Counts the topics in the category and its subcategories, and those of them the user owns
     * (topics have no answers, so each counts as unanswered).
     */
    private static void setUnansweredCounts(@NonNull ContentResolver resolver, @NonNull CategoryInfo category,
                                            @NonNull HashSet<Integer> purchasedCategoryIds) {
        HashSet<Integer> categoryIds = new HashSet<>();
        categoryIds.add(category.getId());
        for (CategoryInfo subcategory : category.subcategoryInfos) {
            categoryIds.add(subcategory.getId());
        }
        // Lists every topic under the category's type, one row each with a category id in its
        // first column; only rows of this category or its direct subcategories are counted.
        Cursor cursor = resolver.query(DatabaseContract.Categories.buildRecursiveAssetsUri(
                String.valueOf(category.getCategoryTypeId()), "Topic"), null, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            // A topic in an owned category also counts toward unansweredPurchased. For example, 5
            // matching rows with 2 in owned categories add 5 and 2 to the counts.
            if (categoryIds.contains(cursor.getInt(0))) {
                category.unansweredTotal++;
                if (purchasedCategoryIds.contains(cursor.getInt(0))) {
                    category.unansweredPurchased++;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns the category type with that id, or null when the provider returns no cursor or no
     * row.
     */
    @Nullable
    private static CategoryTypeAsset loadCategoryType(@NonNull ContentResolver resolver, int categoryTypeId) {
        CategoryTypeAsset categoryType = null;
        Cursor cursor = resolver.query(DatabaseContract.CategoryTypes.buildCategoryTypeUri(String.valueOf(categoryTypeId)),
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryType = new CategoryTypeAsset(cursor);
            }
            cursor.close();
        }
        return categoryType;
    }
}
