/*
 * Turns content URIs into SQLite reads and writes for the rest of the app. Each entry point first
 * maps the URI to a DatabaseUriEnum constant through the matcher. insert writes the row and
 * returns a URI naming it, update and delete narrow one table with buildSimpleSelection, and query
 * runs either inline recursive SQL or a joined selection from buildExpandedSelection. Rows that
 * belong to a user are tied to the user from getCurrentUserId, and shared visibility fragments let
 * previewer users see unpublished or hidden content. Writes call notifyChange, and applyBatch
 * wraps several operations in one transaction.
 */
package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.Taggable;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;

/**
 * Content provider that handles database access.
 * <p>
 * Content provider over the DatabaseHelper database. Most URIs go through the SelectionBuilder
 * path, but a few run recursive SQL written here, which binds its own arguments in the order its
 * placeholders appear.
 */
public class DatabaseProvider extends ContentProvider {

	/**
     * Database helper, which creates/updates the DB on demand.
     */
    private DatabaseHelper mOpenHelper;

    /**
     * URI matcher used to determine which URI was requested.
     * This must be assigned before buildSimpleSelection runs, since the first step calls matchUri
     * on it.
     */
    private DatabaseProviderUriMatcher mUriMatcher;

    /**
     * Called to initialize the provider.
     */
    @Override
    public boolean onCreate() {
        // Only the helper object is made here. SQLiteOpenHelper does not open or create the
        // database file until the first getReadableDatabase or getWritableDatabase call, so
        // onCreate stays cheap on the main thread where providers are created.
        mOpenHelper = new DatabaseHelper(getContext());
        // The matcher has to exist before any query, insert, update, delete or getType call,
        // because each of those matches the URI before it touches the database.
        mUriMatcher = new DatabaseProviderUriMatcher();
        // Returning true reports that the provider loaded. A problem opening the database does not
        // show up here; it shows up at the first call that asks the helper for a database.
        return true;
    }

    /**
     * Applies the operations as one unit and returns one result per operation, in list order. Each
     * operation calls back into this provider's insert, update or delete. Those calls get their
     * database from the same helper, which hands out the database it already has open, so their
     * writes land inside the transaction opened below. For example, an insert followed by an
     * update either both take effect or neither does.
     */
    @Override
    public @NonNull
    ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

    	// Get a writable instance of the database.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // Declared outside the try block so that it can be returned after the finally block. It is
        // only read on the path where the loop finished without throwing.
        ContentProviderResult[] results;

        // Begin a new transaction and apply the operations.
        db.beginTransaction();
        // If any operation throws, setTransactionSuccessful is never reached and endTransaction
        // rolls back every earlier operation of the batch, so the whole batch is applied or none
        // of it is. An empty list commits an empty transaction and returns an empty array.
        try {
            // The size is read once and fixes the length of the results array, so there is exactly
            // one result slot per operation.
            final int operationSize = operations.size();
            results = new ContentProviderResult[operationSize];
            for (int idx = 0; idx < operationSize; ++idx) {
                // The results filled so far are passed in so a later operation can take a
                // back-reference to the result of an earlier one. Entries at idx and beyond are
                // still null at that point.
                results[idx] = operations.get(idx).apply(this, results, idx);
            }
            // Once the transaction is marked successful, endTransaction commits even if something
            // in between throws. For that reason nothing that can fail should be placed between
            // this call and the finally block.
            db.setTransactionSuccessful();
        } finally {
        	// End the transaction.
            db.endTransaction();
        }

