package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.PurchaseOrderAsset;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Content provider over the DatabaseHelper database. Most URIs go through the SelectionBuilder
 * path, but a few run recursive SQL written here, which binds its own arguments in the order its
 * placeholders appear.
 */
public class DatabaseProvider extends ContentProvider {
    /**
     * Reference to the {@link DatabaseHelper} that will provide access to the content model.
     */
    private DatabaseHelper mOpenHelper;

    /**
     * The {@link DatabaseProviderUriMatcher} used to match URIs against the {@link DatabaseUriEnum} values.
     */
    private DatabaseProviderUriMatcher mUriMatcher;

    @Override
    public Cursor query(@NonNull final Uri uri, String[] projection, final String selection, final String[] selectionArgs,
                        final String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        /*
         * !!! IMPORTANT !!!
         *
         * Ensure all projections are fully qualified wherever required.
         */

        final Cursor cursor;
        final String currentUserId;
        final DatabaseUriEnum databaseUri = mUriMatcher.matchUri(uri);

        switch (databaseUri) {
            case CATEGORIES_ID_STATS:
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
            case CATEGORIES_ID_ASSETS:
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

                cursor = db.rawQuery(assetsSql, assetsSelectionArgs);

                break;
            case CATEGORIES_ID_FLASHCARDS:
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

                cursor = db.rawQuery(flashcardsSql, flashcardsSelectionArgs);

                break;
            case DATABASE_UNREFERENCED_CATEGORIES:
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
            case DATABASE_CONTENT_UPDATE:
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
                    case CATEGORY_STATES_BY_USER:
                        if (projection == null) {
                            projection = CategoryState.PROJECTION;
                        }
                        break;
                    case FLASHCARD_STATES_BY_USER:
                    // Both flashcard state URIs return the same default columns.
                    case FLASHCARD_STATES_BY_USER_JOIN_FLASHCARDS_BY_CATEGORY:
                        if (projection == null) {
                            projection = FlashcardState.PROJECTION;
                        }
                        break;
                    case PURCHASE_ORDERS_APP_DASHBOARDS:
                    case PURCHASE_ORDERS_APP_DASHBOARDS_DASHBOARD_WIDGETS:
                    case PURCHASE_ORDERS_APP_DASHBOARDS_JOIN_PURCHASE_RECEIPTS_BY_USER:
                        if (projection == null) {
                            projection = PurchaseOrderAsset.PROJECTION;
                        }
                        break;
                    // These by-user URIs default to the projection that includes the receipt join
                    // columns.
                    case PURCHASE_ORDERS_BY_USER:
                    case PURCHASE_ORDERS_APP_DASHBOARDS_BY_USER:
                    case PURCHASE_ORDERS_APP_DASHBOARDS_DASHBOARD_WIDGETS_BY_USER:
                    case PURCHASE_ORDERS_CATEGORIES_BY_USER:
                        if (projection == null) {
                            projection = PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT;
                        }
                        break;
                }

                // execute query
                cursor = builder.where(selection, selectionArgs).query(db, distinct, projection, sortOrder, null);

                // register cursor to watch for changes
                final Context context = getContext();

                // Without a context there is no resolver to register with, so the cursor is
                // returned without change notification.
                if (context != null) {
                    cursor.setNotificationUri(context.getContentResolver(), uri);
                }
            }
        }

        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Uses the simple selection rather than the expanded one that query uses.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        final int count = builder.where(selection, selectionArgs).update(db, values);

        // Observers are notified even when no row was updated.
        notifyChange(uri);

        return count;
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
        String CATEGORIES_CATEGORY_TYPE_ID = "categories.category_type_id";
        String CATEGORIES_PARENT_CATEGORY_ID = "categories.parent_category_id";
        String CATEGORIES_NAME = "categories.name";
        String CATEGORIES_NUMBER = "categories.number";
        String CATEGORIES_PUBLISHED = "categories.published";

        String CATEGORY_STATES_CATEGORY_ID = "category_states.category_id";
        String CATEGORY_STATES_CATEGORY_STATUS_ID = "category_states.category_status_id";
        String CATEGORY_STATES_LONGEST_STREAK = "category_states.longest_streak";
        String CATEGORY_STATES_NUMBER = "category_states.number";
        String CATEGORY_STATES_USER_ID = "category_states.user_id";

        String CHECKLISTS_CLASSIFICATION_ID = "checklists.classification_id";
        String CHECKLISTS_CONTEXT = "checklists.context";

        String PRODUCT_ASSOCIATIONS_ID = "product_associations.id";
        String PRODUCT_ASSOCIATIONS_ASSET_ID = "product_associations.asset_id";
        String PRODUCT_ASSOCIATIONS_ASSET_TYPE = "product_associations.asset_type";
        String PRODUCT_ASSOCIATIONS_CATEGORY_ID = "product_associations.category_id";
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

        String USER_ID = "user.id";
        String USER_CLASSIFICATION = "user.classification";

        String PRODUCT_VARS_ID = "product_vars.id";

        String PRODUCT_VAR_TYPES_KEY = "product_var_types.key";

        String GROUPINGS_ID = "groupings.id";
        String GROUPINGS_GROUPING_TYPE = "groupings.grouping_type";

        String USER_QUIZZES_ID = "user_quizzes._id";
        String USER_QUIZZES_USER_ID = "user_quizzes.user_id";
        String USER_QUIZZES_DELETED = "user_quizzes.deleted";
        String USER_QUIZZES_FLASHCARDS_USER_QUIZ_ID = "user_quizzes_flashcards.user_quiz_id";

        String TOPICS_ID = "topics.id";
        String TOPICS_PARENT_ID = "topics.parent_id";
        String TOPICS_PATH = "topics.path";
        String TOPICS_TOPIC_TYPE = "topics.topic_type";

        String TOPIC_STATES_TOPIC_ID = "topic_states.topic_id";
        String TOPIC_STATES_STATUS = "topic_states.status";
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

        String SELECT_PURCHASE_ORDER_CLASSIFICATION_EQUALS_USER_CLASSIFICATION_USER_ID_X = "(" +
                "IFNULL(" + Qualified.PURCHASE_ORDERS_USER_CLASSIFICATION + ", '')" +
                " IS " +
                "(SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?)" +
                ")";
    }
}
