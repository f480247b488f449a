/*
 * Runs AssetHelper against the content provider, one test per family of tables, with every row
 * written through the provider and read back through the helper. setUp makes user 9200 the active
 * user and seeds the category and flashcard status rows, and each test adds its own rows and
 * checks what the loaders return under particular flag combinations. Most checks pair a save or
 * update with a fresh load, so they test what reached the database rather than the object in
 * memory.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.google.gson.JsonParser;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.WidgetResumeConfig;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * AssetHelper's loaders and savers through the provider, each family on rows the test inserts
 * (ids from 9200 up, clear of seeded content) for an active user of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetHelperTest {

    /**
     * Written as the active user in setUp, so the user-scoped rows in these tests are written and
     * read for it.
     */
    private static final int USER = 9200;
    /**
     * One day in milliseconds, 86,400,000; the 1000L makes the last multiplication a long one.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        // commit writes synchronously, so the active user is in place before any helper call.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("active_user_id", USER).commit();
        insert(DatabaseContract.User.CONTENT_URI, "id", USER, "first_name", "Ada", "previewer", 0);
        // Statuses 1 to 3 are seeded by name; the category test compares loaded states against the
        // ids CategoryStatus takes from these rows.
        insert(DatabaseContract.CategoryStatuses.CONTENT_URI, "id", 1, "name", "Not Started");
        insert(DatabaseContract.CategoryStatuses.CONTENT_URI, "id", 2, "name", "In Progress");
        insert(DatabaseContract.CategoryStatuses.CONTENT_URI, "id", 3, "name", "Completed");
        insert(DatabaseContract.FlashcardStatuses.CONTENT_URI, "id", 4, "name", "Unanswered");
        // Reset once the flashcard status row exists, so later flashcard status lookups run
        // against the rows seeded here.
        FlashcardStatus.destroy();
    }

    @Test
    public void userProfileAndProductVarsAreSavedAndLoaded() {
        UserAsset user = AssetHelper.loadUser(mContext, USER);
        assertEquals("Ada", user.getFirstName());
        // No user row has id 0, so the loader returns null rather than an empty user.
        assertNull(AssetHelper.loadUser(mContext, 0));
        user.setLastShownShareMessage(1234L);
        AssetHelper.saveUser(mContext, user);
        // Reloading by id shows that saveUser wrote the field to the row, not just to the object.
        assertEquals(1234L, AssetHelper.loadUser(mContext, USER).getLastShownShareMessage());

        // Config 9210 maps the profile key "weekly_goal" to an integer column; the state entry is
        // saved by key alone.
        insert(DatabaseContract.UserProfileConfigurations.CONTENT_URI, "id", 9210, "user_profile_column_name", "weekly_goal", "data_type", "integer");
        UserProfileStateEntry entry = new UserProfileStateEntry();
        entry.setKey("weekly_goal");
        entry.setValue("20");
        AssetHelper.saveState(mContext, entry);
        assertEquals(9210, AssetHelper.loadUserProfileConfigurationAsset(mContext, "weekly_goal").getId());
        // The stored text "20" comes back as the int 20, and the same entry is reachable both by
        // key and by config id 9210.
        assertEquals(20, AssetHelper.loadUserProfileStateEntry(mContext, "weekly_goal").getValueAsInt());
        assertEquals(20, AssetHelper.loadUserProfileStateEntry(mContext, 9210).getValueAsInt());
        // Only one entry exists for this user, so the list has size 1.
        assertEquals(1, AssetHelper.loadUserProfileStateEntries(mContext).size());

        insert(DatabaseContract.ProductVarTypes.CONTENT_URI, "id", 9211, "key", "quiz_limit");
        insert(DatabaseContract.ProductVars.CONTENT_URI, "id", 9212, "product_var_type_id", 9211, "value", "30");
        insert(DatabaseContract.ProductVarTypes.CONTENT_URI, "id", 9213, "key", "hide_graphic");
        insert(DatabaseContract.ProductVars.CONTENT_URI, "id", 9214, "product_var_type_id", 9213, "value", "true");
        // The default's type picks the result: an Integer default of 25 parses "30" into 30, a
        // null default returns the raw string "30", a Boolean default parses "true", and an
        // unknown key returns the default unchanged.
        assertEquals(Integer.valueOf(30), AssetHelper.loadProductVar(mContext, "quiz_limit", 25));
        assertEquals("30", AssetHelper.loadProductVar(mContext, "quiz_limit", null));
        assertTrue(AssetHelper.loadProductVar(mContext, "hide_graphic", false));
        assertEquals(Integer.valueOf(25), AssetHelper.loadProductVar(mContext, "missing", 25));
    }

    @Test
    public void bookmarksNotesHighlightsAndRatingsToggle() {
        TopicAsset topic = new TopicAsset();
        topic.setId(9220);

        // With no bookmark row yet, the loaded state reports deleted rather than being null.
        assertTrue(AssetHelper.loadBookmarkState(mContext, topic, null).isDeleted());
        // Updating with deleted false creates the bookmark, and the returned state already shows
        // it active.
        assertFalse(AssetHelper.updateBookmarkState(mContext, topic, null, null, null, false).isDeleted());
        assertFalse(AssetHelper.loadBookmarkState(mContext, topic, null).isDeleted());
        AssetHelper.updateBookmarkState(mContext, topic, null, null, null, true);
        assertTrue(AssetHelper.loadBookmarkState(mContext, topic, null).isDeleted());
        // After adding and then removing, one row remains: the removal marks that same row deleted
        // instead of deleting it or adding a second.
        assertEquals(1, count(DatabaseContract.Bookmarks.CONTENT_URI));

        // A note row flagged deleted is skipped, so the loader returns null; once an undeleted row
        // for the same topic exists it is returned, with both rows left in the table.
        insert(DatabaseContract.Notes.CONTENT_URI, "notable_id", 9220, "notable_type", "Topic", "context_id", 0,
                "context_type", "", "content", "mine", "deleted", 1);
        assertNull(AssetHelper.loadNoteState(mContext, topic, null));
        insert(DatabaseContract.Notes.CONTENT_URI, "notable_id", 9220, "notable_type", "Topic", "context_id", 0,
                "context_type", "", "content", "mine", "deleted", 0);
        assertNotNull(AssetHelper.loadNoteState(mContext, topic, null));

        // The highlighter hands back its JSON as a quoted string, so the parser is given a JSON
        // string whose content is the escaped highlight object.
        HighlightState highlight = HighlightState.fromHighlighterJson(
                "\"{\\\"highlight_text\\\":\\\"heart\\\",\\\"occurrence\\\":2,\\\"section_id\\\":\\\"content\\\"}\"");
        AssetHelper.updateHighlight(mContext, highlight, topic, false);
        // Highlights come back grouped in a map keyed by section id, here "content".
        ArrayList<HighlightState> highlights = AssetHelper.loadHighlightStatesForHighlightableAsset(mResolver, null, topic).get("content");
        assertEquals("[{\"highlight_text\":\"heart\",\"occurrence\":2,\"section_id\":\"content\"}]", HighlightState.toHighlighterJson(highlights));
        AssetHelper.updateHighlight(mContext, highlight, topic, true);
        // Removing the only highlight leaves the map empty, not holding an empty "content" list.
        assertTrue(AssetHelper.loadHighlightStatesForHighlightableAsset(mResolver, null, topic).isEmpty());
        // The same parser reads an error object from the highlighter and exposes its code.
        assertEquals(100, HighlightState.fromHighlighterJson("{\"js_error_code\":100}").getJsErrorCode());

        // No rating row exists yet, so null comes back rather than a state with a null rating.
        assertNull(AssetHelper.loadRatingStateForAssetId(mResolver, 9220, "Topic", "updown"));
        AssetHelper.saveRatingState(mContext, 9220, "Topic", "updown", 1);
        assertEquals(Integer.valueOf(1), AssetHelper.loadRatingStateForAssetId(mResolver, 9220, "Topic", "updown").getRating());
        // Saving null clears the rating but keeps the row: the next load returns a state whose
        // rating is null.
        AssetHelper.saveRatingState(mContext, 9220, "Topic", "updown", null);
        assertNull(AssetHelper.loadRatingStateForAssetId(mResolver, 9220, "Topic", "updown").getRating());
    }

    @Test
    public void categoryAndFlashcardStatesAreSavedAndReset() {
        CategoryStatus statuses = CategoryStatus.getInstance(mContext);
        assertNull(AssetHelper.loadCategoryState(mResolver, 9230));
        // With false the state is not stored, so the next load still finds nothing.
        AssetHelper.createCategoryState(mContext, 9230, false);
        assertNull(AssetHelper.loadCategoryState(mResolver, 9230));
        // With true it is stored, starting at the not-started status.
        CategoryState categoryState = AssetHelper.createCategoryState(mContext, 9230, true);
        assertEquals(statuses.notStarted, AssetHelper.loadCategoryState(mResolver, 9230).getCategoryStatusId());
        AssetHelper.updateCategoryState(mContext, categoryState, statuses.inProgress, 5, null);
        CategoryState loaded = AssetHelper.loadCategoryState(mResolver, 9230);
        assertEquals(statuses.inProgress, loaded.getCategoryStatusId());
        assertEquals(5, loaded.getNumber());
        // Reset keeps the row and sets its number back to 0.
        AssetHelper.resetCategoryState(mContext, loaded, true);
        assertEquals(0, AssetHelper.loadCategoryState(mResolver, 9230).getNumber());

        // Two states for category 9230: card 9231 has correct set and raw answer data holding a
        // point, card 9232 has neither.
        insert(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", 9231, "category_id", 9230, "flashcard_status_id", 1,
                "correct", 1, "raw_answer_data", "{\"x\":3,\"y\":4}", "mobile_created_at", 1000);
        insert(DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", 9232, "category_id", 9230, "flashcard_status_id", 1,
                "mobile_created_at", 1000);
        UserAsset user = AssetHelper.loadUser(mContext, USER);
        // With the flags false, true only the card with correct set comes back, and its raw data
        // parses into a hotspot entry with x 3.
        ArrayList<FlashcardState> answered = AssetHelper.loadFlashcardStates(mResolver, user, false, true);
        assertEquals(1, answered.size());
        assertEquals(3, answered.get(0).getRawAnswerDataAsHotspotEntry().getX());

        FlashcardAsset flashcard = new FlashcardAsset();
        flashcard.setId(9231);
        flashcard.setCategoryId(9230);
        flashcard.setFlashcardState(answered.get(0));
        // Resetting at time 2000, later than both rows' creation time of 1000, clears correct on
        // the asset.
        AssetHelper.resetFlashcardState(mContext, flashcard, true, true, 2000);
        assertNull(flashcard.getCorrect());
        // After the reset, flags false, false give one state, true, false give both, and true,
        // true give none, so no state is counted under the second flag any more.
        assertEquals(1, AssetHelper.loadFlashcardStates(mResolver, user, false, false).size());
        ArrayList<FlashcardState> all = AssetHelper.loadFlashcardStates(mResolver, user, true, false);
        assertEquals(2, all.size());
        assertEquals(0, AssetHelper.loadFlashcardStates(mResolver, user, true, true).size());
    }

    @Test
    public void ownershipComesFromCurrentReceiptsOnly() {
        long now = System.currentTimeMillis();
        insert(DatabaseContract.PurchaseOrderTypes.CONTENT_URI, "id", 9240, "name", "Subscription");
        // Each order links to category order+10 and navigation item order+20, so order 9241 owns
        // category 9251 and item 9261; all items share group 9244 and sort in order-id order.
        for (int order = 9241; order <= 9243; order++) {
            insert(DatabaseContract.PurchaseOrders.CONTENT_URI, "id", order, "name", "po" + order, "purchase_order_type_id", 9240,
                    "sort_order", order);
            insert(DatabaseContract.PurchaseOrdersCategories.CONTENT_URI, "purchase_order_id", order, "category_id", order + 10);
            insert(DatabaseContract.PurchaseOrdersNavigationItems.CONTENT_URI, "purchase_order_id", order, "navigation_item_id", order + 20);
            insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", order + 20, "name", "item", "navigation_group_id", 9244, "sort_order", order);
        }
        // 9241 gets a current receipt with no end, 9242 one that ended a day ago, and 9243 a trial
        // receipt, inserted directly, running from a day ago to a day ahead.
        PurchaseReceiptAsset owned = new PurchaseReceiptAsset();
        owned.setPurchaseOrderId(9241);
        owned.setPlatformReceipt("owned");
        owned.setStartsAt(now - DAY);
        AssetHelper.saveState(mContext, owned);
        PurchaseReceiptAsset expired = new PurchaseReceiptAsset();
        expired.setPurchaseOrderId(9242);
        expired.setPlatformReceipt("expired");
        expired.setStartsAt(now - 2 * DAY);
        expired.setExpiresAt(now - DAY);
        AssetHelper.saveState(mContext, expired);
        insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, "purchase_order_id", 9243, "platform_receipt", "trial",
                "trial_mode", 1, "starts_at", now - DAY, "expires_at", now + DAY);

        // Default flags return the orders with current receipts, 9241 and the trial 9243; the
        // third flag drops the trial and the first flag adds the expired 9242.
        assertEquals(Set.of(9241, 9243), ids(AssetHelper.loadPurchaseOrdersOwned(mResolver, "Subscription", false, false, false, false, false)));
        assertEquals(Set.of(9241), ids(AssetHelper.loadPurchaseOrdersOwned(mResolver, "Subscription", false, false, true, false, false)));
        assertEquals(Set.of(9241, 9242, 9243), ids(AssetHelper.loadPurchaseOrdersOwned(mResolver, "Subscription", true, false, false, false, false)));
        // The returned orders carry the receipt they were matched on.
        assertNotNull(AssetHelper.loadPurchaseOrdersOwned(mResolver, null, false, false, false, false, false).get(0).getPurchaseReceipt());
        // Categories and navigation items follow the same current receipts, giving 9251 and 9253,
        // and 9261 and 9263, while a new UserAsset gets an empty set.
        assertEquals(Set.of(9251, 9253), AssetHelper.loadPurchaseOrderCategoriesOwned(mResolver, null));
        assertEquals(Set.of(9261, 9263), AssetHelper.loadPurchaseOrderNavigationItemsOwned(mResolver, null));
        assertEquals(Set.of(), AssetHelper.loadPurchaseOrderCategoriesOwned(mResolver, new UserAsset()));

        ArrayList<Boolean> purchased = new ArrayList<>();
        // Items come back in sort order 9261, 9262, 9263, so the flags read owned, not owned,
        // owned.
        for (NavigationItemAsset item : AssetHelper.loadNavigationItemsByGroupIdWithOwnership(mContext, 9244, null)) {
            purchased.add(item.isPurchased());
        }
        assertEquals(List.of(true, false, true), purchased);
        // Given 9241 as the order held, the available list holds the other two, including the
        // trial 9243 that counted as owned above.
        assertEquals(Set.of(9242, 9243), ids(AssetHelper.loadPurchaseOrdersAvailable(mResolver, null, "Subscription",
                AssetHelper.loadPurchaseOrder(mResolver, 9241), false, false)));
    }

    @Test
    public void unpublishedCategoriesAndHiddenFlashcardsAreLeftOut() {
        // 9250 is published and has two children: 9251, which is unpublished, and 9252, which is
        // published.
        insert(DatabaseContract.Categories.CONTENT_URI, "id", 9250, "name", "shown", "published", 1);
        insert(DatabaseContract.Categories.CONTENT_URI, "id", 9251, "name", "hidden", "published", 0, "parent_category_id", 9250);
        insert(DatabaseContract.Categories.CONTENT_URI, "id", 9252, "name", "child", "published", 1, "parent_category_id", 9250);
        // The unpublished category loads only when the first boolean is true.
        assertNull(AssetHelper.loadCategory(mResolver, 9251, false, false));
        CategoryAsset deleted = AssetHelper.loadCategory(mResolver, 9251, true, false);
        assertEquals("hidden", deleted.getName());
        // Loading recursively from 9250 finds only the published child 9252.
        assertEquals(1, AssetHelper.loadCategorySubcategoriesRecursive(mResolver, 9250).size());

        // Both cards hang off child 9252, and only the association for 9253 has visibility 1.
        for (int flashcard = 9253; flashcard <= 9254; flashcard++) {
            insert(DatabaseContract.Flashcards.CONTENT_URI, "id", flashcard, "question", "q" + flashcard);
            insert(DatabaseContract.ProductAssociations.CONTENT_URI, "id", flashcard, "category_id", 9252, "asset_id", flashcard,
                    "asset_type", "V3Flashcard", "visibility", flashcard == 9253 ? 1 : 0);
        }
        insert(DatabaseContract.Answers.CONTENT_URI, "id", 9255, "flashcard_id", 9253, "text", "a", "sort_order", 1);
        // With true, cards are found through the child category, the hidden 9254 is left out, and
        // the card carries the child's id 9252 as its category along with its one answer.
        Collection<FlashcardAsset> flashcards = AssetHelper.loadFlashcards(mContext, 9250, true);
        assertEquals(1, flashcards.size());
        FlashcardAsset flashcard = flashcards.iterator().next();
        assertEquals(9253, flashcard.getId());
        assertEquals(9252, flashcard.getCategoryId());
        assertEquals(1, flashcard.getAnswers().size());
        // With false nothing comes back for 9250, which has no associations of its own.
        assertTrue(AssetHelper.loadFlashcards(mContext, 9250, false).isEmpty());
    }

    @Test
    public void widgetConfigJsonIsReadIntoItsModel() {
        // The unknown key "other" is ignored and the matching field is filled from the JSON.
        WidgetResumeConfig config = AssetFactory.createAssetFromResponse(WidgetResumeConfig.class,
                JsonParser.parseString("{\"resume_card_attachment_id\":7,\"other\":1}"));
        assertEquals(7, config.resume_card_attachment_id);
    }

    /**
     * Takes alternating column names and values and stores every value as a string via
     * String.valueOf; an odd number of arguments throws on the last name.
     */
    private void insert(Uri uri, Object... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            values.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        mResolver.insert(uri, values);
    }

    /**
     * Counts the rows the provider returns for an unfiltered query and closes the cursor before
     * returning.
     */
    private int count(Uri uri) {
        Cursor cursor = mResolver.query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Collects ids into a set, so these assertions ignore the order in which the helper returns
     * orders.
     */
    private static Set<Integer> ids(Collection<PurchaseOrderAsset> purchaseOrders) {
        Set<Integer> ids = new HashSet<>();
        for (PurchaseOrderAsset purchaseOrder : purchaseOrders) {
            ids.add(purchaseOrder.getId());
        }
        return ids;
    }
}