        // Results are only returned when the batch committed; on failure the exception leaves this
        // method instead.
        return results;
    }

    /**
     * Deletes the database and recreates it.
     */
    private void deleteDatabase() {
        Debug.v("Deleting and recreating database.");
        // The helper is closed before the file is deleted, and a new helper is made afterwards, so
        // later calls open a fresh database rather than the deleted one.
        mOpenHelper.close();
        DatabaseHelper.deleteDatabase(getContext());
        // Replacing the field makes every later call, including the public getWritableDatabase, go
        // through a new helper. That helper opens lazily, so the schema is created again at the
        // first database access after the reset.
        mOpenHelper = new DatabaseHelper(getContext());
    }

    /**
     * Deletes a row(s) in the database, according to the URI path
     * and any additional selection information.
     *
     * @param uri       Path of the resource(s) to delete
     *                  (table from which to delete the row(s)).
     * @param selection Optional selection information, overriding
     *                  the selection information in the URI.
     * @return Returns the number of rows deleted.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // The base URI means the whole database. It is dropped and recreated, and 1 is returned
        // whatever the number of rows that were removed.
        if (uri.equals(DatabaseContract.BASE_CONTENT_URI)) { // handle deleting database
            // Only an exact match with the base URI takes this path. A URI below it, such as a
            // table or row URI, goes to the selection branch instead.
            deleteDatabase();
            // Observers are notified about the base URI itself, after the new helper is in place,
            // so anything that re-queries at once sees the fresh, empty database.
            notifyChange(uri);
            // The selection and its arguments are ignored on this path; the whole database is
            // removed whatever they say.
            return 1;
        } else {
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            // update and delete share this mapping. A URI that only buildExpandedSelection knows,
            // such as PURCHASE_ORDERS_OWNED, works for query but throws
            // UnsupportedOperationException here.
            final SelectionBuilder builder = buildSimpleSelection(uri);
            // The caller's selection is added to the one derived from the URI.
            final int rowsDeleted = builder.where(selection, selectionArgs).delete(db);
            // The change is announced even when rowsDeleted is 0, unless the sync adapter made the
            // call.
            notifyChange(uri);
            // The count is the number of rows removed by the combined where clause, that is, the
            // URI-derived filter together with the caller's selection.
            return rowsDeleted;
        }
    }

    /**
     * Reads the MIME type stored on the matched enum constant. No database access happens, so this
     * works before the database has ever been opened.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        return mUriMatcher.matchUri(uri).contentType;
    }

    /**
     * Goes through the current helper, which deleteDatabase replaces.
     */
    public SQLiteDatabase getWritableDatabase() {
        // The database returned belongs to the current helper. A whole-database delete closes that
        // helper, so a reference kept from before the delete points at a closed database and the
        // caller must ask again.
        return mOpenHelper.getWritableDatabase();
    }

    /**
     * Writes in two layers. A URI whose enum constant carries a table name is written straight
     * into that table; the switch then only picks the URI to return. The cases that hold per-user
     * rows add user_id to the values and write their own table, returning a URI built from the new
     * row id. The remaining cases return a URI built from a key column in the values, or a fixed
     * collection URI.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // The URI is matched once; both the table write and the switch below work from this one
        // value.
        final DatabaseUriEnum matchEnum = mUriMatcher.matchUri(uri);

        // URI types backed by a table are written straight into it; the switch below
        // only builds the returned uri for them.
        final String table = matchEnum.table;
        // Table-backed types are written with CONFLICT_REPLACE, so a row clashing on a unique key
        // is replaced rather than rejected.
        if (table != null) {
            // The row id from this write is discarded; the switch builds the returned URI from the
            // values instead. With REPLACE, a clash deletes the old row and inserts a new one, so
            // any column missing from values takes its default rather than keeping the old data.
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            notifyChange(uri);
        }

        // Dispatch on the matched URI type.
        switch (matchEnum) {
            // put replaces any user_id the caller supplied. It also changes the caller's
            // ContentValues object, so if the same object is reused for another insert it still
            // carries this user id.
            case CATEGORY_STATES: {
                // User-scoped state rows take the user id from the URI override or the active
                // user. The returned URI is built from the SQLite row id, which is -1 when the
                // insert fails.
                values.put("user_id", getCurrentUserId(uri));
                // When a REPLACE clashes on a unique column other than the row id, SQLite deletes
                // the old row and inserts one with a new row id. A URI returned by an earlier
                // insert of the same state then no longer names a row.
                long id = db.insertWithOnConflict("category_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.CategoryStates.buildCategoryStateUri(String.valueOf(id));
            }
            // The id placed in the returned URI is the SQLite row id. FLASHCARD_STATE_ID
            // selections compare their URI segment with the _id column.
            case FLASHCARD_STATES: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("flashcard_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.FlashcardStates.buildFlashcardStateUri(String.valueOf(id));
            }
            // Purchase orders get the collection URI back; no key from the values is used.
            case PURCHASE_ORDERS:
                return DatabaseContract.PurchaseOrders.CONTENT_URI;
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS:
                // The returned URI names the navigation item, using the id in the values. If that
                // key is absent, getAsString gives null.
                return DatabaseContract.NavigationItems.buildPurchaseOrderDirUri(values.getAsString("id"));
            case FLASHCARDS:
                // From here on, most content types return an entry URI keyed by a column read back
                // from the values rather than by the SQLite row id. The values must carry that key
                // column for the URI to name the inserted row.
                return DatabaseContract.Flashcards.buildFlashcardUri(values.getAsString("id"));
            case FLASHCARDS_ID_IMAGES:
            // Both link-table forms return the URI of the linked image, taken from image_id, not a
            // URI for the link row.
            case FLASHCARDS_IMAGES:
                return DatabaseContract.Images.buildImageUri(values.getAsString("image_id"));
            case FLASHCARDS_ID_ATTACHMENTS:
            case FLASHCARDS_ATTACHMENTS:
                return DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("attachment_id"));
            case CATEGORIES:
                return DatabaseContract.Categories.buildCategoryUri(values.getAsString("id"));
            case CATEGORY_TYPES:
                return DatabaseContract.CategoryTypes.buildCategoryTypeUri(values.getAsString("id"));
            case ANSWERS:
                return DatabaseContract.Answers.buildAnswerUri(values.getAsString("id"));
            case IMAGES:
                return DatabaseContract.Images.buildImageUri(values.getAsString("id"));
            case MATHML_IMAGES:
                // MathML images are keyed by name. The returned URI carries the name value, and
                // MATHML_IMAGES_NAME selections match on the name column too.
                return DatabaseContract.MathmlImages.buildMathmlImageUri(values.getAsString("name"));
            case SYNC_HISTORY_ASSET_URI:
            case SYNC_HISTORY:
                // Both URI types return the same history URI.
                return DatabaseContract.SyncHistory.buildSyncHistoryUri(values.getAsString("asset_uri"));
            case SYNC_USER_HISTORY_ASSET_URI:
            case SYNC_USER_HISTORY:
                // Keyed by asset_uri alone. The current user is not part of the returned URI,
                // although the row itself is per user.
                return DatabaseContract.SyncUserHistory.buildSyncUserHistoryUri(values.getAsString("asset_uri"));
            case CASES:
                return DatabaseContract.Cases.buildCaseUri(values.getAsString("id"));
            case CASES_ID_IMAGES:
            case CASES_IMAGES:
                return DatabaseContract.Images.buildImageUri(values.getAsString("image_id"));
            case PRODUCT_VAR_TYPES:
                // Product var types return a URI keyed by their key column. PRODUCT_VAR_TYPES_ID
                // selections, by contrast, match the id column.
                return DatabaseContract.ProductVarTypes.buildProductVarTypeUri(values.getAsString("key"));
            case PRODUCT_VARS:
                return DatabaseContract.ProductVars.buildProductVarUri(values.getAsString("id"));
            case PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS:
                return DatabaseContract.ProductVarTypes.buildProductVarDirUri(values.getAsString("key"));
            case APP:
                return DatabaseContract.App.CONTENT_URI;
            case PURCHASE_ORDER_ID_CATEGORIES:
            case PURCHASE_ORDERS_CATEGORIES:
                // Each purchase order link type returns a directory URI built from the linked
                // item's id. Two orders linked to the same category therefore get the same URI
                // back.
                return DatabaseContract.PurchaseOrders.buildCategoriesDirUri(values.getAsString("category_id"));
            case PURCHASE_ORDER_ID_NAVIGATION_ITEMS:
            case PURCHASE_ORDERS_NAVIGATION_ITEMS:
                return DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(values.getAsString("navigation_item_id"));
            case PURCHASE_ORDER_ID_ATTACHMENTS:
            case PURCHASE_ORDERS_ATTACHMENTS:
                return DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(values.getAsString("attachment_id"));
            case PURCHASE_ORDER_ID_FEATURES:
            case PURCHASE_ORDERS_FEATURES:
                return DatabaseContract.PurchaseOrders.buildFeaturesDirUri(values.getAsString("feature"));
            case PURCHASE_ORDER_ID_LEARNING_MODULES:
            case PURCHASE_ORDERS_LEARNING_MODULES:
                return DatabaseContract.PurchaseOrders.buildLearningModulesDirUri(values.getAsString("learning_module_id"));
            case PURCHASE_ORDER_ID_APP_DASHBOARDS:
                return DatabaseContract.PurchaseOrders.buildAppDashboardsDirUri(values.getAsString("app_dashboard_id"));
            case PURCHASE_ORDER_TYPES:
                return DatabaseContract.PurchaseOrderTypes.buildPurchaseOrderTypeUri(values.getAsString("id"));
            case CATEGORY_STATUSES:
                return DatabaseContract.CategoryStatuses.CONTENT_URI;
            case FLASHCARD_STATUSES:
                return DatabaseContract.FlashcardStatuses.CONTENT_URI;
            case USER:
            case USER_ID:
                // Both user URI forms return the user collection URI, whatever id the written row
                // has.
                return DatabaseContract.User.CONTENT_URI;
            case PURCHASE_RECEIPTS: {
                // Receipts are stamped with the user like the state tables. The owned-order
                // queries later keep only receipts whose user_id equals the current user, so this
                // stamp decides whose purchase the receipt counts as.
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("purchase_receipts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.PurchaseReceipts.buildPurchaseReceiptUri(String.valueOf(id));
            }
            case USER_STATES: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("user_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.UserStates.buildUserStateUri(String.valueOf(id));
            }
            case BOOKMARKS: {
                values.put("user_id", getCurrentUserId(uri));
                // The bookmark joins in the flashcard and search queries read rows back by
                // bookmarks.user_id and deleted=0. A bookmark shows up there only while its
                // deleted flag is 0.
                long id = db.insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.Bookmarks.buildBookmarksUri(String.valueOf(id));
            }
            case HIGHLIGHTS: {
                values.put("user_id", getCurrentUserId(uri));
                // Adds one to the stored count for this date and user, or stores 1 when no row
                // exists yet. A stored count of 3 becomes 4. The ContentValues are not used here.
                long id = db.insertWithOnConflict("highlights", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                // The row id from the REPLACE write into highlights becomes the path of the
                // returned highlights URI.
                return DatabaseContract.Highlights.buildHighlightsUri(String.valueOf(id));
            }
            case NOTES: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("notes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.Notes.buildNoteUri(String.valueOf(id));
            }
            case TOPIC_STATES: {
                values.put("user_id", getCurrentUserId(uri));
                // Topic states written here feed the 'viewed' joins in query. Only rows with
                // status 'viewed' and deleted 0 count as a view there.
                long id = db.insertWithOnConflict("topic_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.TopicStates.buildTopicStateUri(String.valueOf(id));
            }
            case ASSET_ASSOCIATION_STATES: {
                values.put("user_id", getCurrentUserId(uri));
                // These rows are joined back by asset_association_id and user_id in the module
                // section, grouping and learning module queries.
                long id = db.insertWithOnConflict("asset_association_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.AssetAssociationStates.buildAssetAssociationStateUri(String.valueOf(id));
            }
            case QUESTIONS_ANSWERED_COUNT_STATES: {
                values.put("user_id", getCurrentUserId(uri));
                // A direct write of a count row. The increment URI handled next is the path that
                // raises an existing count by one.
                long id = db.insertWithOnConflict("questions_answered_count_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.QuestionsAnsweredCountStates.buildQuestionsAnsweredCountStateUri(String.valueOf(id));
            }
            case QUESTIONS_ANSWERED_COUNT_STATES_INCREMENT_DATE: {
                // Increment the answered count for the date, starting from zero.
                String userId = getCurrentUserId(uri);
                // The date comes from the URI, not from the values. Example: with no row yet for
                // this date and user, the subquery gives NULL, IFNULL turns it into 0, and 1 is
                // stored. With a stored count of 7, 8 is stored. The row is only overwritten in
                // place if the table has a unique key over date and user_id; the date and user are
                // each bound twice because the statement names them twice.
                String date = DatabaseContract.QuestionsAnsweredCountStates.getQuestionsAnsweredCountStateDate(uri);
                // The read of the old count and the write of the new one happen in a single
                // statement.
                db.execSQL(
                        "INSERT OR REPLACE INTO questions_answered_count_states (date, user_id, count) " +
                        "VALUES(?, ?, IFNULL((SELECT count FROM questions_answered_count_states " +
                        "WHERE date=? AND user_id=?), 0) + 1)",
                        new String[]{date, userId, date, userId}
                );

                notifyChange(uri);

                // The request URI is returned as is, since no new row id is produced.
                return uri;
            }
            case ATTACHMENT_STATES: {
                values.put("user_id", getCurrentUserId(uri));
                // Attachment states are read back through joins on attachment_id and the current
                // user, so a row written here only changes that user's view of the attachment.
                long id = db.insertWithOnConflict("attachment_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.AttachmentStates.buildAttachmentStateUri(String.valueOf(id));
            }
            case RATING_STATES: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("rating_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.RatingStates.buildRatingStateUri(String.valueOf(id));
            }
            case CHECKLIST_STATES: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("checklist_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.ChecklistStates.buildChecklistStateUri(String.valueOf(id));
            }
            case FLASHCARD_STATES_ANSWERS:
                return DatabaseContract.FlashcardStatesAnswers.buildFlashcardStateDirUri(
                        String.valueOf(values.getAsString("flashcard_state_id")));
            case NAVIGATION_ICONS:
                return DatabaseContract.NavigationIcons.CONTENT_URI;
            case NAVIGATION_ICONS_ID:
                return DatabaseContract.NavigationIcons.buildNavigationIconUri(values.getAsString("id"));
            case NAVIGATION_GROUPS:
                return DatabaseContract.NavigationGroups.CONTENT_URI;
            case NAVIGATION_GROUPS_ID:
                return DatabaseContract.NavigationGroups.buildNavigationGroupUri(values.getAsString("id"));
            case NAVIGATION_ITEMS:
                return DatabaseContract.NavigationItems.CONTENT_URI;
            case NAVIGATION_ITEMS_ID:
                return DatabaseContract.NavigationItems.buildNavigationItemUri(values.getAsString("id"));
            case ATTACHMENTS:
                return DatabaseContract.Attachments.CONTENT_URI;
            case ATTACHMENTS_ID:
                return DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("id"));
            case CROSS_SELLS:
                // Cross-sells are keyed by _id in the returned URI, while most synced content
                // tables here use id.
                return DatabaseContract.CrossSells.buildCrossSellUri(values.getAsString("_id"));
            case HOTSPOTS:
                return DatabaseContract.Hotspots.buildHotspotUri(values.getAsString("id"));
            case USER_QUIZZES: {
                values.put("user_id", getCurrentUserId(uri));
                // CONFLICT_IGNORE keeps an existing quiz row, and in that case the insert returns
                // -1. The returned URI is therefore built from the "_id" in the values, not from
                // the row id.
                db.insertWithOnConflict("user_quizzes", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                notifyChange(uri);
                return DatabaseContract.UserQuiz.buildUserQuizUri(values.getAsString("_id"));
            }
            case USER_QUIZZES_FLASHCARDS:
                // Returns the URI of the quiz the flashcard was added to, taken from user_quiz_id,
                // rather than a URI for the link row.
                return DatabaseContract.UserQuizzesFlashcards.buildUserQuizUri(values.getAsString("user_quiz_id"));
            case THEMES:
                return DatabaseContract.Themes.CONTENT_URI;
            case THEMES_ID:
                return DatabaseContract.Themes.buildThemeUri(values.getAsString("id"));
            case ANNOTATIONS:
                return DatabaseContract.Annotations.buildAnnotationUri(values.getAsString("id"));
            case TOPICS:
                return DatabaseContract.Topics.buildTopicUri(values.getAsString("id"));
            case ASSET_ASSOCIATIONS:
                return DatabaseContract.AssetAssociations.buildAssetAssociationUri(values.getAsString("id"));
            case PRODUCT_ASSOCIATIONS:
                return DatabaseContract.ProductAssociations.buildProductAssociationUri(values.getAsString("id"));
            case APP_DASHBOARDS:
                return DatabaseContract.AppDashboards.buildAppDashboardUri(values.getAsString("id"));
            case DASHBOARD_WIDGETS:
                return DatabaseContract.DashboardWidgets.buildDashboardWidgetUri(values.getAsString("id"));
            case APP_DASHBOARDS_DASHBOARD_WIDGETS:
                return DatabaseContract.AppDashboardsDashboardWidgets.buildAppDashboardUri(values.getAsString("app_dashboard_id"));
            case QUESTIONNAIRE_STATES:
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID:
                // Questionnaire state inserts return the collection URI; the user, questionnaire
                // and question ids are not built into it.
                return DatabaseContract.QuestionnaireState.CONTENT_URI;
            case GROUPINGS:
                return DatabaseContract.Groupings.buildGroupingUri(values.getAsString("id"));
            case USER_PROFILE_STATE:
            case USER_PROFILE_STATE_ID: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("user_profile_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // Observers of the entry URI are notified, not observers of the request URI as in
                // the other branches.
                Uri userProfileStateUri = DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(String.valueOf(id));
                notifyChange(userProfileStateUri);
                return userProfileStateUri;
            }
            case CLASSIFICATIONS:
                return DatabaseContract.Classifications.buildClassificationUri(values.getAsString("id"));
            case USER_PROFILE_CONFIGURATIONS:
                return DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationUri(values.getAsString("id"));
            case LEARNING_MODULES:
                return DatabaseContract.LearningModules.buildLearningModuleUri(values.getAsString("id"));
            case MODULE_SECTIONS:
                return DatabaseContract.ModuleSections.buildModuleSectionUri(values.getAsString("id"));
            case CARDS:
                return DatabaseContract.Cards.buildCardUri(values.getAsString("id"));
            case DECKS:
                return DatabaseContract.Decks.buildDeckUri(values.getAsString("id"));
            case DASHBOARD_WIDGETS_DECKS:
                return DatabaseContract.DashboardWidgetsDecks.buildDashboardWidgetsDeckUri(values.getAsString("id"));
            case POSSIBILITY_OF_PASSING: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("possibility_of_passing", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                // Both builders limit possibility_of_passing to the current user, so the row
                // stamped here is the one later reads and writes through the collection URI reach.
                return DatabaseContract.PossibilityOfPassingState.buildPossibilityOfPassingUri(String.valueOf(id));
            }
            case CHECKLISTS:
                return DatabaseContract.Checklists.buildChecklistUri(values.getAsString("id"));
            case CHECKLIST_ITEMS:
                return DatabaseContract.ChecklistItems.buildChecklistItemUri(values.getAsString("id"));
            case TAGS:
                return DatabaseContract.Tags.buildTagUri(values.getAsString("id"));
            case LIBRARY_TAGGINGS:
                return DatabaseContract.LibraryTaggings.buildLibraryTaggingUri(values.getAsString("id"));
            case TAGS_ASSETS:
                // Tag asset rows return a URI built from tag_id, naming the tag rather than the
                // asset.
                return DatabaseContract.TagsAssets.buildTagUri(values.getAsString("tag_id"));
            // A table-backed type that has no case here has already had its row written and its
            // change announced when this throws.
            default: {
                // The message carries the full URI, so the unlisted type can be identified from a
                // crash log.
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);
            }
        }
    }
    
    /**
     * An override user id carried in the URI takes precedence over the active user.
     */
    private String getCurrentUserId(Uri uri) {
        // Most selections and inserts that hold per-user rows call this. An override segment in a
        // URI therefore changes whose rows are read and written for that one request without
        // touching the active user.
        String userId = DatabaseContractHelper.getOverrideUserId(uri);
        if (userId == null) {
            // String.valueOf never returns null, so callers always get a string to bind to their
            // user_id placeholders.
            userId = String.valueOf(UserHelper.getActiveUser(getContext()));
        }

        return userId;
    }

    /**
     * Notify the system that the cursor has changed.
     *
     * @param uri The URI we were using to access the database.
     */
    private void notifyChange(Uri uri) {
        // Changes that come from the sync adapter are not announced, so a write the sync adapter
        // has just applied does not make observers react to it again.
        boolean syncToNetwork = !DatabaseContractHelper.isUriCalledFromSyncAdapter(uri);

        if (syncToNetwork) {
            Context context = getContext();
            // The context can be null before the provider is attached, and then no notification is
            // sent.
            if (context != null) {
                // Passing null as the originating observer means no observer is skipped, so
                // cursors opened in this same process are notified as well.
                context.getContentResolver().notifyChange(uri, null);
            }
        }
    }

    /**
     * Five URI types get hand-written SQL because they need a recursive walk, NOT IN subqueries or
     * a LIMIT, and each of those builds its own argument array. Every other type goes through
     * buildExpandedSelection, which adds joins and user, visibility and publication tests before
     * the caller's selection is appended.
     */
    @Override
    public Cursor query(@NonNull final Uri uri, String[] projection, final String selection, final String[] selectionArgs,
                        final String sortOrder) {
        // A readable database is enough because query never writes. SQLiteOpenHelper normally
        // hands back the same connection it uses for writes.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        /*
         * !!! IMPORTANT !!!
         *
         * Ensure all projections are fully qualified wherever required.
         */

        final Cursor cursor;
        // Declared final once and assigned inside each branch that needs it. Java allows this
        // because every path through the switch assigns it at most once.
        final String currentUserId;
        // The constant's code is passed on to buildExpandedSelection, which maps it back to a
        // constant, so the matcher's match and code lookups must agree.
        final DatabaseUriEnum databaseUri = mUriMatcher.matchUri(uri);

        switch (databaseUri) {
            // This case and the next four write their SQL by hand and bind arguments by position.
            // Any edit to the SQL text must keep the argument array in step with the placeholders,
            // counting the ones inside the shared previewer fragments.
            case CATEGORIES_STATS_CATEGORY_ID:
                // The category id from the stats URI becomes the first bound argument, the seed of
                // the walk.
                final String categoryId = DatabaseContract.Categories.getCategoryStatsIdUri(uri);
                currentUserId = getCurrentUserId(uri);
                // Seeds the tree walk with the direct children of the given category, so the
                // category itself is not in the result, only its descendants. The parent links
                // must form a tree, because UNION ALL keeps every row and a cycle would never end.
                String statsSql = "WITH RECURSIVE categoriesCTE(id) AS (" +
                        " SELECT " + Qualified.CATEGORIES_ID +
                        " FROM categories" +
                        " WHERE " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + " IS ?" +
                        " UNION ALL" +
                        " SELECT " + Qualified.CATEGORIES_ID +
                        " FROM categories, categoriesCTE" +
                        " WHERE " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + "=categoriesCTE.id" +
                        " ) SELECT " +
                        Qualified.CATEGORIES_ID + ", " +
                        Qualified.CATEGORIES_PARENT_CATEGORY_ID + ", " +
                        Qualified.CATEGORIES_NAME + ", " +
                        Qualified.CATEGORIES_NUMBER + ", " +
                        Qualified.CATEGORIES_CATEGORY_TYPE_ID + ", " +
                        Qualified.CATEGORY_STATES_CATEGORY_STATUS_ID + " AS category_state_status_id, " +
                        Qualified.CATEGORY_STATES_NUMBER + " AS category_state_number, " +
                        Qualified.CATEGORY_STATES_LONGEST_STREAK + " AS category_state_longest_streak" +
                        " FROM categoriesCTE" +
                        " LEFT OUTER JOIN categories ON categoriesCTE.id="
                        + Qualified.CATEGORIES_ID +
                        " LEFT OUTER JOIN category_states ON "
                        + Qualified.CATEGORIES_ID + "=" + Qualified.CATEGORY_STATES_CATEGORY_ID +
                        " AND " + Qualified.CATEGORY_STATES_USER_ID + "=?" +
                        " WHERE " + SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID;

                // The caller's selection goes after the published/previewer clause, so its own
                // placeholders come after the three fixed arguments. It must use qualified column
                // names, because categories and category_states share names such as number.
                if (!TextUtils.isEmpty(selection)) {
                    statsSql += " AND " + selection;
                }

                // The ordering is fixed here, so sortOrder is ignored for this URI.
                statsSql += " ORDER BY " + Qualified.CATEGORIES_NUMBER + " ASC";

                // The order must match the placeholders in statsSql: the category id for the seed,
                // the user id for the category_states join, and the user id for the previewer
                // check in WHERE. The caller's selectionArgs are appended last because their
                // clause is appended after all of these.
                String[] statsSelectionArgs = {
                        categoryId,
                        currentUserId,
                        currentUserId,
                };

                // select and combine all the arguments
                statsSelectionArgs = ArrayUtils.addAll(statsSelectionArgs, selectionArgs);

                cursor = db.rawQuery(statsSql, statsSelectionArgs);

                break;
            case CATEGORIES_RECURSIVE_ASSETS_CATEGORY_TYPE_ID:
                // Both the category type and the asset type come from URI segments and are bound
                // as arguments. The type feeds the seed and the asset type feeds the last filter.
                final String recursiveAssetsCategoryTypeId = DatabaseContract.Categories.getCategoryTypeRecursiveAssetsIdUri(uri);
                final String assetsType = DatabaseContract.Categories.getCategoryTypeRecursiveAssetsTypeUri(uri);
                currentUserId = getCurrentUserId(uri);
                // Seeds with the top-level categories of the given type (parent 0), then adds all
                // their descendants. Each matching product association adds a row, so a
                // category_id repeats once per association of the requested asset type.
                String assetsSql = "WITH RECURSIVE categoriesCTE(id) AS (" +
                        " SELECT " + Qualified.CATEGORIES_ID +
                        " FROM categories" +
                        " WHERE " + Qualified.CATEGORIES_CATEGORY_TYPE_ID + " IS ?" +
                        " AND " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + " IS 0" +
                        " UNION ALL" +
                        " SELECT " + Qualified.CATEGORIES_ID +
                        " FROM categories, categoriesCTE" +
                        " WHERE " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + "=categoriesCTE.id" +
                        " ) SELECT " +
                        Qualified.CATEGORIES_ID + " AS category_id" +
                        " FROM categoriesCTE" +
                        " LEFT OUTER JOIN categories ON categoriesCTE.id="
                        + Qualified.CATEGORIES_ID +
                        " LEFT OUTER JOIN product_associations ON "
                        + Qualified.CATEGORIES_ID + "=" + Qualified.PRODUCT_ASSOCIATIONS_CATEGORY_ID +
                        " WHERE " + SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID +
                        " AND " + SelectExtendedModelQuery.SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID +
                        " AND " + Qualified.PRODUCT_ASSOCIATIONS_ASSET_TYPE + "=?";

                // One argument per placeholder in order: the category type, the user for the
                // category previewer check, the user for the association previewer check, and the
                // asset type.
                String[] assetsSelectionArgs = {
                        recursiveAssetsCategoryTypeId,
                        currentUserId,
                        currentUserId,
                        assetsType,
                };

                // The caller's projection, selection, selectionArgs and sortOrder play no part on
                // this path, and rows come back in whatever order SQLite produces.
                cursor = db.rawQuery(assetsSql, assetsSelectionArgs);

                break;
            // A flashcard linked to two categories inside the walked tree appears twice, once with
            // each category_id.
            case CATEGORIES_RECURSIVE_FLASHCARDS_CATEGORY_ID:
                final String flashcardsCategoryId = DatabaseContract.Categories.getCategoryRecursiveFlashcardsIdUri(uri);
                currentUserId = getCurrentUserId(uri);
                // Unlike the stats query, this seed includes the category itself as well as its
                // descendants.
                String flashcardsSql = "WITH RECURSIVE categoriesCTE(id) AS (" +
                        " SELECT " + Qualified.CATEGORIES_ID +
                        " FROM categories" +
                        " WHERE " + Qualified.CATEGORIES_ID + " IS ?" +
                        " UNION ALL" +
                        " SELECT " + Qualified.CATEGORIES_ID +
                        " FROM categories, categoriesCTE" +
                        " WHERE " + Qualified.CATEGORIES_PARENT_CATEGORY_ID + "=categoriesCTE.id" +
                        " ) SELECT " +
                        Qualified.FLASHCARDS_ID + " AS id, " +
                        Qualified.CATEGORIES_ID + " AS category_id, " +
                        Qualified.FLASHCARDS_CASE_ID + " AS case_id" +
                        " FROM categoriesCTE" +
                        " LEFT OUTER JOIN categories ON categoriesCTE.id="
                        + Qualified.CATEGORIES_ID +
                        " LEFT OUTER JOIN product_associations ON "
                        + Qualified.CATEGORIES_ID + "=" + Qualified.PRODUCT_ASSOCIATIONS_CATEGORY_ID +
                        " LEFT OUTER JOIN flashcards ON "
                        + Qualified.PRODUCT_ASSOCIATIONS_ASSET_ID + "=" + Qualified.FLASHCARDS_ID +
                        " AND " + Qualified.PRODUCT_ASSOCIATIONS_ASSET_TYPE + "='V3Flashcard'" +
                        " WHERE " + SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID +
                        " AND " + SelectExtendedModelQuery.SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID +
                        " AND " + Qualified.FLASHCARDS_ID + " IS NOT NULL";

                // The user id appears twice because each previewer fragment carries its own
                // placeholder.
                String[] flashcardsSelectionArgs = {
                        flashcardsCategoryId,
                        currentUserId,
                        currentUserId,
                };

                // As with the asset query, the caller's projection, selection and sort order are
                // not used here.
                cursor = db.rawQuery(flashcardsSql, flashcardsSelectionArgs);

                break;
            // Example: with category A (parent NULL), B (parent A) and C (parent B), the first NOT
            // IN removes A and B because they are parents, and the second removes A again. Only C,
            // the leaf, is kept, provided its type matches and it passes the published or
            // previewer test.
            case CATEGORIES_QUIZZES_CATEGORY_TYPE_ID:
                final String unreferencedCategoryType = DatabaseContract.Categories.getQuizzesCategoryTypeId(uri);
                currentUserId = getCurrentUserId(uri);
                // The IS NOT NULL filter in the first subquery is required. If that list held a
                // single NULL, NOT IN would yield NULL for every row and the query would return
                // nothing. Together the two clauses keep categories that have a parent and are no
                // category's parent.
                String unreferencedSql = "SELECT * FROM categories" +
                        " WHERE id NOT IN (SELECT parent_category_id" +
                        " FROM categories" +
                        " WHERE parent_category_id IS NOT NULL)" +
                        " AND id NOT IN (SELECT id" +
                        " FROM categories" +
                        " WHERE parent_category_id IS NULL)" +
                        " AND category_type_id = ?" + " AND " + SelectExtendedModelQuery.SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID;
                // The category type, then the user id for the previewer fragment.
                String[] unreferencedSelectionArgs = new String[]{unreferencedCategoryType, currentUserId};

                cursor = db.rawQuery(unreferencedSql, unreferencedSelectionArgs);

                break;
            // Returns at most one row: the topic in this tree with the newest 'viewed' state for
            // the user. In a descending sort SQLite puts NULL last, so a topic that has never been
            // viewed only comes first when nothing in the tree has been viewed. In that case one
            // row still comes back, with a null mobile_created_at, as long as the root topic
            // exists.
            case TOPICS_LAST_VIEWED_TOPIC_ROOT_ID:
                currentUserId = getCurrentUserId(uri);
                String rootTopicId = DatabaseContract.Topics.getRootTopicId(uri);
                // Walks the topic tree from the root topic, root included. The CTE is aliased as
                // topics so the Qualified.TOPICS_* names refer to its rows in the outer query.
                String latestUpdateSql = "WITH RECURSIVE topicsCTE(id, parent_id, path, topic_type) AS (" +
                        " SELECT " +
                        Qualified.TOPICS_ID + ", " +
                        Qualified.TOPICS_PARENT_ID + ", " +
                        Qualified.TOPICS_PATH + ", " +
                        Qualified.TOPICS_TOPIC_TYPE +
                        " FROM topics" +
                        " WHERE " + Qualified.TOPICS_ID + " IS ?" +
                        " UNION ALL" +
                        " SELECT " +
                        Qualified.TOPICS_ID + ", " +
                        Qualified.TOPICS_PARENT_ID + ", " +
                        Qualified.TOPICS_PATH + ", " +
                        Qualified.TOPICS_TOPIC_TYPE +
                        " FROM topics, topicsCTE" +
                        " WHERE " + Qualified.TOPICS_PARENT_ID + "=topicsCTE.id" +
                        " ) SELECT " +
                        "topics.id, topics.path, topics.topic_type, " + Qualified.TOPIC_STATES_MOBILE_CREATED_AT +
                        " FROM topicsCTE AS topics" +
                        " LEFT OUTER JOIN topic_states ON "
                        + Qualified.TOPICS_ID + "=" + Qualified.TOPIC_STATES_TOPIC_ID +
                        " AND " + Qualified.TOPIC_STATES_USER_ID + "=?" +
                        " AND " + Qualified.TOPIC_STATES_STATUS + "='" + "viewed" + "'" +
                        " AND " + Qualified.TOPIC_STATES_DELETED + "=0" +
                        " ORDER BY " + Qualified.TOPIC_STATES_MOBILE_CREATED_AT + " DESC" +
                        " LIMIT 1";

                // The root topic id for the seed, then the user id for the topic_states join.
                String[] latestUpdateSelectionArgs = {
                        rootTopicId,
                        currentUserId,
                };

                // The columns are the four named in the SQL, whatever projection the caller
                // passed.
                cursor = db.rawQuery(latestUpdateSql, latestUpdateSelectionArgs);

                break;
            // Only this branch sets a notification URI. Cursors from the recursive queries above
            // are not notified by notifyChange.
            default: {
                // build selection based on matched URI
                final SelectionBuilder builder = buildExpandedSelection(uri, databaseUri.code);
                // format query based on whether distinctiveness is required
                final boolean distinct = DatabaseContractHelper.isQueryDistinct(uri);

                // apply default projections if none have been specified
                switch (databaseUri) {
                    // Defaults apply only when the caller passed no projection. An explicit
                    // projection is used as given.
                    case CATEGORY_STATES:
                        // Without a projection, a joined query returns every column of every
                        // joined table. The model's PROJECTION limits the cursor to the columns
                        // that model defines.
                        if (projection == null) {
                            projection = CategoryState.PROJECTION;
                        }
                        break;
                    case FLASHCARD_STATES:
                    // Both flashcard state URIs return the same default columns.
                    case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID:
                        if (projection == null) {
                            projection = FlashcardState.PROJECTION;
                        }
                        break;
                    case PURCHASE_ORDERS:
                    case PURCHASE_ORDER_ID:
                    case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS:
                        if (projection == null) {
                            projection = PurchaseOrderAsset.PROJECTION;
                        }
                        break;
                    // These by-user URIs default to the projection that includes the receipt join
                    // columns.
                    case PURCHASE_ORDERS_OWNED:
                    case PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED:
                    case PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL:
                    case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS_OWNED:
                        if (projection == null) {
                            projection = PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT;
                        }
                        // Any other URI keeps the caller's projection as it is, and null then
                        // selects every column.
                        break;
                }

                // execute query
                cursor = builder.where(selection, selectionArgs).query(db, distinct, projection, sortOrder, null);

                // register cursor to watch for changes
                final Context context = getContext();

                // Without a context there is no resolver to register with, so the cursor is
                // returned without change notification.
                if (context != null) {
                    // The cursor watches the request URI. A later notifyChange on this URI, or on
                    // a URI below it, marks the cursor as changed so loaders can re-query.
                    cursor.setNotificationUri(context.getContentResolver(), uri);
                }
            }
        }

        // Either a rawQuery cursor from one of the hand-written branches or the builder's cursor.
        // It is not closed here; the caller owns it.
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Uses the simple selection rather than the expanded one that query uses.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        // On a collection URI such as BOOKMARKS, the simple selection adds no user filter. The
        // caller's selection alone decides which users' rows change.
        final int count = builder.where(selection, selectionArgs).update(db, values);

        // Observers are notified even when no row was updated.
        notifyChange(uri);

        // The count is the number of rows the combined where clause matched, 0 when none did.
        return count;
    }

	/**
	 * Maps a content URI to a SelectionBuilder that targets the matching table and filters by
	 * the identifiers carried in the URI.
	 */
	private SelectionBuilder buildSimpleSelection(Uri uri) {
		// A new builder is made on every call, so table and conditions from one request never
		// carry into the next.
		SelectionBuilder builder = new SelectionBuilder();

		DatabaseUriEnum matchEnum = mUriMatcher.matchUri(uri);
		// There is no default branch. Any enum value not listed below falls out of the switch and
		// reaches the exception at the end. A null match result makes the switch itself throw
		// NullPointerException.
		switch (matchEnum) {
			case CATEGORY_STATES:
				// This case returns the whole table with no filter, the same as the grouped cases
				// below.
				return builder.table("category_states");
			case QUESTIONNAIRE_STATES:
			case PURCHASE_ORDERS:
			case FLASHCARDS:
			case CATEGORIES:
			case CATEGORY_TYPES:
			case ANSWERS:
			case IMAGES:
			case MATHML_IMAGES:
			case CASES:
			case PRODUCT_VAR_TYPES:
			case PRODUCT_VARS:
			case APP:
			case PURCHASE_ORDER_TYPES:
			case CATEGORY_STATUSES:
			case FLASHCARD_STATUSES:
			case USER:
			case NAVIGATION_ICONS:
			case NAVIGATION_GROUPS:
			case NAVIGATION_ITEMS:
			case ATTACHMENTS:
			case CROSS_SELLS:
			case HOTSPOTS:
			case THEMES:
			case ANNOTATIONS:
			case TOPICS:
			case ASSET_ASSOCIATIONS:
			case PRODUCT_ASSOCIATIONS:
			case APP_DASHBOARDS:
			case DASHBOARD_WIDGETS:
			case APP_DASHBOARDS_DASHBOARD_WIDGETS:
			case GROUPINGS:
			case CLASSIFICATIONS:
			case USER_PROFILE_CONFIGURATIONS:
			case LEARNING_MODULES:
			case MODULE_SECTIONS:
			case CARDS:
			case DECKS:
			case DASHBOARD_WIDGETS_DECKS:
			case CHECKLISTS:
			case CHECKLIST_ITEMS:
			case TAGS:
			case LIBRARY_TAGGINGS:
			case TAGS_ASSETS:
			case PURCHASE_ORDERS_CATEGORIES:
			case PURCHASE_ORDERS_NAVIGATION_ITEMS:
			case PURCHASE_ORDERS_ATTACHMENTS:
			case PURCHASE_ORDERS_FEATURES:
			case PURCHASE_ORDERS_LEARNING_MODULES:
			case PURCHASE_ORDER_ID_APP_DASHBOARDS:
			case FLASHCARDS_IMAGES:
			case FLASHCARDS_ATTACHMENTS:
			case CASES_IMAGES:
				// The table name comes from the enum constant itself. Each constant grouped here
				// must carry the right table value, and no row filter is added, so the caller's
				// own selection is the only narrowing.
				return builder.table(matchEnum.table);
			case PURCHASE_ORDER_ID: {
				final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
				// URI segments are always passed as bound arguments to "?" placeholders, never
				// pasted into the SQL text. Keep new cases in this form.
				return builder.table("purchase_orders")
						.where("id=?", purchaseOrderId);
			}
			// An update or delete through this URI touches only the link rows for one flashcard;
			// the image rows themselves are left alone.
			case FLASHCARDS_ID_IMAGES: {
				final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
				return builder.table("flashcards_images").where("flashcard_id=?", flashcardId);
			}
			case FLASHCARDS_ID_ATTACHMENTS: {
				final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
				return builder.table("flashcards_attachments").where("flashcard_id=?", flashcardId);
			}
			// A sync history row is found by its asset URI. This table has no user filter, unlike
			// sync_user_history below.
			case SYNC_HISTORY_ASSET_URI: {
				final String assetUri = DatabaseContract.SyncHistory.getAssetUri(uri);
				return builder.table("sync_history").where("asset_uri=?", assetUri);
			}
			case SYNC_USER_HISTORY_ASSET_URI: {
				// The asset URI alone is not enough here. Rows are further limited to the current
				// user, so each user keeps separate sync history for the same asset.
				final String userId = getCurrentUserId(uri);
				final String assetUri = DatabaseContract.SyncUserHistory.getAssetUri(uri);
				return builder.table("sync_user_history").where("asset_uri=?", assetUri).where("user_id=?", userId);
			}
			case CASES_ID_IMAGES: {
				final String caseId = DatabaseContract.Cases.getCaseId(uri);
				return builder.table("cases_images").where("case_id=?", caseId);
			}
			// The user row is chosen by the id in the URI, not by the current user, so any user
			// row can be changed through its own URI.
			case USER_ID: {
				final String userId = DatabaseContract.User.getUserId(uri);
				return builder.table("user").where("id=?", userId);
			}
			// These state tables are returned whole, with no user filter. The matching *_RESET and
			// *_ID cases below narrow them.
			case PURCHASE_RECEIPTS:
				return builder.table("purchase_receipts");
			case USER_STATES:
				return builder.table("user_states");
			case BOOKMARKS:
				return builder.table("bookmarks");
			case HIGHLIGHTS:
				return builder.table("highlights");
			case NOTES:
				return builder.table("notes");
			case TOPIC_STATES:
				return builder.table("topic_states");
			case ASSET_ASSOCIATION_STATES:
				return builder.table("asset_association_states");
			case QUESTIONS_ANSWERED_COUNT_STATES: {
				return builder.table("questions_answered_count_states");
			}
			case ATTACHMENT_STATES:
				return builder.table("attachment_states");
			case RATING_STATES:
				return builder.table("rating_states");
			case CHECKLIST_STATES:
				return builder.table("checklist_states");
			case FLASHCARD_STATES:
				return builder.table("flashcard_states");
			case FLASHCARD_STATES_ANSWERS: {
				return builder.table("flashcard_states_answers");
			}
			case NAVIGATION_ICONS_ID: {
				final String navigationIconId = DatabaseContract.NavigationIcons.getNavigationIconId(uri);
				return builder.table("navigation_icons").where("id=?", navigationIconId);
			}
			case NAVIGATION_GROUPS_ID: {
				final String navigationGroupId = DatabaseContract.NavigationGroups.getNavigationGroupId(uri);
				return builder.table("navigation_groups").where("id=?", navigationGroupId);
			}
			case NAVIGATION_ITEMS_ID: {
				final String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
				return builder.table("navigation_items").where("id=?", navigationItemId);
			}
			case ATTACHMENTS_ID: {
				final String attachmentId = DatabaseContract.Attachments.getAttachmentId(uri);
				return builder.table("attachments").where("id=?", attachmentId);
			}
			case USER_QUIZZES: {
				final String userId = getCurrentUserId(uri);
				// Here the column is qualified with the table name, unlike the other user filters.
				// Keep the prefix if other tables are joined onto this selection.
				return builder.table("user_quizzes").where("user_quizzes.user_id=?", userId);
			}
			case USER_QUIZZES_FLASHCARDS: {
				return builder.table("user_quizzes_flashcards");
			}
			case THEMES_ID: {
				final String themeId = DatabaseContract.Themes.getThemeId(uri);
				return builder.table("themes").where("id=?", themeId);
			}
			case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID: {
				// The user comes from the hlt user id segment of the URI, not from
				// getCurrentUserId, so the caller decides whose questionnaire state is selected.
				final String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
				final String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
				return builder.table("questionnaire_state").where("hlt_user_id=?", hltUserId).where("questionnaire_id=?", questionnaireId);
			}
			// An update or delete through this collection URI reaches only the current user's
			// profile entries, unlike most other state collections in this method.
			case USER_PROFILE_STATE: {
				final String userId = getCurrentUserId(uri);
				return builder.table("user_profile_states").where("user_id=?", userId);
			}
			case USER_PROFILE_STATE_ID: {
				final String userProfileStateEntryId = DatabaseContract.UserProfileStateEntries.getUserProfileStateEntryId(uri);
				// This matches a single entry by "_id" alone. Unlike USER_PROFILE_STATE, it adds
				// no user filter.
				return builder.table("user_profile_states").where("_id=?", userProfileStateEntryId);
			}
			case POSSIBILITY_OF_PASSING: {
				final String userId = getCurrentUserId(uri);
				return builder.table("possibility_of_passing").where("user_id=?", userId);
			}
			// Here a flashcard is found by its own id. A query on the same URI goes through
			// product_associations with a visibility test, so a change through this URI ignores
			// visibility.
			case FLASHCARDS_ID: {
				final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
				return builder.table("flashcards").where("id=?", flashcardId);
			}
			// Categories are changed by id with no published or previewer test; that test is only
			// applied when the category collection is queried.
			case CATEGORIES_ID: {
				final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
				return builder.table("categories").where("id=?", categoryId);
			}
			case CATEGORY_TYPES_ID: {
				final String categoryTypeId = DatabaseContract.CategoryTypes.getCategoryTypeId(uri);
				return builder.table("category_types").where("id=?", categoryTypeId);
			}
			case ANSWERS_ID: {
				final String answerId = DatabaseContract.Answers.getAnswerId(uri);
				return builder.table("answers").where("id=?", answerId);
			}
			case CASES_ID: {
				final String caseId = DatabaseContract.Cases.getCaseId(uri);
				return builder.table("cases").where("id=?", caseId);
			}
			case IMAGES_ID: {
				final String imageId = DatabaseContract.Images.getImageId(uri);
				return builder.table("images").where("id=?", imageId);
			}
			case MATHML_IMAGES_NAME: {
				final String name = DatabaseContract.MathmlImages.getMathmlImageName(uri);
				return builder.table("mathml_images").where("name=?", name);
			}
			case PRODUCT_VAR_TYPES_ID: {
				final String productVarTypeId = DatabaseContract.ProductVarTypes.getProductVarTypeId(uri);
				return builder.table("product_var_types").where("id=?", productVarTypeId);
			}
			case PRODUCT_VARS_ID: {
				final String productVarId = DatabaseContract.ProductVars.getProductVarId(uri);
				return builder.table("product_vars").where("id=?", productVarId);
			}
			case PURCHASE_ORDER_TYPES_ID: {
				final String purchaseOrderTypeId = DatabaseContract.PurchaseOrderTypes.getPurchaseOrderTypeId(uri);
				return builder.table("purchase_order_types").where("id=?", purchaseOrderTypeId);
			}
			case PURCHASE_RECEIPT_ID: {
				final String purchaseReceiptId = DatabaseContract.PurchaseReceipts.getPurchaseReceiptId(uri);
				// Receipts and the other per-user state rows are matched on "_id", while synced
				// content tables match on "id". The URI id must be of the matching kind.
				return builder.table("purchase_receipts").where("_id=?", purchaseReceiptId);
			}
			case FLASHCARD_STATE_ID: {
				final String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(uri);
				return builder.table("flashcard_states").where("_id=?", flashcardStateId);
			}
			// The *_RESET cases select every row of one table that belongs to the user from
			// getCurrentUserId, not one row by id.
			case FLASHCARD_STATES_RESET: {
				final String userId = getCurrentUserId(uri);
				return builder.table("flashcard_states").where("user_id=?", userId);
			}
			// Answers recorded for one flashcard state, matched on the flashcard_state_id column
			// of the answer rows.
			case FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID:{
				final String flashcardStateId = DatabaseContract.FlashcardStatesAnswers.getFlashcardStateId(uri);
				return builder.table("flashcard_states_answers").where("flashcard_state_id=?", flashcardStateId);
			}
			case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
				final String userId = getCurrentUserId(uri);
				final String flashcardId = DatabaseContract.FlashcardStates.getFlashcardId(uri);
				final String categoryId = DatabaseContract.FlashcardStates.getCategoryId(uri);
				// Only states written after the last reset count. A row with last_reset_at NULL or
				// earlier than mobile_created_at is kept; a row reset at or after its own creation
				// is excluded.
				return builder.table("flashcard_states")
						.where("flashcard_id=? AND category_id=?", flashcardId, categoryId)
						.where("(last_reset_at IS NULL OR last_reset_at < mobile_created_at)")
						.where("user_id=?", userId);
			}
			case CATEGORY_STATE_ID: {
				final String categoryStateId = DatabaseContract.CategoryStates.getCategoryStateId(uri);
				return builder.table("category_states").where("_id=?", categoryStateId);
			}
			// States are matched by category and limited to the current user, so only that user's
			// state for the category can match.
			case CATEGORY_STATE_CATEGORY_ID: {
				final String userId = getCurrentUserId(uri);
				final String categoryId = DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri);
				return builder.table("category_states").where("category_id=?", categoryId).where("user_id=?", userId);
			}
			case CATEGORY_STATES_RESET: {
				final String userId = getCurrentUserId(uri);
				return builder.table("category_states").where("user_id=?", userId);
			}
			case USER_STATE_ID: {
				final String userStateId = DatabaseContract.UserStates.getUserStateId(uri);
				return builder.table("user_states").where("_id=?", userStateId);
			}
			case USER_STATES_RESET: {
				final String userId = getCurrentUserId(uri);
				return builder.table("user_states").where("user_id=?", userId);
			}
			case HOTSPOTS_ID: {
				final String hotspotId = DatabaseContract.Hotspots.getHotspotId(uri);
				return builder.table("hotspots").where("id=?", hotspotId);
			}
			// Unlike USER_QUIZZES, this case adds no user filter and covers quizzes of every user.
			case USER_QUIZZES_ALL:
				return builder.table("user_quizzes");
			case USER_QUIZZES_ID: {
				final String id = DatabaseContract.UserQuiz.getUserQuizId(uri);
				return builder.table("user_quizzes").where("_id=?", id);
			}
			case BOOKMARK_ID: {
				final String bookmarkId = DatabaseContract.Bookmarks.getBookmarkId(uri);
				return builder.table("bookmarks").where("_id=?", bookmarkId);
			}
			case BOOKMARKS_RESET: {
				final String userId = getCurrentUserId(uri);
				return builder.table("bookmarks").where("user_id=?", userId);
			}
			case HIGHLIGHT_ID: {
				final String highlightId = DatabaseContract.Highlights.getHighlightId(uri);
				return builder.table("highlights").where("_id=?", highlightId);
			}
			case NOTE_ID: {
				final String noteId = DatabaseContract.Notes.getNoteId(uri);
				return builder.table("notes").where("_id=?", noteId);
			}
			case NOTES_RESET: {
				final String userId = getCurrentUserId(uri);
				return builder.table("notes").where("user_id=?", userId);
			}
			case TOPIC_STATE_ID: {
				final String topicStateId = DatabaseContract.TopicStates.getTopicStateId(uri);
				return builder.table("topic_states").where("_id=?", topicStateId);
			}
			case TOPIC_STATES_RESET: {
				final String userId = getCurrentUserId(uri);
				return builder.table("topic_states").where("user_id=?", userId);
			}
			case ASSET_ASSOCIATION_STATES_RESET: {
				final String userId = getCurrentUserId(uri);
				return builder.table("asset_association_states").where("user_id=?", userId);
			}
			case ASSET_ASSOCIATION_STATE_ID: {
				final String assetAssociationStateId = DatabaseContract.AssetAssociationStates.getAssetAssociationStateId(uri);
				return builder.table("asset_association_states").where("_id=?", assetAssociationStateId);
			}
			case ATTACHMENT_STATES_RESET: {
				final String userId = getCurrentUserId(uri);
				return builder.table("attachment_states").where("user_id=?", userId);
			}
			case ATTACHMENT_STATES_ID: {
				final String attachmentStateId = DatabaseContract.AttachmentStates.getAttachmentStateId(uri);
				return builder.table("attachment_states").where("_id=?", attachmentStateId);
			}
			case RATING_STATES_RESET: {
				final String userId = getCurrentUserId(uri);
				return builder.table("rating_states").where("user_id=?", userId);
			}
			case RATING_STATES_ID: {
				final String ratingStateId = DatabaseContract.RatingStates.getRatingStateId(uri);
				return builder.table("rating_states").where("_id=?", ratingStateId);
			}
			case CHECKLIST_STATES_RESET: {
				final String userId = getCurrentUserId(uri);
				return builder.table("checklist_states").where("user_id=?", userId);
			}
			case CHECKLIST_STATES_ID: {
				final String checklistStateId = DatabaseContract.ChecklistStates.getChecklistStateId(uri);
				return builder.table("checklist_states").where("_id=?", checklistStateId);
			}
			case ANNOTATIONS_ID: {
				final String annotationId = DatabaseContract.Annotations.getAnnotationId(uri);
				return builder.table("annotations").where("id=?", annotationId);
			}
			case TOPICS_ID: {
				final String topicId = DatabaseContract.Topics.getTopicId(uri);
				return builder.table("topics").where("id=?", topicId);
			}
			case APP_DASHBOARDS_ID: {
				final String appDashboardId = DatabaseContract.AppDashboards.getAppDashboardId(uri);
				return builder.table("app_dashboards").where("id=?", appDashboardId);
			}
			case DASHBOARD_WIDGETS_ID: {
				final String dashboardWidgetId = DatabaseContract.DashboardWidgets.getDashboardWidgetId(uri);
				return builder.table("dashboard_widgets").where("id=?", dashboardWidgetId);
			}
			// All three segments must match, so this selects only the rows for one question of one
			// questionnaire of one hlt user.
			case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID: {
				final String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
				final String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
				final String questionId = DatabaseContract.QuestionnaireState.getQuestionId(uri);
				return builder.table("questionnaire_state").where("hlt_user_id=?", hltUserId).where("questionnaire_id=?", questionnaireId).where("question_id=?", questionId);
			}
			case GROUPINGS_ID: {
				final String groupingId = DatabaseContract.Groupings.getGroupingId(uri);
				return builder.table("groupings").where("id=?", groupingId);
			}
			case CLASSIFICATIONS_ID: {
				final String classificationId = DatabaseContract.Classifications.getClassificationId(uri);
				return builder.table("classifications").where("id=?", classificationId);
			}
			case USER_PROFILE_CONFIGURATIONS_ID: {
				final String userProfileConfigurationId = DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationId(uri);
				// The table name here is the singular user_profile_configuration, the same table
				// the profile queries join.
				return builder.table("user_profile_configuration").where("id=?", userProfileConfigurationId);
			}
			case LEARNING_MODULE_ID: {
				final String learningModuleId = DatabaseContract.LearningModules.getLearningModuleId(uri);
				return builder.table("learning_modules").where("id=?", learningModuleId);
			}
			case MODULE_SECTION_ID: {
				final String moduleSectionId = DatabaseContract.ModuleSections.getModuleSectionId(uri);
				return builder.table("module_sections").where("id=?", moduleSectionId);
			}
			case CARDS_ID: {
				final String cardId = DatabaseContract.Cards.getCardId(uri);
				return builder.table("cards").where("id=?", cardId);
			}
			case DECKS_ID: {
				final String deckId = DatabaseContract.Decks.getDeckId(uri);
				return builder.table("decks").where("id=?", deckId);
			}
			case DASHBOARD_WIDGETS_DECKS_ID: {
				final String dashboardWidgetsDeckId = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetsDeckId(uri);
				return builder.table("dashboard_widgets_decks").where("id=?", dashboardWidgetsDeckId);
			}
			case CHECKLISTS_ID: {
				final String checklistId = DatabaseContract.Checklists.getChecklistId(uri);
				return builder.table("checklists").where("id=?", checklistId);
			}
			case CHECKLIST_ITEMS_ID: {
				final String checklistItemId = DatabaseContract.ChecklistItems.getChecklistItemId(uri);
				return builder.table("checklist_items").where("id=?", checklistItemId);
			}
			case TAGS_ID: {
				final String tag_id = DatabaseContract.Tags.getTagId(uri);
				return builder.table("tags").where("id=?", tag_id);
			}
			case LIBRARY_TAGGINGS_ID: {
				final String library_tagging_id = DatabaseContract.LibraryTaggings.getLibraryTaggingId(uri);
				return builder.table("library_taggings").where("id=?", library_tagging_id);
			}
		}
		// Reached for every matched value that has no case above. A new URI pattern must get a
		// case here or every query on it fails.
		throw new UnsupportedOperationException("Unknown uri for " + uri);
	}

    /**
     * Builds the selection that query uses, with joins, user scoping, visibility and publication
     * tests, and column aliases chosen per URI type. Where the join text itself holds
     * placeholders, the values given with table fill them, and each where call brings its own
     * values. A user id that appears in several places is passed once for each placeholder.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int code) {
        final SelectionBuilder selectionBuilder = new SelectionBuilder();
        final DatabaseUriEnum matchCodeEnum = mUriMatcher.matchCode(code);
        // A code the matcher cannot map back gives null. This check turns that into the same
        // exception the default case throws.
        if (matchCodeEnum == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        switch (matchCodeEnum) {
            // The current user's category states, each joined with its category and with any user
            // quiz on the same category. A row passes when its category is published, the user is
            // a previewer, or a joined quiz has deleted 0. The user id fills both the user_id test
            // and the previewer subquery. A category with two quizzes gives two rows for one
            // state.
            case CATEGORY_STATES: {
                final String userId = getCurrentUserId(uri);
                // A bare number in the projection or sort order is resolved to
                // category_states.number, because the joined categories table has a number column
                // too.
                return selectionBuilder.table("category_states LEFT OUTER JOIN categories ON category_states.category_id=categories.id LEFT OUTER JOIN user_quizzes ON category_states.category_id=user_quizzes.category_id")
                        .mapToTable("number", "category_states")
                        .where("category_states.user_id=?", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1) OR user_quizzes.deleted=?",
                                userId, "0");
            }
            case FLASHCARD_STATES: {
                final String userId = getCurrentUserId(uri);
                // The joined image's url is exposed under the name images_url, and the flashcard's
                // columns come along in the same row.
                return selectionBuilder.table("flashcard_states LEFT OUTER JOIN images ON flashcard_states.image_id=images.id LEFT OUTER JOIN flashcards ON flashcard_states.flashcard_id=flashcards.id")
                        .where("user_id=?", userId)
                        .mapTo("images", "url", "images_url");
            }
            // Unlike the FLASHCARD_STATES collection, this join brings in images only, not
            // flashcards.
            case FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID: {
                final String userId = getCurrentUserId(uri);
                final String questionId = DatabaseContract.FlashcardStates.getFlashcardId(uri);
                final String categoryId = DatabaseContract.FlashcardStates.getCategoryId(uri);
                return selectionBuilder.table("flashcard_states LEFT OUTER JOIN images ON flashcard_states.image_id=images.id")
                        .where("flashcard_id=? AND category_id=?", questionId, categoryId)
                        .where("(last_reset_at IS NULL OR last_reset_at < mobile_created_at)")
                        .where("user_id=?", userId)
                        .mapTo("images", "url", "images_url");
            }
            case PURCHASE_ORDERS: {
                final String userId = getCurrentUserId(uri);
                // Example: an order whose user_classification is NULL, read by a user whose
                // classification is also NULL, compares '' IS '' and passes. An order classified
                // for a different group fails. Receipts are joined without a user test, so an
                // order with two receipt rows comes back twice.
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id")
                        .where("(IFNULL(purchase_orders.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))",
                                userId);
            }
            case PURCHASE_ORDER_ID: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                // One order by id, without the classification filter that the collection applies,
                // so an order can be opened by id even when its classification differs from the
                // user's.
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id")
                        .where("purchase_orders.id=?", purchaseOrderId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS: {
                final String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                // Starts from the link table, so each row is one order linked to the navigation
                // item, joined with its order type.
                return selectionBuilder.table("purchase_orders_navigation_items LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .where("purchase_orders_navigation_items.navigation_item_id=?", navigationItemId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            case PURCHASE_ORDERS_OWNED: {
                final String userId = getCurrentUserId(uri);
                // Now in milliseconds, taken once so that all three time comparisons use the same
                // instant.
                final String time = String.valueOf(System.currentTimeMillis());
                // Example with now = 1000: a receipt starting at 500 with expires_at 0 passes, one
                // expiring at 900 fails, and one starting at 1200 fails until that time comes.
                // Only the current user's receipts are kept.
                return selectionBuilder.table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .mapToTable("purchase_order_id", "purchase_orders")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                time, "0", time)
                        .where("purchase_receipts.user_id=?", userId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            case PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL: {
                final String userId = getCurrentUserId(uri);
                final String time = String.valueOf(System.currentTimeMillis());
                // Same active-receipt window as the owned list, plus the order classification test
                // and trial_mode 0. A receipt bought as a trial is left out even while it is
                // active.
                return selectionBuilder.table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .where("(IFNULL(purchase_orders.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))",
                                userId)
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                time, "0", time)
                        .where("purchase_receipts.trial_mode=?", "0")
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED: {
                final String userId = getCurrentUserId(uri);
                // No time window here, so expired receipts and receipts that have not started yet
                // are both returned, as long as they belong to the current user.
                return selectionBuilder.table("purchase_receipts LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .mapToTable("purchase_order_id", "purchase_orders")
                        .where("purchase_receipts.user_id=?", userId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS_OWNED: {
                final String time = String.valueOf(System.currentTimeMillis());
                final String userId = getCurrentUserId(uri);
                final String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                // The receipts join is a LEFT JOIN, but the user_id and time tests in the where
                // clause drop every row with no receipt, so only orders the user holds an active
                // receipt for are listed.
                return selectionBuilder.table("purchase_orders_navigation_items LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id")
                        .where("purchase_orders_navigation_items.navigation_item_id=?", navigationItemId)
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                time, "0", time)
                        .where("purchase_receipts.user_id=?", userId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            // Plain tables read whole from the table named on the enum constant; the caller's
            // selection is the only filter. CATEGORIES is not in this group because its reads need
            // the published or previewer test, and SYNC_USER_HISTORY read as a collection is not
            // limited to the current user.
            case FLASHCARDS:
            case CATEGORY_TYPES:
            case ANSWERS:
            case IMAGES:
            case MATHML_IMAGES:
            case SYNC_HISTORY:
            case SYNC_USER_HISTORY:
            case CASES:
            case PRODUCT_VAR_TYPES:
            case PRODUCT_VARS:
            case PURCHASE_ORDER_TYPES:
            case CATEGORY_STATUSES:
            case FLASHCARD_STATUSES:
            case USER:
            case NAVIGATION_ICONS:
            case NAVIGATION_GROUPS:
            case NAVIGATION_ITEMS:
            case ATTACHMENTS:
            case CROSS_SELLS:
            case HOTSPOTS:
            case THEMES:
            case ANNOTATIONS:
            case TOPICS:
            case ASSET_ASSOCIATIONS:
            case PRODUCT_ASSOCIATIONS:
            case APP_DASHBOARDS:
            case DASHBOARD_WIDGETS:
            case GROUPINGS:
            case CLASSIFICATIONS:
            case USER_PROFILE_CONFIGURATIONS:
            case LEARNING_MODULES:
            case MODULE_SECTIONS:
            case DASHBOARD_WIDGETS_DECKS:
            case CHECKLISTS:
            case CHECKLIST_ITEMS:
            case TAGS:
            case CATEGORY_TYPES_NAVIGATION_DESTINATION: {
                return selectionBuilder.table(matchCodeEnum.table);
            }
            case FLASHCARDS_ID_IMAGES: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                // Each row is a link row joined with its image. A link whose image row is missing
                // still appears, with null image columns.
                return selectionBuilder.table("flashcards_images LEFT OUTER JOIN images ON flashcards_images.image_id=images.id")
                        .mapToTable("image_id", "images")
                        .where("flashcards_images.flashcard_id=?", flashcardId);
            }
            case FLASHCARDS_ID_ATTACHMENTS: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return selectionBuilder.table("flashcards_attachments LEFT OUTER JOIN attachments ON flashcards_attachments.attachment_id=attachments.id")
                        .mapToTable("attachment_id", "attachments")
                        .where("flashcards_attachments.flashcard_id=?", flashcardId);
            }
            case CATEGORIES: {
                final String userId = getCurrentUserId(uri);
                // Example: for a user whose previewer is 1 the subquery gives 1 and every category
                // passes. For previewer 0 or a missing user row, only categories with published
                // exactly 1 pass.
                return selectionBuilder.table("categories")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
            }
            case SYNC_HISTORY_ASSET_URI: {
                final String assetUri = DatabaseContract.SyncHistory.getAssetUri(uri);
                return selectionBuilder.table("sync_history")
                        .where("asset_uri=?", assetUri);
            }
            case SYNC_USER_HISTORY_ASSET_URI: {
                final String userId = getCurrentUserId(uri);
                final String assetUri = DatabaseContract.SyncUserHistory.getAssetUri(uri);
                return selectionBuilder.table("sync_user_history")
                        .where("asset_uri=?", assetUri)
                        .where("user_id=?", userId);
            }
            case CASES_ID_IMAGES: {
                final String caseId = DatabaseContract.Cases.getCaseId(uri);
                return selectionBuilder.table("cases_images LEFT OUTER JOIN images ON cases_images.image_id=images.id")
                        .mapToTable("image_id", "images")
                        .where("cases_images.case_id=?", caseId);
            }
            case PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS: {
                final String productVarTypeKey = DatabaseContract.ProductVarTypes.getProductVarTypeKey(uri);
                // The LEFT JOIN plus the product_vars.id IS NOT NULL test act as an inner join: a
                // type with no vars gives no row, and a type with three vars gives three.
                return selectionBuilder.table("product_var_types LEFT OUTER JOIN product_vars ON product_var_types.id=product_vars.product_var_type_id")
                        .where("product_vars.id IS NOT NULL")
                        .where("product_var_types.key=?", productVarTypeKey);
            }
            case APP: {
                // The app row comes with its theme and its purchase order type columns; there is
                // no filter of its own.
                return selectionBuilder.table("app LEFT OUTER JOIN themes ON app.theme_id=themes.id LEFT OUTER JOIN purchase_order_types ON app.purchase_order_type_id=purchase_order_types.id");
            }
            // The link lookups for one order read the link table directly; only the navigation
            // item form also joins the item rows.
            case PURCHASE_ORDER_ID_CATEGORIES: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return selectionBuilder.table("purchase_orders_categories")
                        .where("purchase_orders_categories.purchase_order_id=?", purchaseOrderId);
            }
            case PURCHASE_ORDER_ID_NAVIGATION_ITEMS: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return selectionBuilder.table("purchase_orders_navigation_items LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id")
                        .where("purchase_orders_navigation_items.purchase_order_id=?", purchaseOrderId);
            }
            case PURCHASE_ORDER_ID_ATTACHMENTS: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return selectionBuilder.table("purchase_orders_attachments")
                        .where("purchase_orders_attachments.purchase_order_id=?", purchaseOrderId);
            }
            case PURCHASE_ORDER_ID_FEATURES: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return selectionBuilder.table("purchase_orders_features")
                        .where("purchase_orders_features.purchase_order_id=?", purchaseOrderId);
            }
            case PURCHASE_ORDER_ID_LEARNING_MODULES: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return selectionBuilder.table("purchase_orders_learning_modules")
                        .where("purchase_orders_learning_modules.purchase_order_id=?", purchaseOrderId);
            }
            case PURCHASE_ORDER_ID_APP_DASHBOARDS: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return selectionBuilder.table("purchase_orders_app_dashboards")
                        .where("purchase_orders_app_dashboards.purchase_order_id=?", purchaseOrderId);
            }
            case USER_ID: {
                // The user comes from the URI segment, not from getCurrentUserId, so this reads
                // whichever user the caller names.
                final String userIdFromUri = DatabaseContract.User.getUserId(uri);
                return selectionBuilder.table("user")
                        .where("id=?", userIdFromUri);
            }
            // From here, the per-user state collections are narrowed to the current user for
            // reads, while buildSimpleSelection leaves the same URIs unfiltered for update and
            // delete.
            case PURCHASE_RECEIPTS: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("purchase_receipts")
                        .where("user_id=?", userId);
            }
            case USER_STATES: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("user_states")
                        .where("user_id=?", userId);
            }
            case BOOKMARKS: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("bookmarks")
                        .where("user_id=?", userId);
            }
            case HIGHLIGHTS: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("highlights")
                        .where("user_id=?", userId);
            }
            case NOTES: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("notes")
                        .where("user_id=?", userId);
            }
            case TOPIC_STATES: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("topic_states")
                        .where("user_id=?", userId);
            }
            case ASSET_ASSOCIATION_STATES: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("asset_association_states")
                        .where("user_id=?", userId);
            }
            case QUESTIONS_ANSWERED_COUNT_STATES: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("questions_answered_count_states")
                        .where("user_id=?", userId);
            }
            case ATTACHMENT_STATES: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("attachment_states")
                        .where("user_id=?", userId);
            }
            case RATING_STATES: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("rating_states")
                        .where("user_id=?", userId);
            }
            case CHECKLIST_STATES: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("checklist_states")
                        .where("user_id=?", userId);
            }
            // Answers to flashcard states carry no user column test in either builder.
            case FLASHCARD_STATES_ANSWERS: {
                return selectionBuilder.table("flashcard_states_answers");
            }
            case NAVIGATION_ICONS_ID: {
                String navigationIconId = DatabaseContract.NavigationIcons.getNavigationIconId(uri);
                return selectionBuilder.table("navigation_icons")
                        .where("id=?", navigationIconId);
            }
            case NAVIGATION_GROUPS_ID: {
                String navigationGroupId = DatabaseContract.NavigationGroups.getNavigationGroupId(uri);
                return selectionBuilder.table("navigation_groups")
                        .where("id=?", navigationGroupId);
            }
            case NAVIGATION_ITEMS_ID: {
                String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                return selectionBuilder.table("navigation_items")
                        .where("id=?", navigationItemId);
            }
            case ATTACHMENTS_ID: {
                final String userId = getCurrentUserId(uri);
                final String attachmentId = DatabaseContract.Attachments.getAttachmentId(uri);
                // The state join carries the user test in its ON clause, so an attachment the user
                // has no state for still comes back, with null state columns.
                return selectionBuilder.table("attachments LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?",
                                userId)
                        .where("id=?", attachmentId);
            }
            case USER_QUIZZES: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("user_quizzes")
                        .where("user_quizzes.user_id=?", userId);
            }
            case USER_QUIZZES_FLASHCARDS: {
                return selectionBuilder.table("user_quizzes_flashcards");
            }
            case THEMES_ID: {
                final String themeId = DatabaseContract.Themes.getThemeId(uri);
                return selectionBuilder.table("themes")
                        .where("id=?", themeId);
            }
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID: {
                final String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                final String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                // Matches questionnaire_id with equality, while the question-level lookup further
                // down uses LIKE.
                return selectionBuilder.table("questionnaire_state")
                        .where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id=?", questionnaireId);
            }
            case USER_PROFILE_STATE: {
                final String userId = getCurrentUserId(uri);
                // Each profile entry is joined to the configuration whose user_profile_column_name
                // equals the entry's key, and from there to that configuration's classification.
                return selectionBuilder.table("user_profile_states LEFT OUTER JOIN user_profile_configuration ON user_profile_states.key=user_profile_configuration.user_profile_column_name LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
                        .where("user_id=?", userId);
            }
            case USER_PROFILE_STATE_ID: {
                final String userProfileStateEntryId = DatabaseContract.UserProfileStateEntries.getUserProfileStateEntryId(uri);
                return selectionBuilder.table("user_profile_states LEFT OUTER JOIN user_profile_configuration ON user_profile_states.key=user_profile_configuration.user_profile_column_name LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
                        .where("_id=?", userProfileStateEntryId);
            }
            case CARDS: {
                // A card points at one asset of the type named by asset_type. Each join tests that
                // type, so for any card only the matching asset table fills its columns and the
                // others stay null. The user id fills the attachment_states placeholder.
                return selectionBuilder.table("cards LEFT OUTER JOIN attachments ON cards.asset_id=attachments.id AND asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=? LEFT OUTER JOIN topics ON cards.asset_id=topics.id AND asset_type='Topic' LEFT OUTER JOIN decks ON cards.asset_id=decks.id AND asset_type='Deck' LEFT OUTER JOIN groupings ON cards.asset_id=groupings.id AND asset_type='Grouping' LEFT OUTER JOIN learning_modules ON cards.asset_id=learning_modules.id AND asset_type='LearningModule'",
                        getCurrentUserId(uri));
            }
            case DECKS: {
                // Each deck comes with its icon attachment's columns, or nulls when the icon is
                // missing.
                return selectionBuilder.table("decks LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id");
            }
            case POSSIBILITY_OF_PASSING: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("possibility_of_passing")
                        .where("user_id=?", userId);
            }
            case LIBRARY_TAGGINGS: {
                // Only tags with visibility 1 are joined, and the IS NOT NULL test then drops
                // taggings whose tag is hidden or missing.
                return selectionBuilder.table("library_taggings LEFT OUTER JOIN tags ON library_taggings.tag_id=tags.id AND tags.visibility=1")
                        .where("tags.id IS NOT NULL");
            }
            case FLASHCARDS_ID: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                // A flashcard is read through its uncategorized association (category_id 0). The
                // flashcards.id test drops every association that did not join a flashcard, and
                // the visibility test hides the card from non-previewers unless that association
                // is visible.
                return selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            // The by-id lookups that follow mostly mirror buildSimpleSelection. Where they differ,
            // a user filter or a join has been added.
            case CATEGORIES_ID: {
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                return selectionBuilder.table("categories")
                        .where("id=?", categoryId);
            }
            case CATEGORY_TYPES_ID: {
                String categoryTypeId = DatabaseContract.CategoryTypes.getCategoryTypeId(uri);
                return selectionBuilder.table("category_types")
                        .where("id=?", categoryTypeId);
            }
            case ANSWERS_ID: {
                final String answerId = DatabaseContract.Answers.getAnswerId(uri);
                return selectionBuilder.table("answers")
                        .where("id=?", answerId);
            }
            case CASES_ID: {
                final String caseId = DatabaseContract.Cases.getCaseId(uri);
                return selectionBuilder.table("cases")
                        .where("id=?", caseId);
            }
            case IMAGES_ID: {
                String imageId = DatabaseContract.Images.getImageId(uri);
                return selectionBuilder.table("images")
                        .where("id=?", imageId);
            }
            case MATHML_IMAGES_NAME: {
                String name = DatabaseContract.MathmlImages.getMathmlImageName(uri);
                return selectionBuilder.table("mathml_images")
                        .where("name=?", name);
            }
            case PRODUCT_VAR_TYPES_ID: {
                final String productVarTypeId = DatabaseContract.ProductVarTypes.getProductVarTypeId(uri);
                return selectionBuilder.table("product_var_types")
                        .where("id=?", productVarTypeId);
            }
            case PRODUCT_VARS_ID: {
                final String productVarId = DatabaseContract.ProductVars.getProductVarId(uri);
                return selectionBuilder.table("product_vars")
                        .where("id=?", productVarId);
            }
            case PURCHASE_ORDER_TYPES_ID: {
                final String purchaseOrderTypeId = DatabaseContract.PurchaseOrderTypes.getPurchaseOrderTypeId(uri);
                return selectionBuilder.table("purchase_order_types")
                        .where("id=?", purchaseOrderTypeId);
            }
            case PURCHASE_RECEIPT_ID: {
                final String purchaseReceiptId = DatabaseContract.PurchaseReceipts.getPurchaseReceiptId(uri);
                return selectionBuilder.table("purchase_receipts")
                        .where("_id=?", purchaseReceiptId);
            }
            case FLASHCARD_STATE_ID: {
                final String userId = getCurrentUserId(uri);
                final String flashcardStateId = DatabaseContract.FlashcardStates.getFlashcardStateId(uri);
                // Unlike buildSimpleSelection, the read also requires the state to belong to the
                // current user, so another user's row id returns nothing.
                return selectionBuilder.table("flashcard_states")
                        .where("_id=?", flashcardStateId)
                        .where("user_id=?", userId);
            }
            case FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID: {
                final String flashcardStateId = DatabaseContract.FlashcardStatesAnswers.getFlashcardStateId(uri);
                return selectionBuilder.table("flashcard_states_answers")
                        .where("flashcard_state_id=?", flashcardStateId);
            }
            case CATEGORY_STATE_ID: {
                String userId = getCurrentUserId(uri);
                String categoryStateId = DatabaseContract.CategoryStates.getCategoryStateId(uri);
                // The current user test is added here as well, so a category state row id from
                // another user reads as empty.
                return selectionBuilder.table("category_states")
                        .where("_id=?", categoryStateId)
                        .where("user_id=?", userId);
            }
            case CATEGORY_STATE_CATEGORY_ID: {
                String userId = getCurrentUserId(uri);
                String categoryId = DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri);
                return selectionBuilder.table("category_states")
                        .where("category_id=?", categoryId)
                        .where("user_id=?", userId);
            }
            case USER_STATE_ID: {
                final String userId = getCurrentUserId(uri);
                final String userStateId = DatabaseContract.UserStates.getUserStateId(uri);
                // The state id and the current user must both match for the row to come back.
                return selectionBuilder.table("user_states")
                        .where("_id=?", userStateId)
                        .where("user_id=?", userId);
            }
            case HOTSPOTS_ID: {
                final String hotspotId = DatabaseContract.Hotspots.getHotspotId(uri);
                return selectionBuilder.table("hotspots")
                        .where("id=?", hotspotId);
            }
            // Every user's quizzes, with no filter of its own.
            case USER_QUIZZES_ALL: {
                return selectionBuilder.table("user_quizzes");
            }
            case USER_QUIZZES_ID: {
                final String userQuizId = DatabaseContract.UserQuiz.getUserQuizId(uri);
                // The _id column is written with its table name so the test stays unambiguous if
                // the table text is ever extended with joins.
                return selectionBuilder.table("user_quizzes")
                        .where("user_quizzes._id=?", userQuizId);
            }
            case BOOKMARK_ID: {
                final String bookmarkId = DatabaseContract.Bookmarks.getBookmarkId(uri);
                return selectionBuilder.table("bookmarks")
                        .where("_id=?", bookmarkId);
            }
            case BOOKMARKS_RESET: {
                final String userId = getCurrentUserId(uri);
                // Reads the same rows as the BOOKMARKS collection query: all of the current user's
                // bookmarks.
                return selectionBuilder.table("bookmarks")
                        .where("user_id=?", userId);
            }
            case HIGHLIGHT_ID: {
                final String highlightId = DatabaseContract.Highlights.getHighlightId(uri);
                return selectionBuilder.table("highlights")
                        .where("_id=?", highlightId);
            }
            case NOTE_ID: {
                final String noteId = DatabaseContract.Notes.getNoteId(uri);
                return selectionBuilder.table("notes")
                        .where("_id=?", noteId);
            }
            case NOTES_RESET: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("notes")
                        .where("user_id=?", userId);
            }
            case TOPIC_STATE_ID: {
                final String topicStateId = DatabaseContract.TopicStates.getTopicStateId(uri);
                // Topic state by row key alone, with no user test in either builder.
                return selectionBuilder.table("topic_states")
                        .where("_id=?", topicStateId);
            }
            case TOPIC_STATES_RESET: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("topic_states")
                        .where("user_id=?", userId);
            }
            case ASSET_ASSOCIATION_STATES_RESET: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("asset_association_states")
                        .where("user_id=?", userId);
            }
            case ASSET_ASSOCIATION_STATE_ID: {
                final String assetAssociationStateId = DatabaseContract.AssetAssociationStates.getAssetAssociationStateId(uri);
                return selectionBuilder.table("asset_association_states")
                        .where("_id=?", assetAssociationStateId);
            }
            case ATTACHMENT_STATES_RESET: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("attachment_states")
                        .where("user_id=?", userId);
            }
            case ATTACHMENT_STATES_ID: {
                final String attachmentStateId = DatabaseContract.AttachmentStates.getAttachmentStateId(uri);
                return selectionBuilder.table("attachment_states")
                        .where("_id=?", attachmentStateId);
            }
            case RATING_STATES_RESET: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("rating_states")
                        .where("user_id=?", userId);
            }
            case RATING_STATES_ID: {
                final String ratingStateId = DatabaseContract.RatingStates.getRatingStateId(uri);
                return selectionBuilder.table("rating_states")
                        .where("_id=?", ratingStateId);
            }
            case CHECKLIST_STATES_RESET: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("checklist_states")
                        .where("user_id=?", userId);
            }
            case CHECKLIST_STATES_ID: {
                final String checklistStateId = DatabaseContract.ChecklistStates.getChecklistStateId(uri);
                return selectionBuilder.table("checklist_states")
                        .where("_id=?", checklistStateId);
            }
            case ANNOTATIONS_ID: {
                final String annotationId = DatabaseContract.Annotations.getAnnotationId(uri);
                return selectionBuilder.table("annotations")
                        .where("id=?", annotationId);
            }
            case TOPICS_ID: {
                final String userId = getCurrentUserId(uri);
                final String topicId = DatabaseContract.Topics.getTopicId(uri);
                // Each topic comes with the user's non-deleted 'viewed' states. A topic viewed
                // twice gives two rows, and one never viewed gives one row with null state
                // columns.
                return selectionBuilder.table("topics LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                                userId)
                        .where("id=?", topicId);
            }
            case APP_DASHBOARDS_ID: {
                final String appDashboardId = DatabaseContract.AppDashboards.getAppDashboardId(uri);
                return selectionBuilder.table("app_dashboards")
                        .where("id=?", appDashboardId);
            }
            case QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID: {
                final String hltUserId = DatabaseContract.QuestionnaireState.getHltUserId(uri);
                final String questionnaireId = DatabaseContract.QuestionnaireState.getQuestionnaireId(uri);
                final String questionId = DatabaseContract.QuestionnaireState.getQuestionId(uri);
                return selectionBuilder.table("questionnaire_state")
                        .where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id LIKE ?", questionnaireId)
                        .where("question_id=?", questionId);
            }
            case GROUPINGS_ID: {
                final String groupingId = DatabaseContract.Groupings.getGroupingId(uri);
                return selectionBuilder.table("groupings")
                        .where("id=?", groupingId);
            }
            case CLASSIFICATIONS_ID: {
                String classificationId = DatabaseContract.Classifications.getClassificationId(uri);
                return selectionBuilder.table("classifications")
                        .where("id=?", classificationId);
            }
            case USER_PROFILE_CONFIGURATIONS_ID: {
                final String userProfileConfigurationId = DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationId(uri);
                return selectionBuilder.table("user_profile_configuration")
                        .where("id=?", userProfileConfigurationId);
            }
            case LEARNING_MODULE_ID: {
                final String learningModuleId = DatabaseContract.LearningModules.getLearningModuleId(uri);
                return selectionBuilder.table("learning_modules")
                        .where("id=?", learningModuleId);
            }
            case MODULE_SECTION_ID: {
                final String moduleSectionId = DatabaseContract.ModuleSections.getModuleSectionId(uri);
                return selectionBuilder.table("module_sections")
                        .where("id=?", moduleSectionId);
            }
            case CARDS_ID: {
                final String cardId = DatabaseContract.Cards.getCardId(uri);
                // Reads the card row alone, without the asset joins that the CARDS collection
                // adds.
                return selectionBuilder.table("cards")
                        .where("cards.id=?", cardId);
            }
            case DECKS_ID: {
                final String deckId = DatabaseContract.Decks.getDeckId(uri);
                // A single deck with its icon attachment, the same join as the DECKS collection.
                return selectionBuilder.table("decks LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id")
                        .where("decks.id=?", deckId);
            }
            case DASHBOARD_WIDGETS_DECKS_ID: {
                final String dashboardWidgetsDeckId = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetsDeckId(uri);
                return selectionBuilder.table("dashboard_widgets_decks")
                        .where("dashboard_widgets_decks.id=?", dashboardWidgetsDeckId);
            }
            case CHECKLISTS_ID: {
                String checklistId = DatabaseContract.Checklists.getChecklistId(uri);
                return selectionBuilder.table("checklists")
                        .where("id=?", checklistId);
            }
            case CHECKLIST_ITEMS_ID: {
                String checklistItemId = DatabaseContract.ChecklistItems.getChecklistItemId(uri);
                return selectionBuilder.table("checklist_items")
                        .where("id=?", checklistItemId);
            }
            case TAGS_ID: {
                final String tagId = DatabaseContract.Tags.getTagId(uri);
                return selectionBuilder.table("tags")
                        .where("id=?", tagId);
            }
            case LIBRARY_TAGGINGS_ID: {
                final String libraryTaggingId = DatabaseContract.LibraryTaggings.getLibraryTaggingId(uri);
                return selectionBuilder.table("library_taggings")
                        .where("id=?", libraryTaggingId);
            }
            case PURCHASE_ORDERS_ADDON: {
                // Every order with its type and any receipts, and no filter of its own; the
                // caller's selection does the narrowing.
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id");
            }
            case PURCHASE_ORDERS_ADDON_CATEGORIES_COUNT: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getAddOnPurchaseOrderId(uri);
                final String assetId = DatabaseContract.PurchaseOrders.getAddOnAssetId(uri);
                // A row comes back only when the order from the URI is of type 'Add On' and lists
                // the given category. The where tests on the left-joined tables make the joins act
                // as inner ones, so a caller can count rows to learn whether the add-on covers the
                // asset.
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id")
                        .where("purchase_orders.id=?", purchaseOrderId)
                        .where("purchase_order_types.name=?", "Add On")
                        .where("categories.id=?", assetId);
            }
            case PURCHASE_ORDERS_ADDON_LEARNING_MODULES_COUNT: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getAddOnPurchaseOrderId(uri);
                final String assetId = DatabaseContract.PurchaseOrders.getAddOnAssetId(uri);
                // The same add-on test as above, for a learning module linked to the order.
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_orders.id=purchase_orders_learning_modules.purchase_order_id LEFT OUTER JOIN learning_modules ON purchase_orders_learning_modules.learning_module_id=learning_modules.id")
                        .where("purchase_orders.id=?", purchaseOrderId)
                        .where("purchase_order_types.name=?", "Add On")
                        .where("learning_modules.id=?", assetId);
            }
            case PURCHASE_ORDERS_ADDON_NAVIGATION_ITEMS_COUNT: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getAddOnPurchaseOrderId(uri);
                final String assetId = DatabaseContract.PurchaseOrders.getAddOnAssetId(uri);
                // The same add-on test, for a navigation item linked to the order.
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_navigation_items ON purchase_orders.id=purchase_orders_navigation_items.purchase_order_id LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id")
                        .where("purchase_orders.id=?", purchaseOrderId)
                        .where("purchase_order_types.name=?", "Add On")
                        .where("navigation_items.id=?", assetId);
            }
            case PURCHASE_ORDERS_ADDON_ATTACHMENTS_COUNT: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getAddOnPurchaseOrderId(uri);
                final String assetId = DatabaseContract.PurchaseOrders.getAddOnAssetId(uri);
                // The same add-on test, for an attachment linked to the order.
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_attachments ON purchase_orders.id=purchase_orders_attachments.purchase_order_id LEFT OUTER JOIN attachments ON purchase_orders_attachments.attachment_id=attachments.id")
                        .where("purchase_orders.id=?", purchaseOrderId)
                        .where("purchase_order_types.name=?", "Add On")
                        .where("attachments.id=?", assetId);
            }
            case PURCHASE_ORDERS_ADDON_TOPICS_COUNT: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getAddOnPurchaseOrderId(uri);
                final String assetId = DatabaseContract.PurchaseOrders.getAddOnAssetId(uri);
                // Topics are reached through the order's categories: order to category, category
                // to its 'Topic' associations, then to the topic. A topic counts when any category
                // of the add-on carries it.
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id LEFT OUTER JOIN product_associations ON product_associations.category_id=categories.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id")
                        .where("purchase_orders.id=?", purchaseOrderId)
                        .where("purchase_order_types.name=?", "Add On")
                        .where("topics.id=?", assetId);
            }
            case PURCHASE_ORDERS_ADDON_FLASHCARDS_COUNT: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getAddOnPurchaseOrderId(uri);
                final String assetId = DatabaseContract.PurchaseOrders.getAddOnAssetId(uri);
                // The same category route as topics, ending at flashcards through 'V3Flashcard'
                // associations.
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id LEFT OUTER JOIN product_associations ON product_associations.category_id=categories.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id")
                        .where("purchase_orders.id=?", purchaseOrderId)
                        .where("purchase_order_types.name=?", "Add On")
                        .where("flashcards.id=?", assetId);
            }
            case PURCHASE_RECEIPT_ADDON: {
                final String userId = getCurrentUserId(uri);
                // Orders with their receipts, kept only where a receipt belongs to the current
                // user. There is no time window and no add-on type test.
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id")
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_CATEGORY_IDS: {
                final String userId = getCurrentUserId(uri);
                final String time = String.valueOf(System.currentTimeMillis());
                // Each active receipt of the user gives one row per category its order grants. A
                // receipt for an order with three categories gives three rows, and a category
                // reached through two receipts appears twice.
                return selectionBuilder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id")
                        .where("purchase_orders_categories.category_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                time, "0", time)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS: {
                final String userId = getCurrentUserId(uri);
                final String time = String.valueOf(System.currentTimeMillis());
                // The same active-receipt pattern, yielding the navigation item ids granted by the
                // user's orders.
                return selectionBuilder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_navigation_items ON purchase_receipts.purchase_order_id=purchase_orders_navigation_items.purchase_order_id")
                        .where("purchase_orders_navigation_items.navigation_item_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                time, "0", time)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_ATTACHMENT_IDS: {
                final String userId = getCurrentUserId(uri);
                final String time = String.valueOf(System.currentTimeMillis());
                // The same pattern, yielding the attachment ids granted by active receipts.
                return selectionBuilder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_attachments ON purchase_receipts.purchase_order_id=purchase_orders_attachments.purchase_order_id")
                        .where("purchase_orders_attachments.attachment_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                time, "0", time)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_FEATURES: {
                final String userId = getCurrentUserId(uri);
                final String time = String.valueOf(System.currentTimeMillis());
                // The same pattern, yielding feature values. A receipt whose order has no features
                // yields no row.
                return selectionBuilder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_features ON purchase_receipts.purchase_order_id=purchase_orders_features.purchase_order_id")
                        .where("purchase_orders_features.feature IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                time, "0", time)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_TOPIC_IDS: {
                final String userId = getCurrentUserId(uri);
                final String time = String.valueOf(System.currentTimeMillis());
                // Topics are reached through the categories of the owned orders. The visibility
                // test hides topics whose association is hidden unless the user is a previewer.
                return selectionBuilder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN product_associations ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='Topic'")
                        .where("product_associations.asset_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                time, "0", time)
                        .where("purchase_receipts.user_id=?", userId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PURCHASE_ORDERS_OWNED_FLASHCARD_IDS: {
                final String userId = getCurrentUserId(uri);
                final String time = String.valueOf(System.currentTimeMillis());
                // The same route as topics, for 'V3Flashcard' associations under the owned
                // categories.
                return selectionBuilder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN product_associations ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='V3Flashcard'")
                        .where("product_associations.asset_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                time, "0", time)
                        .where("purchase_receipts.user_id=?", userId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS: {
                final String userId = getCurrentUserId(uri);
                final String time = String.valueOf(System.currentTimeMillis());
                // The same active-receipt pattern, yielding learning module ids.
                return selectionBuilder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_receipts.purchase_order_id=purchase_orders_learning_modules.purchase_order_id")
                        .where("purchase_orders_learning_modules.learning_module_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                time, "0", time)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_APP_DASHBOARDS_IDS: {
                final String userId = getCurrentUserId(uri);
                final String time = String.valueOf(System.currentTimeMillis());
                // The same active-receipt pattern, yielding app dashboard ids.
                return selectionBuilder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_app_dashboards ON purchase_receipts.purchase_order_id=purchase_orders_app_dashboards.purchase_order_id")
                        .where("purchase_orders_app_dashboards.app_dashboard_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                time, "0", time)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATUS_ID: {
                final String userId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                final String flashcardStatusId = DatabaseContract.Categories.getFlashcardStatusId(uri);
                // One row per flashcard association, with this user's flashcard state, category
                // state and live bookmark for that category alongside. The three user ids given
                // with the table fill the three join placeholders. The status test drops
                // flashcards without a state, because a NULL status never equals the bound value.
                final SelectionBuilder flashcardBuilder = selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                                userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("flashcard_states.flashcard_status_id=?", flashcardStatusId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
                // A category id of "0" means all categories.
                if (!categoryId.equals("0")) {
                    flashcardBuilder.where("categories.id=?", categoryId);
                }
                return flashcardBuilder;
            }
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_SAVED_STATUS: {
                final String userId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                // bookmarks._id IS NOT NULL keeps only flashcards the user has a non-deleted
                // bookmark on in that same category; a bookmark made in another category does not
                // count.
                final SelectionBuilder flashcardBuilder = selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                                userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("bookmarks._id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
                if (!categoryId.equals("0")) {
                    flashcardBuilder.where("categories.id=?", categoryId);
                }
                return flashcardBuilder;
            }
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_CORRECT: {
                final String userId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                final String flashcardCorrect = DatabaseContract.Categories.getFlashcardStateCorrect(uri);
                // correct is compared with the text from the URI. A flashcard with no state has a
                // NULL correct and never matches.
                final SelectionBuilder flashcardBuilder = selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                                userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("flashcard_states.correct=?", flashcardCorrect)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
                if (!categoryId.equals("0")) {
                    flashcardBuilder.where("categories.id=?", categoryId);
                }
                return flashcardBuilder;
            }
            case CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED: {
                final String userId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.Categories.getCategoryId(uri);
                final String statusId = DatabaseContract.Categories.getFlashcardStatusId(uri);
                // A flashcard with no state row for the user in that category passes the first
                // half of the test. One that has a state passes only when its status equals the
                // status id from the URI.
                final SelectionBuilder flashcardBuilder = selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                                userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("flashcard_states.flashcard_id IS NULL OR flashcard_states.flashcard_status_id=?", statusId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
                if (!categoryId.equals("0")) {
                    flashcardBuilder.where("categories.id=?", categoryId);
                }
                return flashcardBuilder;
            }
            case CATEGORIES_SUBCATEGORIES: {
                final String userId = getCurrentUserId(uri);
                // Each category is joined with its children and then grouped by the parent's id,
                // so a category with three children gives one row. A projection can then aggregate
                // over categories_child, for example to count them.
                return selectionBuilder.table("categories LEFT OUTER JOIN categories AS categories_child ON categories.id=categories_child.parent_category_id")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .groupBy("categories.id");
            }
            case FLASHCARDS_ID_ANSWERS: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                // Answers of one flashcard, matched on the answer's flashcard_id.
                return selectionBuilder.table("answers")
                        .where("answers.flashcard_id=?", flashcardId);
            }
            case USER_QUIZZES_CATEGORY_STATES: {
                final String userId = getCurrentUserId(uri);
                // Each of the user's quizzes with the category state rows of its category, kept
                // where deleted is 0.
                return selectionBuilder.table("user_quizzes LEFT OUTER JOIN category_states ON user_quizzes.category_id=category_states.category_id")
                        .where("user_quizzes.user_id=?", userId)
                        .where("deleted=?", "0");
            }
            case USER_QUIZZES_UNSYNCED: {
                final String userId = getCurrentUserId(uri);
                // The user's quizzes whose synced flag is 0, that is, those not yet marked as
                // synced.
                return selectionBuilder.table("user_quizzes")
                        .where("user_id=?", userId)
                        .where("synced=?", "0");
            }
            case USER_QUIZZES_DELETED: {
                final String userId = getCurrentUserId(uri);
                // The user's quizzes whose deleted flag is 1.
                return selectionBuilder.table("user_quizzes")
                        .where("user_id=?", userId)
                        .where("deleted=?", "1");
            }
            case USER_QUIZZES_ID_FLASHCARDS: {
                final String userId = getCurrentUserId(uri);
                final String userQuizId = DatabaseContract.UserQuiz.getUserQuizId(uri);
                // The flashcards of one quiz, each with the user's state for that flashcard in the
                // quiz's category. A flashcard with no state still comes back, with null state
                // columns.
                return selectionBuilder.table("user_quizzes LEFT OUTER JOIN user_quizzes_flashcards ON user_quizzes._id=user_quizzes_flashcards.user_quiz_id LEFT OUTER JOIN flashcards ON user_quizzes_flashcards.flashcard_id=flashcards.id LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=user_quizzes.category_id AND flashcard_states.user_id=?",
                                userId)
                        .mapToTable("flashcard_id", "flashcards")
                        .where("user_quizzes_flashcards.user_quiz_id=?", userQuizId);
            }
            case FLASHCARDS_FTS: {
                final String userId = getCurrentUserId(uri);
                final String searchText = DatabaseContract.FlashcardsFts.getSearchText(uri);
                // A % or _ typed by the user is not escaped, so it acts as a LIKE wildcard inside
                // the pattern. Example: the text heart becomes %heart% and matches "Heart rate",
                // because LIKE ignores ASCII case.
                final String searchPattern = "%" + searchText + "%";
                final SQLiteQueryBuilder flashcardFtsBuilder = new SQLiteQueryBuilder();
                flashcardFtsBuilder.setTables("flashcards_fts");
                // The builder only renders SQL text: a SELECT of docid from flashcards_fts with
                // this where clause. Its two placeholders are filled by the two searchPattern
                // values passed with the IN clause below.
                final String matchingIds = flashcardFtsBuilder.buildQuery(
                    new String[] { "docid" },
                    "question LIKE ? OR rationale LIKE ?", null, null, null, null
                );
                // flashcards.id is compared with docid values, so a search hit counts only when
                // the fts row's docid equals the flashcard's id. The usual published and
                // visibility tests still apply to the association it comes through.
                return selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                                userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("flashcards.id IN (" + matchingIds + ")", searchPattern, searchPattern);
            }
            case ATTACHMENT_FTS: {
                final String userId = getCurrentUserId(uri);
                final String query = DatabaseContract.AttachmentsFts.getSearchText(uri);
                final String searchPattern = "%" + query + "%";
                final SQLiteQueryBuilder attachmentFtsBuilder = new SQLiteQueryBuilder();
                attachmentFtsBuilder.setTables("attachments_fts");
                // The attachment search subquery has one placeholder, so a single searchPattern
                // value is passed with its IN clause.
                final String matchingIds = attachmentFtsBuilder.buildQuery(
                    new String[] { "docid" },
                    "name LIKE ?", null, null, null, null
                );
                return selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?",
                                userId)
                        .where("attachments.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("attachments.id IN (" + matchingIds + ")", searchPattern);
            }
            case TOPICS_FTS: {
                final String userId = getCurrentUserId(uri);
                final String searchText = DatabaseContract.TopicsFts.getSearchText(uri);
                final String searchPattern = "%" + searchText + "%";
                final SQLiteQueryBuilder topicFtsBuilder = new SQLiteQueryBuilder();
                topicFtsBuilder.setTables("topics_fts");
                final String matchingIds = topicFtsBuilder.buildQuery(
                    new String[] { "docid" },
                    "title LIKE ? OR content LIKE ?", null, null, null, null
                );
                // Each topic is joined to its root through root_id, and visibility and publication
                // are judged on the root topic's association and category, not on the matched
                // topic's own.
                return selectionBuilder.table("topics LEFT OUTER JOIN topics AS topics_root ON root_id=topics_root.id LEFT OUTER JOIN product_associations ON root_id=product_associations.asset_id AND product_associations.asset_type='Topic' LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                                userId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("topics.id IN (" + matchingIds + ")", searchPattern, searchPattern);
            }
            case CATEGORIES_FTS: {
                final String userId = getCurrentUserId(uri);
                final String searchText = DatabaseContract.CategoriesFts.getSearchText(uri);
                final String searchPattern = "%" + searchText + "%";
                final SQLiteQueryBuilder categoryFtsBuilder = new SQLiteQueryBuilder();
                categoryFtsBuilder.setTables("categories_fts");
                final String matchingIds = categoryFtsBuilder.buildQuery(
                    new String[] { "docid" },
                    "name LIKE ?", null, null, null, null
                );
                // Grouping by category id folds the child join back to one row per matching
                // category, as in the subcategory query.
                return selectionBuilder.table("categories LEFT OUTER JOIN categories AS categories_child ON categories.id=categories_child.parent_category_id")
                        .where("categories.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("categories.id IN (" + matchingIds + ")", searchPattern)
                        .groupBy("categories.id");
            }
            case BOOKMARKS_BOOKMARKABLE_TYPE_TOPIC: {
                final String userId = getCurrentUserId(uri);
                final String searchText = DatabaseContract.Bookmarks.getBookmarkableSearchQuery(uri);
                final String searchPattern = "%" + searchText + "%";
                final SQLiteQueryBuilder topicFtsBuilder = new SQLiteQueryBuilder();
                topicFtsBuilder.setTables("topics_fts");
                final String matchingTopicIds = topicFtsBuilder.buildQuery(
                    new String[] { "docid" },
                    "title LIKE ? OR content LIKE ?", null, null, null, null
                );
                // The user test sits in the topics join, so bookmarks of other users, or deleted
                // ones, join no topic and are then dropped by topics.id IS NOT NULL. That test
                // works as the user filter here.
                return selectionBuilder.table("bookmarks LEFT OUTER JOIN topics ON bookmarks.bookmarkable_id=topics.id AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                                userId, userId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("topics.id IN (" + matchingTopicIds + ")", searchPattern, searchPattern);
            }
            case BOOKMARKS_BOOKMARKABLE_ASSET: {
                final String userId = getCurrentUserId(uri);
                final String searchText = DatabaseContract.Bookmarks.getBookmarkableSearchQuery(uri);
                final String searchPattern = "%" + searchText + "%";
                final SQLiteQueryBuilder topicFtsBuilder = new SQLiteQueryBuilder();
                topicFtsBuilder.setTables("topics_fts");
                final String matchingTopicIds = topicFtsBuilder.buildQuery(
                    new String[] { "docid" },
                    "title LIKE ? OR content LIKE ?", null, null, null, null
                );
                final SQLiteQueryBuilder attachmentFtsBuilder = new SQLiteQueryBuilder();
                attachmentFtsBuilder.setTables("attachments_fts");
                final String matchingAttachmentIds = attachmentFtsBuilder.buildQuery(
                    new String[] { "docid" },
                    "name LIKE ?", null, null, null, null
                );
                // product_associations is joined twice, so the aliases pt and pa keep the topic
                // and attachment sides apart. The four user ids fill the join placeholders in the
                // order written. The three search patterns go two to the topic subquery and then
                // one to the attachment subquery.
                return selectionBuilder.table("bookmarks LEFT OUTER JOIN topics ON bookmarks.bookmarkable_id=topics.id AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN product_associations AS pt ON topics.id=pt.asset_id AND pt.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0 LEFT OUTER JOIN attachments ON bookmarks.bookmarkable_id=attachments.id AND bookmarks.bookmarkable_type='Attachment' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN product_associations AS pa ON attachments.id=pa.asset_id AND pa.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?",
                                userId, userId, userId, userId)
                        .where("topics.id IS NOT NULL OR attachments.id IS NOT NULL")
                        .where("(pa.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1) OR (pt.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId, userId)
                        .where("topics.id IN (" + matchingTopicIds + ") OR attachments.id IN (" + matchingAttachmentIds + ")",
                                searchPattern, searchPattern, searchPattern);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC: {
                final String userId = getCurrentUserId(uri);
                // Root topics only, those with parent_id IS 0. There is no published test on the
                // category here, unlike the category type and category forms that follow.
                return selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                                userId)
                        .where("topics.id IS NOT NULL")
                        .where("topics.parent_id IS 0")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_TYPES_TOPICS: {
                final String userId = getCurrentUserId(uri);
                final String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
                // Root topics in categories of the given category type, with both the visibility
                // and the published tests.
                return selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                                userId)
                        .where("topics.id IS NOT NULL")
                        .where("topics.parent_id IS 0")
                        .where("categories.category_type_id=?", categoryTypeId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORIES_TOPICS: {
                final String userId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.ProductAssociations.getCategoryId(uri);
                // Root topics of one category, with both the visibility and the published tests.
                return selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                                userId)
                        .where("topics.id IS NOT NULL")
                        .where("topics.parent_id IS 0")
                        .where("categories.id=?", categoryId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT: {
                final String userId = getCurrentUserId(uri);
                // Every attachment reached through an association, with the user's attachment
                // state. There is no category published test in this form.
                return selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?",
                                userId)
                        .where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_TYPES_ATTACHMENTS: {
                final String userId = getCurrentUserId(uri);
                final String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
                // Attachments under categories of one category type, with visibility and published
                // tests.
                return selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?",
                                userId)
                        .where("attachments.id IS NOT NULL")
                        .where("categories.category_type_id=?", categoryTypeId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORIES_ATTACHMENTS: {
                final String userId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.ProductAssociations.getCategoryId(uri);
                // Attachments of one category, with visibility and published tests.
                return selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?",
                                userId)
                        .where("attachments.id IS NOT NULL")
                        .where("categories.id=?", categoryId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD: {
                final String userId = getCurrentUserId(uri);
                // The same flashcard, state, category state and bookmark join as the status and
                // search queries, without a status or category filter.
                return selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                                userId, userId, userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORIES_FLASHCARDS: {
                final String userId = getCurrentUserId(uri);
                final String categoryId = DatabaseContract.ProductAssociations.getCategoryId(uri);
                // The same flashcard join, limited to one category.
                return selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                                userId, userId, userId)
                        .where("categories.id=?", categoryId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_ID: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.ProductAssociations.getFlashcardCategoryFlashcardId(uri);
                final String categoryId = DatabaseContract.ProductAssociations.getFlashcardCategoryCategoryId(uri);
                // One flashcard within one category, with the user's state and bookmark for that
                // pair.
                return selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? LEFT OUTER JOIN bookmarks ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0",
                                userId, userId, userId)
                        .where("categories.id=?", categoryId)
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE: {
                final String userId = getCurrentUserId(uri);
                // Learning modules reached through associations, with visibility and published
                // tests, and one row per association.
                return selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule'")
                        .where("learning_modules.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_STATES: {
                final String userId = getCurrentUserId(uri);
                // Walks module to sections to section associations, and on through grouping
                // associations to flashcards and topics, joining the user's states for any of
                // them. Grouping by module id gives one row per module, so a projection can
                // aggregate all of those states.
                return selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule' LEFT OUTER JOIN module_sections ON learning_modules.id=module_sections.learning_module_id LEFT OUTER JOIN asset_associations ON module_sections.id=asset_associations.asset_a_id AND asset_associations.asset_a_type='ModuleSection' LEFT OUTER JOIN asset_associations AS grouping_asset_associations ON asset_associations.asset_b_id=grouping_asset_associations.asset_a_id AND asset_associations.asset_b_type='Grouping' AND (grouping_asset_associations.asset_b_type='V3Flashcard' OR grouping_asset_associations.asset_b_type='Topic') LEFT OUTER JOIN asset_association_states ON (asset_associations.id=asset_association_states.asset_association_id OR grouping_asset_associations.id=asset_association_states.asset_association_id) AND asset_association_states.user_id=?",
                                userId)
                        .where("learning_modules.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .groupBy("learning_modules.id");
            }
            case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_CATEGORY_TYPES_LEARNING_MODULES: {
                final String userId = getCurrentUserId(uri);
                final String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
                // The same walk and grouping, limited to categories of one category type.
                return selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule' LEFT OUTER JOIN module_sections ON learning_modules.id=module_sections.learning_module_id LEFT OUTER JOIN asset_associations ON module_sections.id=asset_associations.asset_a_id AND asset_associations.asset_a_type='ModuleSection' LEFT OUTER JOIN asset_associations AS grouping_asset_associations ON asset_associations.asset_b_id=grouping_asset_associations.asset_a_id AND asset_associations.asset_b_type='Grouping' AND (grouping_asset_associations.asset_b_type='V3Flashcard' OR grouping_asset_associations.asset_b_type='Topic') LEFT OUTER JOIN asset_association_states ON (asset_associations.id=asset_association_states.asset_association_id OR grouping_asset_associations.id=asset_association_states.asset_association_id) AND asset_association_states.user_id=?",
                                userId)
                        .where("learning_modules.id IS NOT NULL")
                        .where("categories.category_type_id=?", categoryTypeId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .groupBy("learning_modules.id");
            }
            case PRODUCT_ASSOCIATIONS_TYPE_GROUPINGS: {
                final String userId = getCurrentUserId(uri);
                final String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
                // Groupings under categories of the given category type, with visibility and
                // published tests.
                return selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN category_types ON categories.category_type_id=category_types.id LEFT OUTER JOIN groupings ON product_associations.asset_id=groupings.id AND product_associations.asset_type='Grouping'")
                        .where("groupings.id IS NOT NULL")
                        .where("categories.category_type_id=?", categoryTypeId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_TOPIC_TOPIC_ID: {
                final String userId = getCurrentUserId(uri);
                final String topicId = DatabaseContract.ProductAssociations.getTopicIdUri(uri);
                // Visibility is decided by the topic's uncategorized association (category_id 0).
                // A topic without one joins a NULL visibility, so only previewers see it.
                return selectionBuilder.table("topics LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                        .where("topics.id=?", topicId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ATTACHMENT_ID: {
                final String userId = getCurrentUserId(uri);
                final String attachmentId = DatabaseContract.ProductAssociations.getAttachmentIdUri(uri);
                // The same uncategorized-association visibility rule, for one attachment.
                return selectionBuilder.table("attachments LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("attachments.id=?", attachmentId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_NULL: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.ProductAssociations.getFlashcardIdUri(uri);
                // The same rule, for one flashcard.
                return selectionBuilder.table("flashcards LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.ProductAssociations.getFlashcardIdUri(uri);
                // Here the association may belong to any category. A flashcard with two visible
                // associations gives two rows.
                return selectionBuilder.table("flashcards LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard'")
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                // The association must have the flashcard on its A side with context 'question'
                // and an attachment on its B side. Because these tests live in the join, the
                // flashcards.id test is what drops the associations that fail them. COLLATE NOCASE
                // lets 'Question' match too.
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                // The same shape, for the 'rationale' context.
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                // The same shape, with a topic on the B side.
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                // Rationale context with a topic on the B side.
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                // Here the flashcard join follows the B side, so the rows are flashcards linked
                // from the given flashcard's question, and the id filter tests the A side on the
                // association row.
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("asset_associations.asset_a_id =?", flashcardId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                // The same shape, for the rationale context.
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("asset_associations.asset_a_id =?", flashcardId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_PRIMARY_ACTION: {
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                // A NULL context counts as a primary action here. There is no visibility or user
                // test. The topics.id test drops associations that failed the join's conditions.
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND (asset_associations.asset_a_context IS NULL OR asset_associations.asset_a_context='primary action' COLLATE NOCASE)")
                        .where("topics.id=?", topicId);
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_ASSET_TRAY: {
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                // Asset tray associations of one topic, with the same join-then-filter pattern and
                // no visibility test.
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='asset tray' COLLATE NOCASE")
                        .where("topics.id=?", topicId);
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT: {
                final String userId = getCurrentUserId(uri);
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                // Attachments linked in a topic's content context, visible through their
                // uncategorized association or to previewers.
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("topics.id=?", topicId)
                        .where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD: {
                final String userId = getCurrentUserId(uri);
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                // Flashcards linked in a topic's content context.
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='V3Flashcard' LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("topics.id=?", topicId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC: {
                final String userId = getCurrentUserId(uri);
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                // Topics linked from a topic's content. The join follows the B side, and the
                // filter tests the A side id.
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id AND asset_associations.asset_b_type='Topic' AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                        .where("asset_associations.asset_a_id =?", topicId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_EXHIBIT_GROUPING: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getExhibitFlashcardId(uri);
                // Only groupings of type 'Exhibit' linked from the flashcard's question context
                // are kept.
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Grouping' LEFT OUTER JOIN groupings ON asset_associations.asset_b_id=groupings.id LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("groupings.id IS NOT NULL")
                        .where("groupings.grouping_type=?", "Exhibit")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_TOPICS: {
                final String userId = getCurrentUserId(uri);
                final String groupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);
                // Topics in a grouping. The grouping's own uncategorized association decides
                // visibility for all its topics.
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN groupings ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0")
                        .where("groupings.id=?", groupingId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_MODULE_SECTION_ASSET_ASSOCIATION: {
                final String userId = getCurrentUserId(uri);
                final String moduleSectionId = DatabaseContract.AssetAssociations.getModuleSectionId(uri);
                // The type and context tests sit in the states join, so they only decide whether
                // state columns are filled. Every association of the section id is returned, and
                // the user's state appears only for ModuleSection associations with no context.
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='ModuleSection' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?",
                                userId)
                        .where("asset_associations.asset_a_id=?", moduleSectionId)
                        .where("asset_associations.id IS NOT NULL");
            }
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION: {
                final String userId = getCurrentUserId(uri);
                final String groupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);
                // The same pattern for the associations of a grouping.
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?",
                                userId)
                        .where("asset_associations.asset_a_id=?", groupingId)
                        .where("asset_associations.id IS NOT NULL");
            }
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_FLASHCARDS: {
                final String userId = getCurrentUserId(uri);
                final String groupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);
                // States here are matched by setting flashcard_states.category_id to the
                // association id, so a flashcard's state inside a grouping is kept apart from its
                // state in a category.
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=asset_associations.id AND flashcard_states.user_id=?",
                                userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("asset_associations.asset_a_id=?", groupingId)
                        .where("asset_associations.id IS NOT NULL");
            }
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION_TYPE_FLASHCARD: {
                final String userId = getCurrentUserId(uri);
                // Standard groupings that link a flashcard with no context on either side. The
                // three IS NOT NULL tests turn the left joins into inner ones, and visibility
                // comes from the grouping's uncategorized association.
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN groupings ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL AND groupings.grouping_type='Standard' LEFT OUTER JOIN product_associations ON product_associations.asset_id=groupings.id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0")
                        .where("groupings.id IS NOT NULL")
                        .where("asset_associations.id IS NOT NULL")
                        .where("product_associations.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case APP_DASHBOARDS_ALL_DASHBOARD_WIDGETS: {
                String userId = getCurrentUserId(uri);
                // Mobile dashboards whose classification matches the user's, with each dashboard's
                // widgets. Hidden widgets are dropped unless the user is a previewer. A dashboard
                // with four widgets gives four rows.
                return selectionBuilder.table("app_dashboards LEFT OUTER JOIN app_dashboards_dashboard_widgets ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id LEFT OUTER JOIN dashboard_widgets ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id")
                        .where("app_dashboards.platform=?", "mobile")
                        .where("(IFNULL(app_dashboards.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))",
                                userId)
                        .where("(app_dashboards_dashboard_widgets.hidden IS 0 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case APP_DASHBOARD_ID_DASHBOARD_WIDGETS: {
                String userId = getCurrentUserId(uri);
                String dashboardId = DatabaseContract.AppDashboards.getAppDashboardId(uri);
                // One dashboard by id, with its widgets. Unlike the collection form, no
                // classification test is applied.
                return selectionBuilder.table("app_dashboards LEFT OUTER JOIN app_dashboards_dashboard_widgets ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id LEFT OUTER JOIN dashboard_widgets ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id")
                        .where("app_dashboards.id=?", dashboardId)
                        .where("app_dashboards.platform=?", "mobile")
                        .where("(app_dashboards_dashboard_widgets.hidden IS 0 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case USER_PROFILE_CONFIGURATIONS_USER_PROFILE_COLUMN_NAME: {
                final String userProfileColumnName = DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationUserProfileColumnName(uri);
                final String userId = getCurrentUserId(uri);
                // Configurations for one profile column whose classification name matches the
                // user's. A configuration with no classification joins a NULL name, which IFNULL
                // turns into '', so it matches users with no classification.
                return selectionBuilder.table("user_profile_configuration LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
                        .where("user_profile_column_name=?", userProfileColumnName)
                        .where("(IFNULL(classifications.name, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))",
                                userId);
            }
            case DASHBOARD_WIDGETS_DECKS_DECKS: {
                final String dashboardWidgetId = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetId(uri);
                // The decks attached to one dashboard widget, with each deck's icon. Links to
                // missing decks are dropped.
                return selectionBuilder.table("dashboard_widgets_decks LEFT OUTER JOIN decks ON dashboard_widgets_decks.deck_id=decks.id LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id")
                        .where("decks.id IS NOT NULL")
                        .where("dashboard_widgets_decks.dashboard_widget_id=?", dashboardWidgetId);
            }
            case CATEGORIES_RESUME: {
                final String userId = getCurrentUserId(uri);
                // Categories reached by flashcard states, kept only when a navigation item whose
                // resource_id equals the category's type has a destination of flashcard_categories
                // or quiz_categories.
                return selectionBuilder.table("categories LEFT OUTER JOIN flashcard_states ON categories.id=flashcard_states.category_id LEFT OUTER JOIN navigation_items ON categories.category_type_id=navigation_items.resource_id LEFT OUTER JOIN product_associations ON categories.id=product_associations.category_id AND product_associations.asset_type='V3Flashcard' AND flashcard_states.flashcard_id=product_associations.asset_id")
                        .where("categories.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("navigation_items.navigation_destination=? OR navigation_items.navigation_destination=?",
                                "flashcard_categories", "quiz_categories");
            }
            case CHECKLISTS_CHECKLIST_CONTEXT: {
                final String checklistContext = DatabaseContract.Checklists.getChecklistContext(uri);
                final String userId = getCurrentUserId(uri);
                // Checklists for one context that match the user's classification, each with the
                // user's checklist state.
                return selectionBuilder.table("checklists LEFT OUTER JOIN checklist_states ON checklists.id=checklist_states.checklist_id AND checklist_states.user_id=?",
                                userId)
                        .where("checklists.context=?", checklistContext)
                        .where("(IFNULL(checklists.classification_id, '') IS (SELECT IFNULL(classifications.id, '') FROM user LEFT OUTER JOIN classifications ON user.classification=classifications.name WHERE user.id=?))",
                                userId);
            }
            case CHECKLIST_ITEMS_ACTION_ACTION_COMPLETED_COUNT: {
                final String checklistItemAction = DatabaseContract.ChecklistItems.getChecklistItemAction(uri);
                final String checklistItemActionValue = DatabaseContract.ChecklistItems.getActionCompletedCount(uri);
                // Example: with a completed count of 3, items for the action whose value is 1, 2
                // or 3 are returned, and an item with value 5 is not.
                return selectionBuilder.table("checklist_items LEFT OUTER JOIN checklists ON checklist_items.checklist_id=checklists.id LEFT OUTER JOIN checklist_states ON checklists.id=checklist_states.checklist_id AND checklist_states.user_id=?",
                                getCurrentUserId(uri))
                        .where("action=?", checklistItemAction)
                        .where("value<=?", checklistItemActionValue);
            }
            case TAGS_ASSETS_PRIMARY_TAG_SECONDARY_TAG: {
                final String primaryTagId = DatabaseContract.TagsAssets.getPrimaryTagId(uri);
                final String secondaryTagId = DatabaseContract.TagsAssets.getSecondaryTagId(uri);
                // When no limit segment is present, the inner query gets neither a LIMIT nor an
                // ORDER BY.
                final String assetLimit = DatabaseContract.TagsAssets.getAssetLimit(uri);
                final String userId = getCurrentUserId(uri);
                // This builder is only used to render SQL text, and its two buildQuery calls share
                // the same tables and distinct setting.
                final SQLiteQueryBuilder tagsAssetsBuilder = new SQLiteQueryBuilder();
                // The joins are inlined into a subquery, so the user id is substituted as a quoted literal.
                tagsAssetsBuilder.setTables("tags_assets LEFT OUTER JOIN attachments ON tags_assets.asset_id=attachments.id AND tags_assets.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=? LEFT OUTER JOIN topics ON tags_assets.asset_id=topics.id AND tags_assets.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? LEFT OUTER JOIN product_associations ON tags_assets.asset_id=product_associations.asset_id AND tags_assets.asset_type=product_associations.asset_type"
                        .replace("?", DatabaseUtils.sqlEscapeString(userId)));
                // Distinct applies to both rendered queries, so an asset reached through two
                // product_associations rows is listed once.
                tagsAssetsBuilder.setDistinct(true);
                // Assets tagged with the secondary tag.
                final String secondaryTagAssets = tagsAssetsBuilder.buildQuery(
                        new String[] { "tags_assets.asset_id", "tags_assets.asset_type" },
                        "tags_assets.tag_id=?", null, null, null, null);
                // The inner query becomes the table, so the outer selection and projection work on
                // its result columns. Its three placeholders are bound in the order written: the
                // primary tag, the secondary tag in the nested subquery, then the user for the
                // previewer test.
                return selectionBuilder.table("(" + tagsAssetsBuilder.buildQuery(Taggable.getProjection(userId),
                                "tags_assets.tag_id=? AND (tags_assets.asset_id, tags_assets.asset_type) IN (" + secondaryTagAssets
                                        + ") AND (product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                null, null, assetLimit != null ? "tags_assets.asset_last_updated_at DESC" : null,
                                assetLimit) + ")",
                        primaryTagId, secondaryTagId, userId);
            }
            // Reached for constants that the matcher knows but that have no selection here.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Qualified column names for use with queries that join tables and reference columns with equivalent names via tables/views.
     */
    private interface Qualified {
        /**
         * A query that joins tables must use these names wherever a column name exists in more
         * than one table.
         */
        String CATEGORIES_ID = "categories.id";
        /**
         * Used in the recursive asset query to pick the top-level categories of one type.
         */
        String CATEGORIES_CATEGORY_TYPE_ID = "categories.category_type_id";
        /**
         * The parent link every recursive category walk follows: the recursive step keeps
         * categories whose parent is already in the CTE.
         */
        String CATEGORIES_PARENT_CATEGORY_ID = "categories.parent_category_id";
        String CATEGORIES_NAME = "categories.name";
        /**
         * The sort key of the stats query, ascending, so descendant categories come back in number
         * order.
         */
        String CATEGORIES_NUMBER = "categories.number";
        /**
         * Feeds the published-or-previewer fragment further down.
         */
        String CATEGORIES_PUBLISHED = "categories.published";

        String CATEGORY_STATES_CATEGORY_ID = "category_states.category_id";
        /**
         * These state columns are selected under category_state_* aliases in the stats query, so
         * the cursor can tell them apart from category columns.
         */
        String CATEGORY_STATES_CATEGORY_STATUS_ID = "category_states.category_status_id";
        String CATEGORY_STATES_LONGEST_STREAK = "category_states.longest_streak";
        String CATEGORY_STATES_NUMBER = "category_states.number";
        /**
         * Bound to the current user in the stats query's join condition, so categories without a
         * state for that user still come back, with null state columns.
         */
        String CATEGORY_STATES_USER_ID = "category_states.user_id";

        String CHECKLISTS_CLASSIFICATION_ID = "checklists.classification_id";
        String CHECKLISTS_CONTEXT = "checklists.context";

        String PRODUCT_ASSOCIATIONS_ID = "product_associations.id";
        /**
         * The recursive flashcard query joins flashcards on this asset id, requiring the asset
         * type 'V3Flashcard'. The asset query compares the type with a bound value instead.
         */
        String PRODUCT_ASSOCIATIONS_ASSET_ID = "product_associations.asset_id";
        String PRODUCT_ASSOCIATIONS_ASSET_TYPE = "product_associations.asset_type";
        String PRODUCT_ASSOCIATIONS_CATEGORY_ID = "product_associations.category_id";
        /**
         * Feeds the visible-or-previewer fragment further down.
         */
        String PRODUCT_ASSOCIATIONS_VISIBILITY = "product_associations.visibility";

        String FLASHCARDS_ID = "flashcards.id";
        String FLASHCARDS_CASE_ID = "flashcards.case_id";
        String FLASHCARDS_ATTACHMENTS_FLASHCARD_ID = "flashcards_attachments.flashcard_id";

        String FLASHCARDS_STATES_FLASHCARD_ID = "flashcard_states.flashcard_id";
        String FLASHCARDS_STATES_FLASHCARD_STATUS_ID = "flashcard_states.flashcard_status_id";
        String FLASHCARDS_STATES_CORRECT = "flashcard_states.correct";

        String FLASHCARDS_IMAGES_FLASHCARD_ID = "flashcards_images.flashcard_id";
        String ANSWERS_FLASHCARD_ID = "answers.flashcard_id";

        String ASSET_ASSOCIATIONS_ID = "asset_associations.id";
        String ASSET_ASSOCIATIONS_ASSET_A_ID = "asset_associations.asset_a_id";

        String CASES_IMAGES_CASE_ID = "cases_images.case_id";

        String APP_DASHBOARD_PLATFORM = "app_dashboards.platform";
        String APP_DASHBOARDS_USER_CLASSIFICATION = "app_dashboards.user_classification";
        String APP_DASHBOARD_ID = "app_dashboards.id";

        String APP_DASHBOARDS_DASHBOARD_WIDGETS_HIDDEN = "app_dashboards_dashboard_widgets.hidden";

        String PURCHASE_ORDERS_APP_DASHBOARDS_APP_DASHBOARD_ID = "purchase_orders_app_dashboards.app_dashboard_id";
        String PURCHASE_ORDERS_APP_DASHBOARDS_PURCHASE_ORDER_ID = "purchase_orders_app_dashboards.purchase_order_id";

        String PURCHASE_ORDERS_ATTACHMENTS_ATTACHMENT_ID = "purchase_orders_attachments.attachment_id";
        String PURCHASE_ORDERS_ATTACHMENTS_PURCHASE_ORDER_ID = "purchase_orders_attachments.purchase_order_id";

        String PURCHASE_ORDERS_CATEGORIES_CATEGORY_ID = "purchase_orders_categories.category_id";
        String PURCHASE_ORDERS_CATEGORIES_PURCHASE_ORDER_ID = "purchase_orders_categories.purchase_order_id";

        String PURCHASE_ORDERS_FEATURES_FEATURE = "purchase_orders_features.feature";
        String PURCHASE_ORDERS_FEATURES_PURCHASE_ORDER_ID = "purchase_orders_features.purchase_order_id";

        String PURCHASE_ORDERS_LEARNING_MODULES_LEARNING_MODULE_ID = "purchase_orders_learning_modules.learning_module_id";
        String PURCHASE_ORDERS_LEARNING_MODULES_PURCHASE_ORDER_ID = "purchase_orders_learning_modules.purchase_order_id";

        String PURCHASE_ORDERS_NAVIGATION_ITEMS_NAVIGATION_ITEM_ID = "purchase_orders_navigation_items.navigation_item_id";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_PURCHASE_ORDER_ID = "purchase_orders_navigation_items.purchase_order_id";

        String PURCHASE_ORDERS_ID = "purchase_orders.id";
        String PURCHASE_ORDERS_PARENT_ID = "purchase_orders.parent_id";
        String PURCHASE_ORDERS_USER_CLASSIFICATION = "purchase_orders.user_classification";

        String PURCHASE_ORDER_TYPES_NAME = "purchase_order_types.name";

        /**
         * An expires_at of 0 is the value the owned-order filters treat as never expiring.
         */
        String PURCHASE_RECEIPT_EXPIRES_AT = "purchase_receipts.expires_at";
        String PURCHASE_RECEIPT_STARTS_AT = "purchase_receipts.starts_at";
        String PURCHASE_RECEIPT_TRIAL_MODE = "purchase_receipts.trial_mode";
        String PURCHASE_RECEIPT_USER_ID = "purchase_receipts.user_id";

        String TAGS_ASSETS_ASSET_ID = "tags_assets.asset_id";
        String TAGS_ASSETS_ASSET_LAST_UPDATED_AT = "tags_assets.asset_last_updated_at";
        String TAGS_ASSETS_ASSET_TYPE = "tags_assets.asset_type";
        String TAGS_ASSETS_TAG_ID = "tags_assets.tag_id";

        String TAGS_ID = "tags.id";

        /**
         * Bookmarks and user_quizzes are keyed by _id, not id.
         */
        String BOOKMARKS_ID = "bookmarks._id";

        String LEARNING_MODULES_ID = "learning_modules.id";

        String ATTACHMENTS_ID = "attachments.id";

        String NAVIGATION_ITEMS_ID = "navigation_items.id";
        String NAVIGATION_ITEMS_NAVIGATION_DESTINATION = "navigation_items.navigation_destination";

        String CLASSIFICATIONS_ID = "classifications.id";
        String CLASSIFICATIONS_NAME = "classifications.name";

        /**
         * The user row that the previewer and classification subqueries read.
         */
        String USER_ID = "user.id";
        String USER_CLASSIFICATION = "user.classification";

        String PRODUCT_VARS_ID = "product_vars.id";

        String PRODUCT_VAR_TYPES_KEY = "product_var_types.key";

        String GROUPINGS_ID = "groupings.id";
        String GROUPINGS_GROUPING_TYPE = "groupings.grouping_type";

        /**
         * Quizzes are keyed by _id, the row key the quiz URIs carry.
         */
        String USER_QUIZZES_ID = "user_quizzes._id";
        String USER_QUIZZES_USER_ID = "user_quizzes.user_id";
        String USER_QUIZZES_DELETED = "user_quizzes.deleted";
        String USER_QUIZZES_FLASHCARDS_USER_QUIZ_ID = "user_quizzes_flashcards.user_quiz_id";

        /**
         * Inside the topics CTE these names refer to the real topics table; in the outer query
         * they refer to the CTE rows, because the CTE takes the topics alias there.
         */
        String TOPICS_ID = "topics.id";
        String TOPICS_PARENT_ID = "topics.parent_id";
        String TOPICS_PATH = "topics.path";
        String TOPICS_TOPIC_TYPE = "topics.topic_type";

        String TOPIC_STATES_TOPIC_ID = "topic_states.topic_id";
        /**
         * Together with the topic and user columns, these filter the topic_states join in the
         * last-viewed query: status must be 'viewed' and deleted 0 for a view to count.
         */
        String TOPIC_STATES_STATUS = "topic_states.status";
        /**
         * Sorted descending in the last-viewed query, so the newest view comes first.
         */
        String TOPIC_STATES_MOBILE_CREATED_AT = "topic_states.mobile_created_at";
        String TOPIC_STATES_USER_ID = "topic_states.user_id";
        String TOPIC_STATES_DELETED = "topic_states.deleted";
    }

    /**
     * Query fragments shared by queries on extended models.
     */
    private interface SelectExtendedModelQuery {
        /**
         * No placeholders. A state counts as not reset when it was never reset or was reset before
         * it was created.
         */
        String SELECT_FLASHCARD_STATE_NOT_RESET = "(last_reset_at IS NULL" +
                " OR last_reset_at < mobile_created_at)";

        /**
         * Each of these fragments holds one placeholder for the user id, which every query
         * including it must bind. A null published counts as unpublished. If no user row exists,
         * the subquery gives NULL, which is not 1, so only published rows pass.
         */
        String SELECT_CATEGORIES_PUBLISHED_OR_PREVIEWER_USER_ID = "(" + Qualified.CATEGORIES_PUBLISHED + " IS 1" +
                " OR (SELECT previewer FROM user WHERE user.id=?) IS 1)";

        /**
         * One user id placeholder, like the categories fragment. A NULL visibility counts as
         * hidden for anyone but a previewer. The recursive asset and flashcard queries include
         * both fragments, so each binds the user id twice.
         */
        String SELECT_PRODUCT_ASSOCIATIONS_VISIBLE_OR_PREVIEWER_USER_ID = "(" + Qualified.PRODUCT_ASSOCIATIONS_VISIBILITY + " IS 1" +
                " OR (SELECT previewer FROM user WHERE user.id=?) IS 1)";

        /**
         * IFNULL on both sides makes a null dashboard classification match a user with no
         * classification. If no user row exists, the subquery yields NULL, which never matches the
         * non-null left side.
         */
        String SELECT_APP_DASHBOARD_CLASSIFICATION_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(" +
                "IFNULL(" + Qualified.APP_DASHBOARDS_USER_CLASSIFICATION + ", '')" +
                " IS " +
                "(SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?)" +
                ")";

        /**
         * Compares a classification's name with the user's classification. A missing name, from a
         * left join with no match, becomes '' and so matches users with no classification.
         */
        String SELECT_CLASSIFICATION_NAME_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(" +
                "IFNULL(" + Qualified.CLASSIFICATIONS_NAME + ", '')" +
                " IS " +
                "(SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?)" +
                ")";

        /**
         * A user whose classification matches no classifications row gets '' from the left join,
         * so only checklists with a null classification_id match.
         */
        String SELECT_CHECKLIST_CLASSIFICATION_ID_EQUALS_USER_CLASSIFICATION_ID_USER_ID_X = "(" +
                "IFNULL(" + Qualified.CHECKLISTS_CLASSIFICATION_ID + ", '')" +
                " IS" +
                " (SELECT IFNULL(" + Qualified.CLASSIFICATIONS_ID + ", '') FROM user" +
                " LEFT OUTER JOIN classifications" +
                " ON " + Qualified.USER_CLASSIFICATION + "=" + Qualified.CLASSIFICATIONS_NAME +
                " WHERE " + Qualified.USER_ID + "=?)" +
                ")";

        /**
         * Hidden must be exactly 0, so a null hidden value hides the widget from anyone but a
         * previewer.
         */
        String SELECT_DASHBOARD_WIDGETS_VISIBLE_OR_PREVIEWER_USER_ID = "(" + Qualified.APP_DASHBOARDS_DASHBOARD_WIDGETS_HIDDEN + " IS 0" +
                " OR (SELECT previewer FROM user WHERE user.id=?) IS 1)";

        /**
         * Example: an order with no classification and a user with no classification compare '' IS
         * '' and match. An order classified for one group does not match a user in another group.
         */
        String SELECT_PURCHASE_ORDER_CLASSIFICATION_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(" +
                "IFNULL(" + Qualified.PURCHASE_ORDERS_USER_CLASSIFICATION + ", '')" +
                " IS " +
                "(SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?)" +
                ")";
    }
}
