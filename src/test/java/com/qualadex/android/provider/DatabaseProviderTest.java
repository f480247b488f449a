/*
 * Exercises the content provider through the ContentResolver. It covers plain insert, query,
 * update, delete and MIME types across content tables, per-user state tables, questionnaire
 * answers, ownership of orders by receipt times and change notifications. It also covers batch
 * rollback, recursive category queries, full-text search, filtering by two tags and previewer-only
 * visibility. Before each test one ordinary user and one previewer are inserted, and as() appends
 * override_user_id so each request runs as one of them. The values, read and count helpers turn
 * key and value lists into ContentValues, and cursors into sorted string lists or row counts.
 */
package com.qualadex.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The provider as the app reaches it, through the ContentResolver and the manifest's authority, on
 * the database DatabaseHelper builds. Ids are high so that seeded rows do not interfere.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseProviderTest {

    /**
     * USER is inserted with previewer 0 and PREVIEWER with previewer 1; the visibility tests
     * compare what each of them sees.
     */
    private static final String USER = "9007";
    private static final String PREVIEWER = "9008";

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        // Both users are inserted before every test, since the user-scoped requests below run as
        // one or the other.
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        mResolver.insert(DatabaseContract.User.CONTENT_URI, values("id", USER, "previewer", 0));
        mResolver.insert(DatabaseContract.User.CONTENT_URI, values("id", PREVIEWER, "previewer", 1));
    }

    @Test
    public void contentIsInsertedQueriedUpdatedDeletedAndTyped() {
        // Each row holds the directory URI, the text column to write and, for categories only, one
        // extra column with its value; categories need published 1, because an unpublished
        // category is hidden from a user who is not a previewer.
        Object[][] families = {
                {DatabaseContract.Categories.CONTENT_URI, "name", "published", 1},
                {DatabaseContract.Flashcards.CONTENT_URI, "question"},
                {DatabaseContract.Answers.CONTENT_URI, "text"},
                {DatabaseContract.Topics.CONTENT_URI, "title"},
                {DatabaseContract.Attachments.CONTENT_URI, "name"},
                {DatabaseContract.Cards.CONTENT_URI, "title"},
                {DatabaseContract.Tags.CONTENT_URI, "name"},
                {DatabaseContract.NavigationGroups.CONTENT_URI, "name"},
                {DatabaseContract.NavigationItems.CONTENT_URI, "name"},
                {DatabaseContract.AppDashboards.CONTENT_URI, "name"},
                {DatabaseContract.DashboardWidgets.CONTENT_URI, "name"},
        };
        for (Object[] family : families) {
            Uri dir = (Uri) family[0];
            // The table name is the last path segment of the directory URI, so each CONTENT_URI
            // must end with its table name for the qualified column and selection to resolve.
            String table = dir.getLastPathSegment();
            String column = table + "." + family[1];
            Uri item = path(dir, "9101");
            // Every family uses the same row id, 9101, which is deleted again at the end of each
            // pass, so the next family starts clean.
            ContentValues values = values("id", 9101, family[1], "one");
            if (family.length > 2) {
                values.putAll(values(family[2], family[3]));
            }

            // The insert goes to the directory, while update and delete go to the item URI with no
            // selection; each is expected to touch exactly one row.
            assertNotNull(table, mResolver.insert(dir, values));
            // Column and selection are qualified with the table name, so they stay unambiguous if
            // the directory query joins other tables.
            assertEquals(table, List.of("one"), read(as(USER, dir), column, table + ".id=9101"));
            assertEquals(table, 1, mResolver.update(item, values(family[1], "two"), null, null));
            assertEquals(table, List.of("two"), read(as(USER, dir), column, table + ".id=9101"));
            assertEquals(table, 1, mResolver.delete(item, null, null));
            assertEquals(table, List.of(), read(as(USER, dir), column, table + ".id=9101"));
            // Directory URIs are expected to report the cursor dir MIME type, and item URIs the
            // item type.
            assertTrue(table, mResolver.getType(dir).startsWith(ContentResolver.CURSOR_DIR_BASE_TYPE));
            assertTrue(table, mResolver.getType(item).startsWith(ContentResolver.CURSOR_ITEM_BASE_TYPE));
        }
    }

    @Test
    public void userStatesBelongToTheirUser() {
        // A published category, 9201, for the state rows that refer to it.
        mResolver.insert(DatabaseContract.Categories.CONTENT_URI, values("id", 9201, "published", 1));
        // Each row holds the directory URI, whether the delete goes through the reset path, and
        // then column and value pairs; the same values are inserted once for each user.
        Object[][] states = {
                {DatabaseContract.CategoryStates.CONTENT_URI, true, "category_id", 9201, "category_status_id", 1},
                {DatabaseContract.FlashcardStates.CONTENT_URI, true,
                        "flashcard_id", 9202, "category_id", 9201, "flashcard_status_id", 1},
                {DatabaseContract.Bookmarks.CONTENT_URI, true,
                        "bookmarkable_id", 9202, "bookmarkable_type", "Flashcard", "context_id", 9201, "context_type", "Category"},
                {DatabaseContract.Notes.CONTENT_URI, true,
                        "notable_id", 9202, "notable_type", "Topic", "context_id", 0, "context_type", "Topic"},
                {DatabaseContract.Highlights.CONTENT_URI, false, "highlight_text", "a", "occurrence", 0,
                        "section_id", 0, "resource_id", 9202, "resource_type", "Topic"},
        };
        for (Object[] state : states) {
            Uri dir = (Uri) state[0];
            // Everything after the URI and the reset flag is the key and value list passed on to
            // values().
            Object[] values = Arrays.copyOfRange(state, 2, state.length);
            // The two inserts differ only in override_user_id, which gives one row per user with
            // identical content; only USER's item URI is kept.
            Uri mine = mResolver.insert(as(USER, dir), values(values));
            mResolver.insert(as(PREVIEWER, dir), values(values));

            // USER is expected to see only its own row, even though PREVIEWER holds an identical
            // one.
            assertEquals(dir.toString(), 1, count(as(USER, dir)));
            assertTrue(mResolver.getType(mine).startsWith(ContentResolver.CURSOR_ITEM_BASE_TYPE));
            // The update goes to the item URI returned by the insert, with USER appended, and
            // rewrites the same values; it still counts as one row.
            assertEquals(dir.toString(), 1, mResolver.update(as(USER, mine), values(values), null, null));
            // the reset removes every row of the user, the id one row
            Uri delete = (Boolean) state[1] ? path(dir, "reset") : mine;
            // Either route is expected to remove exactly USER's single row and leave PREVIEWER's
            // in place.
            assertEquals(dir.toString(), 1, mResolver.delete(as(USER, delete), null, null));
            assertEquals(dir.toString(), 0, count(as(USER, dir)));
            assertEquals(dir.toString(), 1, count(as(PREVIEWER, dir)));
        }
    }

    @Test
    public void questionnaireAnswersAreStoredPerQuestion() {
        // The questionnaire URI names the user and the questionnaire; appending question/3 narrows
        // it to one answer.
        Uri questionnaire = path(DatabaseContract.QuestionnaireState.CONTENT_URI, "user/" + USER + "/questionnaire/q1");
        Uri question = path(questionnaire, "question/3");
        // The insert goes to the bare directory, with user, questionnaire and question carried in
        // the values, and the row is then found through both path forms.
        mResolver.insert(DatabaseContract.QuestionnaireState.CONTENT_URI,
                values("hlt_user_id", USER, "questionnaire_id", "q1", "question_id", 3, "response", "yes"));

        assertEquals(List.of("yes"), read(question, "response", null));
        assertEquals(1, mResolver.update(question, values("response", "no"), null, null));
        assertEquals(List.of("no"), read(questionnaire, "response", null));
        // Deleting at questionnaire level removes its answers; there is one here, so the count is
        // 1.
        assertEquals(1, mResolver.delete(questionnaire, null, null));
        assertEquals(0, count(questionnaire));
    }

    @Test
    public void ownedOrdersAreThoseWithAReceiptActiveNow() {
        // Receipt times are set relative to now: 9301 started a second ago and has expires_at 0,
        // 9302 ran out a second ago, 9303 runs until 100 seconds from now, and USER's 9304 starts
        // 100 seconds from now.
        long now = System.currentTimeMillis();
        mResolver.insert(DatabaseContract.PurchaseOrderTypes.CONTENT_URI, values("id", 9301, "name", "Subscription"));
        for (int id = 9301; id <= 9304; id++) {
            mResolver.insert(DatabaseContract.PurchaseOrders.CONTENT_URI, values("id", id, "purchase_order_type_id", 9301));
        }
        Uri receipts = DatabaseContract.PurchaseReceipts.CONTENT_URI;
        Uri receipt = mResolver.insert(as(USER, receipts), receipt(9301, now - 1000, 0, 0));
        mResolver.insert(as(USER, receipts), receipt(9302, now - 2000, now - 1000, 0));
        mResolver.insert(as(USER, receipts), receipt(9303, now - 1000, now + 100000, 1));
        mResolver.insert(as(USER, receipts), receipt(9304, now + 100000, 0, 0));
        // PREVIEWER's active receipt for 9304 must not make 9304 owned for USER.
        mResolver.insert(as(PREVIEWER, receipts), receipt(9304, now - 1000, 0, 0));

        Uri owned = as(USER, DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED);
        // Owned means started, and either not yet expired or with expires_at 0, which gives 9301
        // and 9303; 9302 has expired and USER's 9304 has not started.
        assertEquals(List.of("9301", "9303"), read(owned, "purchase_orders.id", null));
        assertEquals(List.of("9301"), read(as(USER, DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_TRIAL),
                "purchase_orders.id", null));
        assertEquals(List.of("9301", "9302", "9303", "9304"),
                read(as(USER, DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_EXPIRED), "purchase_orders.id", null));
        // the default projections of the order lists
        assertEquals(2, count(owned));
        assertEquals(1, count(as(USER, DatabaseContract.PurchaseOrders.CONTENT_URI.buildUpon().appendPath("9301").build())));

        // Four receipts belong to USER; PREVIEWER's receipt is not counted.
        assertEquals(4, count(as(USER, receipts)));
        assertTrue(mResolver.getType(receipt).startsWith(ContentResolver.CURSOR_ITEM_BASE_TYPE));
        // Moving 9301's expiry to one millisecond ago leaves only 9303 owned.
        assertEquals(1, mResolver.update(receipt, values("expires_at", now - 1), null, null));
        assertEquals(List.of("9303"), read(owned, "purchase_orders.id", null));
        // The item URI returned by the insert is used for update and delete as it is, with no user
        // parameter.
        assertEquals(1, mResolver.delete(receipt, null, null));
        assertEquals(3, count(as(USER, receipts)));
    }

    @Test
    public void receiptChangesReachObserversUnlessMadeBySync() {
        // A one-element array lets the anonymous observer increment a count held in a local
        // variable.
        int[] changes = {0};
        // notifyForDescendants is false, so only notifications sent for the directory URI itself
        // reach this observer.
        mResolver.registerContentObserver(DatabaseContract.PurchaseReceipts.CONTENT_URI, false,
                new DatabaseObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        changes[0]++;
                    }
                });
        mResolver.insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, receipt(9311, 0, 0, 0));
        // The same insert, marked as made by the sync adapter, is expected to send no
        // notification, which leaves the count at 1.
        mResolver.insert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                DatabaseContract.PurchaseReceipts.CONTENT_URI), receipt(9312, 0, 0, 0));
        // Observer callbacks are posted to the main looper's handler, so it is drained before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, changes[0]);
    }

    @Test
    public void batchIsAppliedWholeOrNotAtAll() throws Exception {
        Uri flashcards = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Flashcards.CONTENT_URI);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Three operations: the flashcard, its image link, and an insert under 9401/answers, which
        // the provider refuses.
        operations.add(ContentProviderOperation.newInsert(flashcards).withValues(values("id", 9401)).build());
        operations.add(ContentProviderOperation.newInsert(DatabaseContract.FlashcardsImages.CONTENT_URI)
                .withValues(values("flashcard_id", 9401, "image_id", 9403)).build());
        operations.add(ContentProviderOperation.newInsert(path(flashcards, "9401/answers")).withValues(values("id", 9402)).build());

        // The failure on the third operation is expected to roll back the first two, so flashcard
        // 9401 is absent afterwards.
        assertThrows(UnsupportedOperationException.class,
                () -> mResolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, operations));
        assertEquals(List.of(), read(DatabaseContract.Flashcards.CONTENT_URI, "id", "id=9401"));

        // Without the refused insert, the batch returns one result per operation, two in all.
        operations.remove(2);
        assertEquals(2, mResolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, operations).length);
        assertEquals(List.of("9401"), read(DatabaseContract.Flashcards.CONTENT_URI, "id", "id=9401"));
        // The image link written in the batch can be read under the flashcard's images path.
        assertEquals(List.of("9403"), read(path(flashcards, "9401/images"), "flashcards_images.image_id", null));
    }

    @Test
    public void categoryTreeQueriesWalkAllDescendants() {
        // A three-level tree: 9501 at the top with type 9505, 9502 under it and 9503 under 9502;
        // the grandchild shows that the queries recurse deeper than one level.
        mResolver.insert(DatabaseContract.Categories.CONTENT_URI, values("id", 9501, "category_type_id", 9505, "parent_category_id", 0, "published", 1));
        mResolver.insert(DatabaseContract.Categories.CONTENT_URI, values("id", 9502, "parent_category_id", 9501, "number", 1, "published", 1));
        mResolver.insert(DatabaseContract.Categories.CONTENT_URI, values("id", 9503, "parent_category_id", 9502, "number", 2, "published", 1));
        // Each child category gets a flashcard with id category + 10, so 9512 and 9513, linked
        // through a visible product association.
        for (int category = 9502; category <= 9503; category++) {
            mResolver.insert(DatabaseContract.Flashcards.CONTENT_URI, values("id", category + 10));
            mResolver.insert(DatabaseContract.ProductAssociations.CONTENT_URI, values("category_id", category,
                    "asset_id", category + 10, "asset_type", "V3Flashcard", "visibility", 1));
        }
        Uri categories = DatabaseContract.Categories.CONTENT_URI;

        // category_stats on 9501 returns both descendants but not 9501 itself.
        assertEquals(List.of("9502", "9503"), read(as(USER, path(categories, "category_stats/9501")), "id", null));
        assertEquals(List.of("9502", "9503"), read(as(USER,
                path(categories, "category_recursive_assets/category_type_id/9505/asset_type/V3Flashcard")), "category_id", null));
        // The flashcards of every descendant of 9501 come back, including 9513 two levels down.
        assertEquals(List.of("9512", "9513"), read(as(USER, path(categories, "category_recursive_flashcards/category_id/9501")), "id", null));
    }

    @Test
    public void searchFindsTextWithApostrophes() {
        mResolver.insert(DatabaseContract.Categories.CONTENT_URI, values("id", 9602, "published", 1));
        mResolver.insert(DatabaseContract.Flashcards.CONTENT_URI, values("id", 9601, "question", "What's a zyxq dose?"));
        mResolver.insert(DatabaseContract.ProductAssociations.CONTENT_URI, values("category_id", 9602,
                "asset_id", 9601, "asset_type", "V3Flashcard", "visibility", 1));
        Uri search = DatabaseContract.FlashcardsFts.CONTENT_URI;

        // The term contains an apostrophe and starts lower-case where the question starts
        // upper-case, yet finds 9601; appendPath encodes the apostrophe in the URI.
        assertEquals(List.of("9601"), read(as(USER, search.buildUpon().appendPath("what's a zyxq").build()), "flashcards.id", null));
        // A term that shares only zyxq with the question finds nothing, so one matching word is
        // not enough.
        assertEquals(List.of(), read(as(USER, search.buildUpon().appendPath("zyxq dosage").build()), "flashcards.id", null));
    }

    @Test
    public void libraryListsAssetsTaggedWithBothTags() {
        // Attachment 9710 carries tags 9701, 9702 and 9703, while 9711 carries only 9701.
        for (int tag = 9701; tag <= 9703; tag++) {
            mResolver.insert(DatabaseContract.TagsAssets.CONTENT_URI, values("tag_id", tag, "asset_id", 9710, "asset_type", "Attachment"));
        }
        mResolver.insert(DatabaseContract.TagsAssets.CONTENT_URI, values("tag_id", 9701, "asset_id", 9711, "asset_type", "Attachment"));
        for (int attachment = 9710; attachment <= 9711; attachment++) {
            mResolver.insert(DatabaseContract.Attachments.CONTENT_URI, values("id", attachment, "name", "a"));
            // Both attachments get a visible association, so visibility does not decide the counts
            // below.
            mResolver.insert(DatabaseContract.ProductAssociations.CONTENT_URI, values("category_id", 0,
                    "asset_id", attachment, "asset_type", "Attachment", "visibility", 1));
        }
        // The secondary tag id is appended after the trailing slash.
        Uri library = path(DatabaseContract.TagsAssets.CONTENT_URI, "tag_primary/9701/tag_secondary/");

        // Primary tag 9701 with secondary 9702 matches only 9710; with 9704, which no asset
        // carries, nothing matches.
        assertEquals(1, count(as(USER, path(library, "9702"))));
        assertEquals(0, count(as(USER, path(library, "9704"))));
    }

    @Test
    public void hiddenContentShowsOnlyToPreviewers() {
        // Category 9801 is unpublished and 9802 published; topic 9803 gets an association with
        // visibility 0.
        mResolver.insert(DatabaseContract.Categories.CONTENT_URI, values("id", 9801, "published", 0));
        mResolver.insert(DatabaseContract.Categories.CONTENT_URI, values("id", 9802, "published", 1));
        mResolver.insert(DatabaseContract.Topics.CONTENT_URI, values("id", 9803));
        mResolver.insert(DatabaseContract.ProductAssociations.CONTENT_URI, values("category_id", 0,
                "asset_id", 9803, "asset_type", "Topic", "visibility", 0));
        String selection = "categories.id IN (9801, 9802)";
        Uri topic = path(DatabaseContract.ProductAssociations.CONTENT_URI, "topics/9803");

        // USER sees only the published category, while PREVIEWER sees both.
        assertEquals(List.of("9802"), read(as(USER, DatabaseContract.Categories.CONTENT_URI), "categories.id", selection));
        assertEquals(List.of("9801", "9802"), read(as(PREVIEWER, DatabaseContract.Categories.CONTENT_URI), "categories.id", selection));
        // Likewise, the topic with visibility 0 is returned only to PREVIEWER.
        assertEquals(List.of(), read(as(USER, topic), "topics.id", null));
        assertEquals(List.of("9803"), read(as(PREVIEWER, topic), "topics.id", null));
    }

    @Test
    public void dashboardWidgetsHiddenFromAllButPreviewers() {
        mResolver.insert(DatabaseContract.AppDashboards.CONTENT_URI, values("id", 9901, "platform", "mobile"));
        // Widget 9901 is linked with hidden 0 and 9902 with hidden 1, from widget - 9901.
        for (int widget = 9901; widget <= 9902; widget++) {
            mResolver.insert(DatabaseContract.DashboardWidgets.CONTENT_URI, values("id", widget));
            mResolver.insert(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI,
                    values("app_dashboard_id", 9901, "dashboard_widget_id", widget, "hidden", widget - 9901));
        }
        Uri widgets = path(DatabaseContract.AppDashboards.CONTENT_URI, "9901/dashboard_widgets");

        // USER gets only the widget that is not hidden, while PREVIEWER gets both.
        assertEquals(List.of("9901"), read(as(USER, widgets), "dashboard_widgets.id", null));
        assertEquals(List.of("9901", "9902"), read(as(PREVIEWER, widgets), "dashboard_widgets.id", null));
    }

    @Test
    public void unknownUrisAreRefused() {
        Uri unknown = path(DatabaseContract.BASE_CONTENT_URI, "no_such_table");
        Uri notQueryable = path(DatabaseContract.Notes.CONTENT_URI, "monographs/1");

        // An unknown table only needs to fail with some RuntimeException, while the notes
        // monographs path is expected to refuse query and delete with
        // UnsupportedOperationException.
        assertThrows(RuntimeException.class, () -> mResolver.query(unknown, null, null, null, null));
        assertThrows(RuntimeException.class, () -> mResolver.insert(unknown, values("id", 1)));
        assertThrows(UnsupportedOperationException.class, () -> mResolver.query(notQueryable, null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> mResolver.delete(notQueryable, null, null));
    }

    /**
     * The URI as the given user reads or writes it.
     */
    private static Uri as(String userId, Uri uri) {
        // The user is added as a query parameter, so the path, and with it the URI pattern it
        // matches, stays the same.
        return uri.buildUpon().appendQueryParameter("override_user_id", userId).build();
    }

    private static Uri path(Uri uri, String path) {
        // The string is appended as an already encoded path, so its slashes split it into several
        // segments, as in "9401/answers".
        return Uri.withAppendedPath(uri, path);
    }

    /**
     * Keys and values alternate, and each value is stored as its String.valueOf text; an
     * odd-length list throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static ContentValues values(Object... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        return values;
    }

    /**
     * Builds a receipt row for one order, with a platform receipt of "r" plus the order id;
     * expires_at 0 is how the ownership test writes a receipt with no end.
     */
    private static ContentValues receipt(int purchaseOrderId, long startsAt, long expiresAt, int trialMode) {
        return values("purchase_order_id", purchaseOrderId, "platform_receipt", "r" + purchaseOrderId,
                "starts_at", startsAt, "expires_at", expiresAt, "trial_mode", trialMode);
    }

    private int count(Uri uri) {
        // try-with-resources closes the cursor once it has been counted; a null cursor would fail
        // on getCount.
        try (Cursor cursor = mResolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * The values of one column of the rows the URI gives, in ascending order.
     */
    private List<String> read(Uri uri, String column, String selection) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = mResolver.query(uri, new String[]{column}, selection, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        // Sorting compares strings, which matches numeric order only because the ids compared in
        // these tests all have the same number of digits.
        values.sort(null);
        return values;
    }
}
