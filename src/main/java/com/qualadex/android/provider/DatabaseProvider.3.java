package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;

import java.util.ArrayList;

/**
 * Content provider that handles database access.
 */
public class DatabaseProvider extends ContentProvider {

	/**
     * Database helper, which creates/updates the DB on demand.
     */
    private DatabaseHelper mOpenHelper;

    /**
     * URI matcher used to determine which URI was requested.
     */
    private DatabaseProviderUriMatcher mUriMatcher;

    /**
     * Called to initialize the provider.
     */
    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        mUriMatcher = new DatabaseProviderUriMatcher();
        return true;
    }

    @Override
    public @NonNull
    ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

    	// Get a writable instance of the database.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        ContentProviderResult[] results;

        // Begin a new transaction and apply the operations.
        db.beginTransaction();
        // If any operation throws, setTransactionSuccessful is never reached and endTransaction
        // rolls back every earlier operation of the batch, so the whole batch is applied or none
        // of it is. An empty list commits an empty transaction and returns an empty array.
        try {
            final int operationSize = operations.size();
            results = new ContentProviderResult[operationSize];
            for (int idx = 0; idx < operationSize; ++idx) {
                // The results filled so far are passed in so a later operation can take a
                // back-reference to the result of an earlier one. Entries at idx and beyond are
                // still null at that point.
                results[idx] = operations.get(idx).apply(this, results, idx);
            }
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
            deleteDatabase();
            notifyChange(uri);
            return 1;
        } else {
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            final SelectionBuilder builder = buildSimpleSelection(uri);
            // The caller's selection is added to the one derived from the URI.
            final int rowsDeleted = builder.where(selection, selectionArgs).delete(db);
            notifyChange(uri);
            return rowsDeleted;
        }
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return mUriMatcher.matchUri(uri).contentType;
    }

    /**
     * Goes through the current helper, which deleteDatabase replaces.
     */
    public SQLiteDatabase getWritableDatabase() {
        return mOpenHelper.getWritableDatabase();
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        final DatabaseUriEnum matchEnum = mUriMatcher.matchUri(uri);

        // URI types backed by a table are written straight into it; the switch below
        // only builds the returned uri for them.
        final String table = matchEnum.table;
        // Table-backed types are written with CONFLICT_REPLACE, so a row clashing on a unique key
        // is replaced rather than rejected.
        if (table != null) {
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            notifyChange(uri);
        }

        // Dispatch on the position of the matched URI type.
        switch (matchEnum.ordinal()) {
            case 198: {
                // User-scoped state rows take the user id from the URI override or the active
                // user. The returned URI is built from the SQLite row id, which is -1 when the
                // insert fails.
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("category_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.CategoryStates.buildCategoryStateUri(String.valueOf(id));
            }
            case 192: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("flashcard_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.FlashcardStates.buildFlashcardStateUri(String.valueOf(id));
            }
            case 35:
                return DatabaseContract.PurchaseOrders.CONTENT_URI;
            case 72:
                return DatabaseContract.NavigationItems.buildPurchaseOrderDirUri(values.getAsString("id"));
            case 0:
                return DatabaseContract.Flashcards.buildFlashcardUri(values.getAsString("id"));
            case 2:
                return DatabaseContract.Images.buildImageUri(values.getAsString("image_id"));
            case 3:
                return DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("attachment_id"));
            case 5:
                return DatabaseContract.Categories.buildCategoryUri(values.getAsString("id"));
            case 32:
                return DatabaseContract.CategoryTypes.buildCategoryTypeUri(values.getAsString("id"));
            case 17:
                return DatabaseContract.Answers.buildAnswerUri(values.getAsString("id"));
            case 19:
                return DatabaseContract.Images.buildImageUri(values.getAsString("id"));
            case 65:
                return DatabaseContract.MathmlImages.buildMathmlImageUri(values.getAsString("name"));
            case 22:
            case 21:
                // Both URI types return the same history URI.
                return DatabaseContract.SyncHistory.buildSyncHistoryUri(values.getAsString("id"));
            case 78:
            case 77:
                return DatabaseContract.SyncUserHistory.buildSyncUserHistoryUri(values.getAsString("id"));
            case 23:
                return DatabaseContract.Cases.buildCaseUri(values.getAsString("id"));
            case 24:
                return DatabaseContract.Images.buildImageUri(values.getAsString("image_id"));
            case 26:
                return DatabaseContract.ProductVarTypes.buildProductVarTypeUri(values.getAsString("key"));
            case 29:
                return DatabaseContract.ProductVars.buildProductVarUri(values.getAsString("id"));
            case 27:
                return DatabaseContract.ProductVarTypes.buildProductVarDirUri(values.getAsString("key"));
            case 31:
                return DatabaseContract.App.CONTENT_URI;
            case 54:
                return DatabaseContract.PurchaseOrders.buildCategoriesDirUri(values.getAsString("category_id"));
            case 55:
                return DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(values.getAsString("navigation_item_id"));
            case 56:
                return DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(values.getAsString("attachment_id"));
            case 57:
                return DatabaseContract.PurchaseOrders.buildFeaturesDirUri(values.getAsString("feature"));
            case 58:
                return DatabaseContract.PurchaseOrders.buildLearningModulesDirUri(values.getAsString("learning_module_id"));
            case 59:
                return DatabaseContract.PurchaseOrders.buildAppDashboardsDirUri(values.getAsString("app_dashboard_id"));
            case 61:
                return DatabaseContract.PurchaseOrderTypes.buildPurchaseOrderTypeUri(values.getAsString("id"));
            case 63:
                return DatabaseContract.CategoryStatuses.CONTENT_URI;
            case 64:
                return DatabaseContract.FlashcardStatuses.CONTENT_URI;
            case 67:
            case 68:
                return DatabaseContract.User.CONTENT_URI;
            case 205: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("purchase_receipts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.PurchaseReceipts.buildPurchaseReceiptUri(String.valueOf(id));
            }
            case 202: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("user_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.UserStates.buildUserStateUri(String.valueOf(id));
            }
            case 207: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("bookmarks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.Bookmarks.buildBookmarksUri(String.valueOf(id));
            }
            case 212: {
                values.put("user_id", getCurrentUserId(uri));
                // Adds one to the stored count for this date and user, or stores 1 when no row
                // exists yet. A stored count of 3 becomes 4. The ContentValues are not used here.
                long id = db.insertWithOnConflict("highlights", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.Highlights.buildHighlightsUri(String.valueOf(id));
            }
            case 214: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("notes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.Notes.buildNoteUri(String.valueOf(id));
            }
            case 218: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("topic_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.TopicStates.buildTopicStateUri(String.valueOf(id));
            }
            case 221: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("asset_association_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.AssetAssociationStates.buildAssetAssociationStateUri(String.valueOf(id));
            }
            case 224: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("questions_answered_count_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.QuestionsAnsweredCountStates.buildQuestionsAnsweredCountStateUri(String.valueOf(id));
            }
            case 225: {
                // Increment the answered count for the date, starting from zero.
                String userId = getCurrentUserId(uri);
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
            case 228: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("attachment_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.AttachmentStates.buildAttachmentStateUri(String.valueOf(id));
            }
            case 231: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("rating_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.RatingStates.buildRatingStateUri(String.valueOf(id));
            }
            case 235: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("checklist_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.ChecklistStates.buildChecklistStateUri(String.valueOf(id));
            }
            case 196:
                return DatabaseContract.FlashcardStatesAnswers.buildFlashcardStateDirUri(
                        String.valueOf(values.getAsString("flashcard_state_id")));
            case 69:
                return DatabaseContract.NavigationIcons.CONTENT_URI;
            case 70:
                return DatabaseContract.NavigationIcons.buildNavigationIconUri(values.getAsString("id"));
            case 75:
                return DatabaseContract.NavigationGroups.CONTENT_URI;
            case 76:
                return DatabaseContract.NavigationGroups.buildNavigationGroupUri(values.getAsString("id"));
            case 71:
                return DatabaseContract.NavigationItems.CONTENT_URI;
            case 74:
                return DatabaseContract.NavigationItems.buildNavigationItemUri(values.getAsString("id"));
            case 79:
                return DatabaseContract.Attachments.CONTENT_URI;
            case 81:
                return DatabaseContract.Attachments.buildAttachmentUri(values.getAsString("id"));
            case 82:
                return DatabaseContract.CrossSells.buildCrossSellUri(values.getAsString("_id"));
            case 84:
                return DatabaseContract.Hotspots.buildHotspotUri(values.getAsString("id"));
            case 85: {
                values.put("user_id", getCurrentUserId(uri));
                // CONFLICT_IGNORE keeps an existing quiz row, and in that case the insert returns
                // -1. The returned URI is therefore built from the "_id" in the values, not from
                // the row id.
                db.insertWithOnConflict("user_quizzes", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                notifyChange(uri);
                return DatabaseContract.UserQuiz.buildUserQuizUri(values.getAsString("_id"));
            }
            case 145:
                return DatabaseContract.UserQuizzesFlashcards.buildUserQuizUri(values.getAsString("user_quiz_id"));
            case 92:
                return DatabaseContract.Themes.CONTENT_URI;
            case 93:
                return DatabaseContract.Themes.buildThemeUri(values.getAsString("id"));
            case 95:
                return DatabaseContract.Annotations.buildAnnotationUri(values.getAsString("id"));
            case 98:
                return DatabaseContract.Topics.buildTopicUri(values.getAsString("id"));
            case 167:
                return DatabaseContract.AssetAssociations.buildAssetAssociationUri(values.getAsString("id"));
            case 168:
                return DatabaseContract.ProductAssociations.buildProductAssociationUri(values.getAsString("id"));
            case 99:
                return DatabaseContract.AppDashboards.buildAppDashboardUri(values.getAsString("id"));
            case 103:
                return DatabaseContract.DashboardWidgets.buildDashboardWidgetUri(values.getAsString("id"));
            case 169:
                return DatabaseContract.AppDashboardsDashboardWidgets.buildAppDashboardUri(values.getAsString("app_dashboard_id"));
            case 106:
                return DatabaseContract.QuestionnaireState.CONTENT_URI;
            case 109:
                return DatabaseContract.Groupings.buildGroupingUri(values.getAsString("id"));
            case 226:
            case 227: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("user_profile_states", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // Observers of the entry URI are notified, not observers of the request URI as in
                // the other branches.
                Uri userProfileStateUri = DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(String.valueOf(id));
                notifyChange(userProfileStateUri);
                return userProfileStateUri;
            }
            case 111:
                return DatabaseContract.Classifications.buildClassificationUri(values.getAsString("id"));
            case 114:
                return DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationUri(values.getAsString("id"));
            case 115:
                return DatabaseContract.LearningModules.buildLearningModuleUri(values.getAsString("id"));
            case 117:
                return DatabaseContract.ModuleSections.buildModuleSectionUri(values.getAsString("id"));
            case 121:
                return DatabaseContract.Cards.buildCardUri(values.getAsString("id"));
            case 119:
                return DatabaseContract.Decks.buildDeckUri(values.getAsString("id"));
            case 123:
                return DatabaseContract.DashboardWidgetsDecks.buildDashboardWidgetsDeckUri(values.getAsString("id"));
            case 234: {
                values.put("user_id", getCurrentUserId(uri));
                long id = db.insertWithOnConflict("possibility_of_passing", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                notifyChange(uri);
                return DatabaseContract.PossibilityOfPassingState.buildPossibilityOfPassingUri(String.valueOf(id));
            }
            case 126:
                return DatabaseContract.Checklists.buildChecklistUri(values.getAsString("id"));
            case 129:
                return DatabaseContract.ChecklistItems.buildChecklistItemUri(values.getAsString("id"));
            case 132:
                return DatabaseContract.Tags.buildTagUri(values.getAsString("id"));
            case 135:
                return DatabaseContract.LibraryTaggings.buildLibraryTaggingUri(values.getAsString("id"));
            case 171:
                return DatabaseContract.TagsAssets.buildTagUri(values.getAsString("tag_id"));
            // A table-backed type that has no case here has already had its row written and its
            // change announced when this throws.
            default: {
                throw new UnsupportedOperationException("Unknown insert uri: " + uri);
            }
        }
    }
    
    /**
     * An override user id carried in the URI takes precedence over the active user.
     */
    private String getCurrentUserId(Uri uri) {
        String userId = DatabaseContractHelper.getOverrideUserId(uri);
        if (userId == null) {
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
                context.getContentResolver().notifyChange(uri, null);
            }
        }
    }

    /**
     * Escapes single quotes for use inside an SQL string literal.
     */
    private String sanitizeQuery(@Nullable String s) {
        // Each quote is doubled, so it's becomes it''s. A null input is returned as null.
        return s != null ? s.replace("'", "''") : null;
    }

}
