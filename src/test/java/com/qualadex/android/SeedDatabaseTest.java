/*
 * Checks a fresh install's copy of the seeded database twice over: against the schema and version
 * that DatabaseHelper would create, and through AssetHelper, the loaders and the singletons that
 * screens read. setUp writes the active user id to the default preferences, inserts that user
 * through the provider as a non-previewer and resets the App and FlashcardStatus singletons, in
 * that order, before any test asks them for data. Most tests then read fixed seeded ids and names.
 * The last test inserts the user again as a previewer and reads the same lists a second time.
 * schema and column read raw SQL from a database opened directly.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceManager;

import com.qualadex.android.loader.ChecklistLoader;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.LibraryListLoader;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.WidgetSocialProofConfig;
import com.qualadex.android.model.WidgetTodayConfig;
import com.qualadex.android.model.WidgetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The seeded database (src/main/sql) as a fresh install opens it, read through the provider by
 * AssetHelper and the loaders, for a signed-in user with no purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class SeedDatabaseTest {

    /**
     * One id serves as both the "active_user_id" preference and the id of the inserted user row,
     * so the two always name the same user.
     */
    private static final int USER = 9500;

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        // The user the sign-in creates; the provider's first use copies the seeded file.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt("active_user_id", USER).commit();
        // Previewer 0: unpublished categories and hidden flashcards must stay out of the lists
        // until unpublishedCategoriesAndHiddenFlashcardsStayHiddenButFromPreviewers signs in again
        // with 1.
        signIn(0);
        // Both singletons are reset after the user exists, so their next getInstance builds them
        // from this test's database and user, not from state cached by an earlier test.
        App.destroy();
        FlashcardStatus.destroy();
    }

    @Test
    public void firstOpenCopiesTheSeededFileWithTheSchemaOfDatabaseHelper() throws Exception {
        // The seeded app row's purchase order type is "Subscription", the same name
        // subscriptionsAreOfferedAndNoneIsOwned passes to the order queries.
        assertEquals("Subscription", App.getInstance(mContext).getPurchaseOrderTypeName());
        // The file is opened straight from its path, read-only and outside the provider, so the
        // comparison sees it as it sits on disk after setUp's user insert.
        SQLiteDatabase seeded = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DatabaseHelper.DB_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // An in-memory database that is given DatabaseHelper's onCreate holds the schema a fresh
        // build would create, so it can be compared with the seeded file.
        SQLiteDatabase created = SQLiteDatabase.create(null);
        new DatabaseHelper(mContext).onCreate(created);
        // DB_VERSION is private, so it is read by reflection. The seeded file's user_version must
        // equal it, or the file would not be taken as is.
        Field version = DatabaseHelper.class.getDeclaredField("DB_VERSION");
        version.setAccessible(true);
        assertEquals(version.getInt(null), seeded.getVersion());
        // schema lists every table, index, view and trigger with its SQL text, sorted by name. Any
        // extra object, or any change in a column or constraint, on either side makes the two
        // lists differ.
        assertEquals(schema(created), schema(seeded));
        // no upgrade step ran, and nothing but the signed-in user is the app's own
        assertEquals(List.of("0", "1", "0"), column(seeded, "SELECT (SELECT count(*) FROM sync_history) UNION ALL"
                + " SELECT (SELECT count(*) FROM user) UNION ALL SELECT (SELECT count(*) FROM purchase_receipts)"));
        seeded.close();
        created.close();
    }

    @Test
    public void aCategoryHoldsAFlashcardOfEachQuestionTypeWithItsAnswers() {
        // The third argument is the one that lets an unpublished category load. It stays false
        // here, so category 1 must be published.
        assertEquals("Fundamentals", AssetHelper.loadCategory(mResolver, 1, false, false).getName());
        Set<String> types = new HashSet<>();
        // Every flashcard of category 1 adds its question type to the set and must carry at least
        // one answer. The assertion message is the type, so a failure names it.
        for (FlashcardAsset flashcard : AssetHelper.loadFlashcards(mContext, 1, false)) {
            String type = flashcard.getQuestionType();
            types.add(type);
            ArrayList<AnswerAsset> answers = flashcard.getAnswers();
            assertFalse(type, answers.isEmpty());
            // endsWith matches both "Numeric Entry" and "Fractional Numeric Entry". Each of them
            // passes if the first answer holds valid data of either kind.
            if (type.endsWith("Numeric Entry")) {
                assertTrue(answers.get(0).getAnswerAsNumericEntry().hasValidNumericEntryData()
                        || answers.get(0).getAnswerAsNumericEntry().hasValidFractionalEntryData());
            } else if ("Blank Text Completion".equals(type)) {
                // The answers fill whole rows of the blank-text columns: with 3 columns, 6 answers
                // pass and 7 fail.
                assertEquals(0, answers.size() % flashcard.getBlankTextColumns());
            } else if ("Matrix Grid".equals(type)) {
                // There is one column header more than there are entries in the first answer's
                // correct list: for example, 4 headers need 3 entries.
                assertEquals(flashcard.getMatrixGridColumnHeaders().size() - 1, answers.get(0).getMatrixGridCorrect().size());
            }
        }
        // Set equality: category 1 must hold exactly these eight types, with no type missing and
        // none extra.
        assertEquals(Set.of("Multiple Choice", "Single Correct SATA", "Ordered Response", "Numeric Entry",
                "Fractional Numeric Entry", "Blank Text Completion", "Matrix Grid", "Hotspot"), types);
        // Hotspot 8's image id must resolve to a stored image.
        assertNotNull(AssetHelper.loadImage(mResolver, AssetHelper.loadHotspot(mResolver, 8).getImageId()));
        FlashcardStatus statuses = FlashcardStatus.getInstance(mContext);
        // The four status values must be 1, 2, 3 and 4, each used once, in any order.
        assertEquals(Set.of(1, 2, 3, 4), Set.of(statuses.green, statuses.yellow, statuses.red, statuses.unanswered));

        // the other content: a topic with its subtopic, a module's items, the library's tagged videos
        assertEquals("Heart Sounds", AssetHelper.loadTopicAssetSubtopics(mContext, 1).get(0).getTitle());
        // Learning module 1 counts 3 items.
        assertEquals(3, AssetHelper.loadLearningModuleAssetForCards(mResolver, 1).getTotalItems());
        TagAsset skills = new TagAsset();
        skills.setId(1);
        TagAsset videos = new TagAsset();
        videos.setId(2);
        // Tag 1 and tag 2 filter the library. The first list the loader returns must hold 2
        // assets.
        assertEquals(2, new LibraryListLoader(mContext, skills, videos).loadInBackground().get(0).assets.size());
    }

    @Test
    public void theBottomBarHasFiveItemsTheHomeScreenCanOpen() {
        // The group is found by its name, so the test does not depend on its id.
        int groupId = AssetHelper.loadNavigationGroupByName(mResolver, "bottom_navigation").getId();
        List<String> items = new ArrayList<>();
        // Each entry is recorded as name:destination, so the final list checks names, destinations
        // and sort order at once.
        for (NavigationItemAsset item : AssetHelper.loadNavigationItemsByGroupIdWithOwnership(mContext, groupId, null)) {
            items.add(item.getName() + ":" + item.getNavigationDestination());
            assertTrue(NavigationDestination.isSupported(mContext, item.getNavigationDestination()));
            // Setup creates no receipt, so no bottom-bar item may count as purchased.
            assertFalse(item.isPurchased());
            // A 0 result means no drawable is named nav_icon_ plus the icon id. Both the normal
            // and the active icon must exist.
            assertNotEquals(0, Utils.getResourceDrawableFromString(mContext, "nav_icon_" + item.getNavigationIconId()));
            assertNotEquals(0, Utils.getResourceDrawableFromString(mContext, "nav_icon_" + item.getActiveNavigationIconId()));
        }
        assertEquals(List.of("Home:dashboard", "Quizzes:quiz_categories", "Library:library", "Topics:topic_categories",
                "Messages:messages"), items);
    }

    @Test
    public void theHomeDashboardHoldsAWidgetOfEachType() throws Exception {
        // Navigation item "1" is the Home entry, and its resource id is the dashboard whose
        // widgets are read below.
        NavigationItemAsset home = AssetHelper.loadNavigationItem(mContext, "1");
        HashMap<String, DashboardWidgetAsset> widgets = new HashMap<>();
        // The selection drops join rows that have no widget. The sort order keeps widgets in
        // dashboard order, so putIfAbsent keeps the first widget of each type.
        Cursor cursor = mResolver.query(DatabaseContract.AppDashboardsDashboardWidgets.buildAppDashboardUri(String.valueOf(home.getResourceId())),
                new String[]{"dashboard_widgets.*"}, "dashboard_widgets.id IS NOT NULL", null, "app_dashboards_dashboard_widgets.sort_order ASC");
        while (cursor.moveToNext()) {
            DashboardWidgetAsset widget = new DashboardWidgetAsset(cursor);
            widgets.putIfAbsent(widget.getWidgetType(), widget);
            // A widget that names a navigation group must find items in it.
            if (widget.getNavigationGroupId() != 0) {
                assertFalse(AssetHelper.loadNavigationItemsByGroupId(mContext, widget.getNavigationGroupId(), null).isEmpty());
            }
        }
        cursor.close();
        Set<String> types = new TreeSet<>();
        // Every public constant of WidgetType is a type name, read by reflection. A newly added
        // constant with no seeded widget therefore fails the comparison below.
        for (Field field : WidgetType.class.getFields()) {
            types.add((String) field.get(null));
        }
        assertEquals(types, new TreeSet<>(widgets.keySet()));

        // The today widget's config JSON is parsed, and its quick-start navigation item must open
        // flashcard_quickstart.
        WidgetTodayConfig today = AssetFactory.createAssetFromResponse(WidgetTodayConfig.class, widgets.get("today").getConfig());
        assertEquals("flashcard_quickstart", AssetHelper.loadNavigationItem(mContext,
                String.valueOf(today.today_quick_start_nav_item_id)).getNavigationDestination());
        WidgetSocialProofConfig socialProof = AssetFactory.createAssetFromResponse(WidgetSocialProofConfig.class,
                widgets.get("social_proof").getConfig());
        // The social proof widget's attachment id must load an attachment.
        assertNotNull(AssetHelper.loadAttachment(mResolver, socialProof.social_proof_attachment_id));
        // The showcase widget and the block widget must each link exactly one deck. The widget
        // type is the assertion message.
        for (String deckWidget : new String[]{"showcase", "block"}) {
            cursor = mResolver.query(DatabaseContract.DashboardWidgetsDecks.buildDecksUri(String.valueOf(widgets.get(deckWidget).getId())),
                    new String[]{"decks.id"}, null, null, null);
            assertEquals(deckWidget, 1, cursor.getCount());
            cursor.close();
        }
    }

    @Test
    public void subscriptionsAreOfferedAndNoneIsOwned() {
        List<String> orders = new ArrayList<>();
        // Each order is written as name:free, or as name plus its store product id, so the list
        // checks names, prices and order together.
        for (PurchaseOrderAsset order : AssetHelper.loadAllPurchaseOrders(mResolver, "Subscription")) {
            orders.add(order.getName() + (order.isFree() ? ":free" : ":" + order.getGoogleProductId()));
        }
        assertEquals(List.of("Free:free", "Monthly:com.qualadex.cdl.subscription.monthly",
                "Yearly:com.qualadex.cdl.subscription.yearly"), orders);
        // With no receipts, nothing is owned: orders, order categories and order navigation items
        // all come back empty.
        assertTrue(AssetHelper.loadPurchaseOrdersOwned(mResolver, null, true, false, false, false, false).isEmpty());
        assertTrue(AssetHelper.loadPurchaseOrderCategoriesOwned(mResolver, null).isEmpty());
        assertTrue(AssetHelper.loadPurchaseOrderNavigationItemsOwned(mResolver, null).isEmpty());

        // the highest order's items are what search covers
        PurchaseOrderAsset highest = AssetHelper.loadPurchaseOrderHighestIgnoreOwnership(mResolver, "Subscription");
        Set<String> destinations = new HashSet<>();
        // The highest order's navigation items must reach at least these three destinations.
        // Others may be present as well.
        for (NavigationItemAsset item : AssetHelper.loadNavigationItems(mResolver, highest.getId())) {
            destinations.add(item.getNavigationDestination());
        }
        assertTrue(destinations.containsAll(Set.of("quiz_categories", "topic_categories", "attachment_categories")));
    }

    @Test
    public void theOnboardingChecklistLoadsAndTicksOffItsActions() {
        // The seeded "Onboarding" checklist has no state before any action, so getChecklistState
        // is null.
        ChecklistAsset checklist = new ChecklistLoader(mContext, "Onboarding").loadInBackground();
        assertEquals("Get started", checklist.getDisplayName());
        assertNull(checklist.getChecklistState());
        for (ChecklistItemAsset item : checklist.getChecklistItems()) {
            // Every item must point to a navigation item that loads, and the item's display name
            // labels a failure.
            assertNotNull(item.getDisplayName(), AssetHelper.loadNavigationItem(mContext, String.valueOf(item.getNavigationItemId())));
        }
        assertEquals(3, checklist.getChecklistItems().size());

        // Completing the "View Bookmarks" action marks item 2. The checklist is loaded again to
        // read the saved state, which lists only item 2 and stays incomplete because 3 items
        // exist.
        ChecklistHelper.completedChecklistAction(mContext, "View Bookmarks");
        checklist = new ChecklistLoader(mContext, "Onboarding").loadInBackground();
        assertEquals(List.of(2), checklist.getChecklistState().getCompletedChecklistItemIds());
        assertFalse(checklist.getChecklistState().isCompleted());
    }

    @Test
    public void unpublishedCategoriesAndHiddenFlashcardsStayHiddenButFromPreviewers() {
        // Category 5 is unpublished, so it loads only when the third argument is true.
        assertNull(AssetHelper.loadCategory(mResolver, 5, false, false));
        assertEquals("Pharmacology (coming soon)", AssetHelper.loadCategory(mResolver, 5, true, false).getName());
        // From root 0 a non-previewer sees these categories, without 5. Flashcards 1 to 8 come
        // back in id order, and 9 is left out.
        assertEquals(Set.of(1, 2, 3, 4, 30, 40), categoryIds());
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8), flashcardIds());

        // The user is inserted again under the same id with previewer 1. The following assertions
        // expect category 5 and flashcard 9 to appear, with nothing else changing.
        signIn(1);
        assertEquals(Set.of(1, 2, 3, 4, 5, 30, 40), categoryIds());
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9), flashcardIds());
    }

    /**
     * Inserts the user row for USER with the given previewer flag, through the provider's user
     * URI.
     */
    private void signIn(int previewer) {
        ContentValues user = new ContentValues();
        user.put("id", USER);
        user.put("first_name", "Ada");
        user.put("previewer", previewer);
        mResolver.insert(DatabaseContract.User.CONTENT_URI, user);
    }

    private Set<Integer> categoryIds() {
        Set<Integer> ids = new HashSet<>();
        // Root 0 with recursion gathers categories at every depth, so subcategories count as well.
        for (CategoryAsset category : AssetHelper.loadCategorySubcategoriesRecursive(mResolver, 0)) {
            ids.add(category.getId());
        }
        return ids;
    }

    private List<Integer> flashcardIds() {
        List<Integer> ids = new ArrayList<>();
        // Reads category 1 with the flag false, the same call the first content test makes, so the
        // lists differ only by the user's previewer flag.
        for (FlashcardAsset flashcard : AssetHelper.loadFlashcards(mContext, 1, false)) {
            ids.add(flashcard.getId());
        }
        return ids;
    }

    private static List<String> schema(SQLiteDatabase db) {
        // Entries internal to SQLite and Android's android_metadata table are left out, and an
        // object without SQL gives an empty text. Ordering by name makes the two lists comparable
        // line by line.
        return column(db, "SELECT type || ' ' || name || ': ' || IFNULL(sql, '') FROM sqlite_master"
                + " WHERE name NOT LIKE 'sqlite_%' AND name <> 'android_metadata' ORDER BY name");
    }

    /**
     * Returns the first column of every result row as text, in row order, and closes the cursor
     * even if reading fails.
     */
    private static List<String> column(SQLiteDatabase db, String sql) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }
}
