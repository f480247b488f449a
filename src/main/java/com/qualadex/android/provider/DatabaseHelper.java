/*
 * Maintains the app's local SQLite schema. On construction it copies a prebuilt database out of
 * the APK assets when no database file exists yet. The SQLiteOpenHelper callbacks then build the
 * full current schema, turn on recursive triggers for each writable connection, or migrate an
 * older file one version step at a time. Nested interfaces hold table names, ready-made LEFT OUTER
 * JOIN expressions meant as FROM clauses, trigger names, and bare and table-qualified column names
 * for the provider code. Migration is one switch that enters at the stored version and falls
 * through every later case, adding missing columns, recreating tables and triggers, and marking
 * model types for resync in sync_history. Several create methods exist in variants named by schema
 * version, and each step calls the variant that step needs.
 */
package com.qualadex.android.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.qualadex.android.Debug;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetsDeckAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductAssociation;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.sync.SyncUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper class for interacting with the local SQLite database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The name of the sqlite database.
     */
    public static final String DB_NAME = "data.db";

    /**
     * The subdirectory in assets to look for databases.
     */
    public static final String ASSETS_DATABASES = "databases";

    /**
     * The current version of the database (CHANGE THIS EVERY TIME THE SCHEMA IS UPDATED).
     */
    private static final int DB_VERSION = 97;

    /**
     * Held for the SharedPreferences and LocalBroadcastManager calls made during migration. Those
     * run inside the open callbacks, long after the constructor has returned, so the context must
     * outlive it.
     */
    private Context mContext;

    /**
     * The seed copy runs here, before any getReadableDatabase or getWritableDatabase call, because
     * SQLiteOpenHelper opens the file lazily. On that first open the helper reads the copied
     * file's stored user version. If it is below DB_VERSION, onUpgrade runs from that version; if
     * it matches, neither onCreate nor onUpgrade runs. Any exception in the copy is caught and
     * reported through Debug.e, so construction does not throw from this block.
     */
    public DatabaseHelper(final Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        Debug.v();
        mContext = context;

        // Check if a database exists, and if it does not, copy the seeded data.db file from assets.
        final File databaseFile = new File(context.getDatabasePath(DB_NAME).getPath());
        // The copy happens only when no file is at the database path. An existing database,
        // whatever its version, is left to the open callbacks. If createNewFile succeeds but the
        // asset cannot be opened, a zero-length file stays behind. SQLite opens such a file as an
        // empty database with user version 0, so onCreate then builds the schema from scratch.
        if (!databaseFile.exists()) {
            Debug.v("Setting up database from seeded file.");

            // The parent directory is created first because getDatabasePath only computes a path
            // and does not create folders. mkdirs returns false when the directory already exists,
            // and that result is ignored.
            try {
                // Ensure directory exists.
                databaseFile.getParentFile().mkdirs();

                // Create new database file.
                databaseFile.createNewFile();

                // The asset must be packaged at databases/data.db, the two constants joined with a
                // slash. A missing asset throws here, which ends the copy and leaves the empty
                // file described above.
                final InputStream is = context.getAssets().open(ASSETS_DATABASES + "/" + DB_NAME);
                final OutputStream os = new FileOutputStream(databaseFile);
                // Copies in 1024-byte chunks until read reports end of stream with -1. Example: a
                // 2500-byte asset is written as 1024, 1024 and then 452 bytes; the next read
                // returns -1 and the loop stops.
                final byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }

                os.flush();
                os.close();
                is.close();
                Debug.v("Database has been copied from assets.");
            } catch (final Exception e) {
                Debug.e("Database copy error: " + e);
            }
        }
    }

    /**
     * Values are passed as the table argument of queries. Short entries name single tables. Long
     * entries are whole FROM clauses built from LEFT OUTER JOINs, so every row of the leftmost
     * table is returned even when a join finds no match; the joined columns are then null. Filters
     * such as asset_type='V3Flashcard' sit in the ON clauses for that reason: they limit which
     * rows attach, not which base rows appear. An entry containing ? needs its values bound in the
     * order the marks appear. In a SELECT these marks come before any WHERE marks, so their
     * arguments lead the array.
     */
    public interface Tables {

        String CASES = "cases";
        String FLASHCARDS = "flashcards";
        String ANSWERS = "answers";
        String CASES_IMAGES = "cases_images";
        String CATEGORIES = "categories";
        String FLASHCARDS_IMAGES = "flashcards_images";
        String IMAGES = "images";
        String CATEGORY_TYPES = "category_types";
        String SYNC_HISTORY = "sync_history";
        String MATHML_IMAGES = "mathml_images";
        String PRODUCT_VARS = "product_vars";
        String PRODUCT_VAR_TYPES = "product_var_types";
        /**
         * One output row per product_var of each type. Example: a type with three vars gives three
         * rows. A type with no vars still gives one row, with the product_vars columns null.
         */
        String PRODUCT_VAR_TYPES_JOIN_PRODUCT_VARS = "product_var_types " +
                "LEFT OUTER JOIN product_vars ON product_var_types.id=product_vars.product_var_type_id";
        String CATEGORY_STATUSES = "category_statuses";
        String FLASHCARD_STATUSES = "flashcard_statuses";
        String CATEGORY_STATES = "category_states";
        /**
         * user_quizzes is matched on category_id alone, without a user filter. Example: one
         * category_states row whose category has quizzes for users 1 and 2 produces two rows, one
         * per quiz. user_quizzes allows one row per category and user pair.
         */
        String CATEGORY_STATES_JOIN_CATEGORY = "category_states " +
                "LEFT OUTER JOIN categories ON category_states.category_id=categories.id " +
                "LEFT OUTER JOIN user_quizzes ON category_states.category_id=user_quizzes.category_id";
        String USER_STATES = "user_states";
        String FLASHCARD_STATES = "flashcard_states";
        /**
         * Attaches the image a flashcard state points at through image_id. States whose image_id
         * is null or unmatched keep null image columns.
         */
        String FLASHCARD_STATES_JOIN_IMAGES = "flashcard_states " +
                "LEFT OUTER JOIN images ON flashcard_states.image_id=images.id";
        /**
         * Same image join as above, plus the flashcard row for each state. A state keeps its row
         * even if neither its image nor its flashcard exists.
         */
        String FLASHCARD_STATES_JOIN_IMAGES_JOIN_FLASHCARD = "flashcard_states " +
                "LEFT OUTER JOIN images ON flashcard_states.image_id=images.id " +
                "LEFT OUTER JOIN flashcards ON flashcard_states.flashcard_id=flashcards.id";
        String FLASHCARD_STATES_ANSWERS = "flashcard_states_answers";
        String FLASHCARDS_ATTACHMENTS = "flashcards_attachments";
        String FLASHCARDS_ATTACHMENTS_JOIN_ATTACHMENTS = "flashcards_attachments " +
                "LEFT OUTER JOIN attachments ON flashcards_attachments.attachment_id=attachments.id";
        String PURCHASE_ORDERS = "purchase_orders";
        String PURCHASE_ORDERS_FEATURES = "purchase_orders_features";
        String PURCHASE_ORDERS_LEARNING_MODULES = "purchase_orders_learning_modules";
        String PURCHASE_ORDERS_APP_DASHBOARDS = "purchase_orders_app_dashboards";
        /**
         * Walks from an order through its type and the purchase_orders_categories link rows to
         * categories. Each linked category yields one row. Example: an order linked to categories
         * 4 and 9 appears twice. An order with no links appears once, with null category columns.
         */
        String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE_JOIN_CATEGORIES = "purchase_orders " +
                "LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id " +
                "LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id " +
                "LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id";
        /**
         * Extends the category path to flashcards. Only product_associations of type 'V3Flashcard'
         * attach, because that test is inside the ON clause. Example: an order with one category
         * holding three flashcard associations yields three rows, one per flashcard.
         */
        String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE_JOIN_FLASHCARDS = "purchase_orders " +
                "LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id " +
                "LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id " +
                "LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id " +
                "LEFT OUTER JOIN product_associations " +
                "ON product_associations.category_id=categories.id AND product_associations.asset_type='V3Flashcard' " +
                "LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id";
        /**
         * Same path as the flashcard variant, but only 'Topic' product_associations attach, and
         * the final join goes to topics on asset_id.
         */
        String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE_JOIN_TOPICS = "purchase_orders " +
                "LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id " +
                "LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id " +
                "LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id " +
                "LEFT OUTER JOIN product_associations " +
                "ON product_associations.category_id=categories.id AND product_associations.asset_type='Topic' " +
                "LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id";
        /**
         * This entry and the next three follow one pattern: an order, its type, then one link
         * table keyed by purchase_order_id, then the linked table. Rows multiply by the number of
         * link rows per order. Orders without links appear once with nulls.
         */
        String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE_JOIN_LEARNING_MODULES = "purchase_orders " +
                "LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id " +
                "LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_orders.id=purchase_orders_learning_modules.purchase_order_id " +
                "LEFT OUTER JOIN learning_modules ON purchase_orders_learning_modules.learning_module_id=learning_modules.id";
        String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE_JOIN_ATTACHMENTS = "purchase_orders " +
                "LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id " +
                "LEFT OUTER JOIN purchase_orders_attachments ON purchase_orders.id=purchase_orders_attachments.purchase_order_id " +
                "LEFT OUTER JOIN attachments ON purchase_orders_attachments.attachment_id=attachments.id";
        String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE_JOIN_NAVIGATION_ITEMS = "purchase_orders " +
                "LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id " +
                "LEFT OUTER JOIN purchase_orders_navigation_items ON purchase_orders.id=purchase_orders_navigation_items.purchase_order_id " +
                "LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id";
        /**
         * Receipts attach directly by purchase_order_id, so an order bought in several receipts
         * repeats once per receipt. An order with no receipt keeps null receipt columns.
         */
        String PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE_JOIN_PURCHASE_RECEIPTS = "purchase_orders " +
                "LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id " +
                "LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id";
        String PURCHASE_ORDERS_CATEGORIES = "purchase_orders_categories";
        String PURCHASE_ORDERS_ATTACHMENTS = "purchase_orders_attachments";
        String PURCHASE_ORDERS_NAVIGATION_ITEMS = "purchase_orders_navigation_items";
        /**
         * Starts from the navigation-item link rows, so every link row appears once. Its order and
         * that order's type are attached when they exist.
         */
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE = "purchase_orders_navigation_items " +
                "LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id " +
                "LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id";
        /**
         * Adds receipts to the link-to-order-to-type chain. A link row repeats per receipt of its
         * order, and shows null receipt columns when the order has none.
         */
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE_JOIN_PURCHASE_RECEIPTS = "purchase_orders_navigation_items " +
                "LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id " +
                "LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id " +
                "LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id";
        /**
         * Resolves each purchase-order navigation link to its navigation_items row. The
         * purchase_order_id column stays available for filtering.
         */
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_JOIN_NAVIGATION_ITEMS = "purchase_orders_navigation_items " +
                "LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id";
        String PURCHASE_ORDER_TYPES = "purchase_order_types";
        String PURCHASE_RECEIPTS = "purchase_receipts";
        /**
         * purchase_receipts.purchase_order_id is declared TEXT, while the link tables use INTEGER.
         * SQLite applies numeric affinity to the TEXT side when it compares them, so a stored '12'
         * matches 12. The same holds for every receipt join in this group.
         */
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_FEATURES = "purchase_receipts " +
                "LEFT OUTER JOIN purchase_orders_features ON purchase_receipts.purchase_order_id=purchase_orders_features.purchase_order_id";
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_LEARNING_MODULES = "purchase_receipts " +
                "LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_receipts.purchase_order_id=purchase_orders_learning_modules.purchase_order_id";
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_APP_DASHBOARDS = "purchase_receipts " +
                "LEFT OUTER JOIN purchase_orders_app_dashboards ON purchase_receipts.purchase_order_id=purchase_orders_app_dashboards.purchase_order_id";
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES = "purchase_receipts " +
                "LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id";
        /**
         * Receipt to its order's categories to the flashcard product_associations in those
         * categories. A receipt repeats once per associated flashcard. The asset_type test in ON
         * keeps other asset types from attaching.
         */
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD = "purchase_receipts " +
                "LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id " +
                "LEFT OUTER JOIN product_associations " +
                "ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='V3Flashcard'";
        /**
         * Same receipt-to-category path as the flashcard variant, restricted to 'Topic'
         * associations.
         */
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_CATEGORIES_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC = "purchase_receipts " +
                "LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id " +
                "LEFT OUTER JOIN product_associations " +
                "ON purchase_orders_categories.category_id=product_associations.category_id AND product_associations.asset_type='Topic'";
        /**
         * Adds the purchased order and its type to each receipt. A receipt whose order is gone
         * keeps null order and type columns.
         */
        String PURCHASE_RECEIPTS_JOIN_PURCHASE_ORDERS_JOIN_PURCHASE_ORDER_TYPE = "purchase_receipts " +
                "LEFT OUTER JOIN purchase_orders ON purchase_receipts.purchase_order_id=purchase_orders.id " +
                "LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id";
        String NAVIGATION_ICONS = "navigation_icons";
        String NAVIGATION_ITEMS = "navigation_items";
        String NAVIGATION_GROUPS = "navigation_groups";
        String SYNC_USER_HISTORY = "sync_user_history";
        String USER = "user";
        String ANNOTATIONS = "annotations";
        String CATEGORIES_CHILD = "categories_child";
        /**
         * Self-join that aliases a second copy of categories as categories_child, the name held in
         * CATEGORIES_CHILD and used by Qualified.CATEGORIES_CHILD_PARENT_CATEGORY_ID. A parent
         * with n children appears n times. A category with no children appears once, with null
         * child columns.
         */
        String CATEGORIES_JOIN_CATEGORIES = "categories " +
                "LEFT OUTER JOIN categories AS categories_child ON categories.id=categories_child.parent_category_id";
        /**
         * Full-text tables created by the createFts methods with fts4 content= options. Their
         * docid corresponds to the rowid of the named base table, which equals its INTEGER PRIMARY
         * KEY id.
         */
        String CATEGORIES_FTS = "categories_fts";
        String FLASHCARDS_FTS = "flashcards_fts";
        /**
         * Rows multiply at each step: once per flashcard state in the category, then once per
         * navigation item whose resource_id equals the category's type id. The
         * product_associations join needs three matches: same category, asset type 'V3Flashcard',
         * and the state's flashcard_id as asset_id.
         */
        String CATEGORIES_JOIN_FLASHCARD_STATES_JOIN_NAVIGATION_ITEMS_JOIN_PRODUCT_ASSOCIATIONS = "categories " +
                "LEFT OUTER JOIN flashcard_states ON categories.id=flashcard_states.category_id " +
                "LEFT OUTER JOIN navigation_items ON categories.category_type_id=navigation_items.resource_id " +
                "LEFT OUTER JOIN product_associations " +
                "ON categories.id=product_associations.category_id AND product_associations.asset_type='V3Flashcard' AND flashcard_states.flashcard_id=product_associations.asset_id";
        /**
         * Attaches navigation items whose resource_id equals the category type id. A type
         * referenced by two items appears twice.
         */
        String CATEGORY_TYPES_JOIN_NAVIGATION_ITEMS = "category_types " +
                "LEFT OUTER JOIN navigation_items ON category_types.id=navigation_items.resource_id";
        String APP = "app";
        String TOPICS = "topics";
        String TOPICS_FTS = "topics_fts";
        String TOPICS_ROOT = "topics_root";
        /**
         * Contains one ? for topic_states.user_id. Only states with status 'viewed' and deleted 0
         * attach, so a non-null topic_states column marks a topic that user has viewed.
         */
        String TOPICS_JOIN_TOPICS_ROOT_JOIN_PRODUCT_ASSOCIATIONS_JOIN_CATEGORIES_JOIN_TOPICS_STATES = "topics " +
                "LEFT OUTER JOIN topics AS topics_root ON root_id=topics_root.id " +
                "LEFT OUTER JOIN product_associations " +
                "ON root_id=product_associations.asset_id AND product_associations.asset_type='Topic' " +
                "LEFT OUTER JOIN categories ON product_associations.category_id=categories.id " +
                "LEFT OUTER JOIN topic_states " +
                "ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0";
        /**
         * One ? for topic_states.user_id. Each topic appears once per matching viewed, non-deleted
         * state of that user, and a unique (topic_id, user_id) key allows at most one such state.
         */
        String TOPICS_JOIN_TOPICS_STATES_USER_ID_X = "topics " +
                "LEFT OUTER JOIN topic_states " +
                "ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0";
        String ASSET_ASSOCIATIONS = "asset_associations";
        String ASSET_ASSOCIATION_STATES = "asset_association_states";
        /**
         * One ? for attachment_states.user_id. Every product_associations row appears. Attachment
         * columns fill only for 'Attachment' rows, and state columns only when that user has a
         * state for the attachment.
         */
        String PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_JOIN_CATEGORIES_JOIN_ATTACHMENTS_JOIN_ATTACHMENT_STATES_USER_ID_X = "product_associations " +
                "LEFT OUTER JOIN categories ON product_associations.category_id=categories.id " +
                "LEFT OUTER JOIN attachments " +
                "ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' " +
                "LEFT OUTER JOIN attachment_states " +
                "ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?";
        /**
         * Three ? marks, bound in this order: flashcard_states.user_id, category_states.user_id,
         * bookmarks.user_id. Flashcard states must match both the flashcard and the category.
         * Bookmarks attach only for a Flashcard bookmarked in this Category context and not
         * deleted.
         */
        String PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_JOIN_CATEGORIES_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATE_X_JOIN_CATEGORY_STATE_X_JOIN_BOOKMARKS_X_X = "product_associations " +
                "LEFT OUTER JOIN categories ON product_associations.category_id=categories.id " +
                "LEFT OUTER JOIN flashcards " +
                "ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' " +
                "LEFT OUTER JOIN flashcard_states " +
                "ON flashcards.id=flashcard_states.flashcard_id AND categories.id=flashcard_states.category_id AND flashcard_states.user_id=? " +
                "LEFT OUTER JOIN category_states ON categories.id=category_states.category_id AND category_states.user_id=? " +
                "LEFT OUTER JOIN bookmarks " +
                "ON bookmarks.bookmarkable_id=flashcards.id AND bookmarks.bookmarkable_type='Flashcard' AND bookmarks.context_id=categories.id AND bookmarks.context_type='Category' AND bookmarks.user_id=? AND bookmarks.deleted=0";
        /**
         * No placeholders. Each product_associations row gets its category and category type,
         * while groupings attach only to rows whose asset_type is 'Grouping'.
         */
        String PRODUCT_ASSOCIATIONS_TYPE_GROUPINGS_JOIN_CATEGORY_TYPES_JOIN_CATEGORIES_JOIN_GROUPINGS = "product_associations " +
                "LEFT OUTER JOIN categories ON product_associations.category_id=categories.id " +
                "LEFT OUTER JOIN category_types ON categories.category_type_id=category_types.id " +
                "LEFT OUTER JOIN groupings " +
                "ON product_associations.asset_id=groupings.id AND product_associations.asset_type='Grouping'";
        /**
         * One ? for topic_states.user_id. Topics attach only to 'Topic' associations, and states
         * only when that user viewed the topic and the state is not deleted.
         */
        String PRODUCT_ASSOCIATIONS_TYPE_TOPIC_JOIN_CATEGORIES_JOIN_TOPICS_JOIN_TOPIC_STATES_USER_ID_X = "product_associations " +
                "LEFT OUTER JOIN categories ON product_associations.category_id=categories.id " +
                "LEFT OUTER JOIN topics " +
                "ON product_associations.asset_id=topics.id AND product_associations.asset_type='Topic' " +
                "LEFT OUTER JOIN topic_states " +
                "ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0";
        /**
         * No placeholders. Learning modules attach only to associations of type 'LearningModule'.
         * Other rows keep their category but show null module columns.
         */
        String PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_JOIN_CATEGORIES_JOIN_LEARNING_MODULES = "product_associations " +
                "LEFT OUTER JOIN categories ON product_associations.category_id=categories.id " +
                "LEFT OUTER JOIN learning_modules " +
                "ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule'";
        /**
         * Two levels of asset_associations, with one ? at the end. The first links a module
         * section to its child. The second, aliased grouping_asset_associations, links a child
         * Grouping to its flashcards or topics. A state attaches if it belongs to either link.
         * Example: section S links to grouping G, and G links to flashcard F. That path yields one
         * row, plus one more for each matching state of either link.
         */
        String PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_JOIN_CATEGORIES_JOIN_LEARNING_MODULES_JOIN_MODULE_SECTIONS_JOIN_ASSET_ASSOCIATIONS_JOIN_ASSET_ASSOCIATION_STATES_USER_ID_X = "product_associations " +
                "LEFT OUTER JOIN categories ON product_associations.category_id=categories.id " +
                "LEFT OUTER JOIN learning_modules " +
                "ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule' " +
                "LEFT OUTER JOIN module_sections ON learning_modules.id=module_sections.learning_module_id " +
                "LEFT OUTER JOIN asset_associations " +
                "ON module_sections.id=asset_associations.asset_a_id AND asset_associations.asset_a_type='ModuleSection' " +
                "LEFT OUTER JOIN asset_associations AS grouping_asset_associations " +
                "ON asset_associations.asset_b_id=grouping_asset_associations.asset_a_id AND asset_associations.asset_b_type='Grouping' AND (grouping_asset_associations.asset_b_type='V3Flashcard' OR grouping_asset_associations.asset_b_type='Topic') " +
                "LEFT OUTER JOIN asset_association_states " +
                "ON (asset_associations.id=asset_association_states.asset_association_id OR grouping_asset_associations.id=asset_association_states.asset_association_id) AND asset_association_states.user_id=?";
        /**
         * COLLATE binds to the 'asset tray' literal, and an explicit collation on either side sets
         * the comparison. So 'Asset Tray' also matches. NOCASE folds only ASCII letters. Every
         * association row is returned; topic columns fill only for matching ones.
         */
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_ASSET_TRAY = "asset_associations " +
                "LEFT OUTER JOIN topics " +
                "ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='asset tray' COLLATE NOCASE";
        /**
         * One ? for asset_association_states.user_id. The type and context tests sit in ON, so all
         * association rows appear. States attach only to Grouping-side rows with a null context.
         */
        String ASSET_ASSOCIATIONS_TYPE_GROUPING_CONTEXT_NULL_JOIN_ASSET_ASSOCIATION_STATES_USER_ID_X = "asset_associations " +
                "LEFT OUTER JOIN asset_association_states " +
                "ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?";
        /**
         * One ? for flashcard_states.user_id. Flashcards attach only when a Grouping with null
         * context links to a 'V3Flashcard'. States are matched where flashcard_states.category_id
         * equals the association's id, not a categories id.
         */
        String ASSET_ASSOCIATIONS_TYPE_GROUPING_CONTEXT_NULL_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATES_USER_ID_X = "asset_associations " +
                "LEFT OUTER JOIN flashcards " +
                "ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='V3Flashcard' " +
                "LEFT OUTER JOIN flashcard_states " +
                "ON flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=asset_associations.id AND flashcard_states.user_id=?";
        /**
         * No placeholders. Topics join on asset_b_id without repeating the type test, but the
         * topic side only matters where a grouping matched. Product associations must be of type
         * 'Grouping' and have category_id 0.
         */
        String ASSET_ASSOCIATIONS_TYPE_GROUPING_CONTEXT_NULL_JOIN_GROUPINGS_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_GROUPING_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN groupings " +
                "ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='Topic' " +
                "LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id " +
                "LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0";
        /**
         * Groupings attach only when both contexts are null, the target is a 'V3Flashcard' and the
         * grouping_type is 'Standard'. Their product associations must have category_id 0.
         */
        String ASSET_ASSOCIATIONS_TYPE_GROUPING_CONTEXT_NULL_FLASHCARD = "asset_associations " +
                "LEFT OUTER JOIN groupings " +
                "ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL AND groupings.grouping_type='Standard' " +
                "LEFT OUTER JOIN product_associations ON product_associations.asset_id=groupings.id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0";
        /**
         * One ? for asset_association_states.user_id. States attach only to ModuleSection-side
         * associations with a null context, though every association row is returned.
         */
        String ASSET_ASSOCIATIONS_TYPE_MODULE_SECTIONS_CONTEXT_NULL_JOIN_ASSET_ASSOCIATION_STATES_USER_ID_X = "asset_associations " +
                "LEFT OUTER JOIN asset_association_states " +
                "ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='ModuleSection' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?";
        /**
         * The parentheses matter because AND binds tighter than OR. Without them, a row with
         * context 'primary action' would match any topic, whatever asset_a_id or asset_a_type it
         * has. A null context is accepted as well as the case-insensitive literal.
         */
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_PRIMARY_ACTION = "asset_associations " +
                "LEFT OUTER JOIN topics " +
                "ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND (asset_associations.asset_a_context IS NULL OR asset_associations.asset_a_context='primary action' COLLATE NOCASE)";
        /**
         * In this entry and the rationale one below, flashcards join on asset_b_id, the linked
         * target card, and the context names the part of the source card. Product associations
         * must be flashcard rows with category_id 0. Rows that are not flashcard-to-flashcard keep
         * null joined columns.
         */
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD_JOIN_FLASHCARDS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE " +
                "LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD_JOIN_FLASHCARDS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE " +
                "LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0";
        /**
         * From here on, flashcards join on asset_a_id, the source card, and the context test sits
         * with that join. The target table then joins on asset_b_id without its own type test. The
         * required asset_b_type inside the first join is what limits rows to the intended target
         * type.
         */
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC_JOIN_FLASHCARDS_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN flashcards " +
                "ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' " +
                "LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id " +
                "LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC_JOIN_FLASHCARDS_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN flashcards " +
                "ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' " +
                "LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id " +
                "LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT_JOIN_FLASHCARDS_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN flashcards " +
                "ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' " +
                "LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id " +
                "LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT_JOIN_FLASHCARDS_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN flashcards " +
                "ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' " +
                "LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id " +
                "LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0";
        String ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_GROUPING_JOIN_FLASHCARDS_JOIN_GROUPINGS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_GROUPING_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN flashcards " +
                "ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Grouping' " +
                "LEFT OUTER JOIN groupings ON asset_associations.asset_b_id=groupings.id " +
                "LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0";
        /**
         * Topic-to-topic links in the 'content' context. The target topic joins on asset_b_id, and
         * its product associations must be Topic rows with category_id 0.
         */
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN topics " +
                "ON asset_associations.asset_b_id=topics.id AND asset_associations.asset_b_type='Topic' AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE " +
                "LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0";
        /**
         * Source topic on asset_a_id with 'content' context and a 'V3Flashcard' target. The
         * flashcard and its category-0 product association follow on asset_b_id.
         */
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD_JOIN_TOPICS_JOIN_FLASHCARDS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN topics " +
                "ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='V3Flashcard' " +
                "LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id " +
                "LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0";
        /**
         * Same content-context shape as the flashcard variant, but the target is an attachment and
         * the product association is an 'Attachment' row with category_id 0.
         */
        String ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT_JOIN_TOPICS_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_ID_NULL = "asset_associations " +
                "LEFT OUTER JOIN topics " +
                "ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' " +
                "LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id " +
                "LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0";
        String PRODUCT_ASSOCIATIONS = "product_associations";
        /**
         * Unlike the entries above, the asset table is the base here. Every flashcard appears, and
         * one appears per 'V3Flashcard' association in any category. A flashcard in no category
         * still appears once, with null association columns.
         */
        String PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_ID = "flashcards LEFT OUTER JOIN product_associations " +
                "ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard'";
        /**
         * Every flashcard appears. The association columns fill only when a category_id 0
         * association exists for it, giving at most one row per such association.
         */
        String PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_ID_CATEGORY_ID_NULL = "flashcards LEFT OUTER JOIN product_associations " +
                "ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0";
        String PRODUCT_ASSOCIATIONS_TYPE_TOPIC_ID_CATEGORY_ID_NULL = "topics LEFT OUTER JOIN product_associations " +
                "ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0";
        /**
         * Starts from product_associations, so each appears once with its category. Flashcards
         * attach only to 'V3Flashcard' rows whose category_id is 0.
         */
        String PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_JOIN_CATEGORIES_CATEGORY_ID_NULL_JOIN_FLASHCARDS = "product_associations " +
                "LEFT OUTER JOIN categories ON product_associations.category_id=categories.id " +
                "LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0";
        String PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ID_CATEGORY_ID_NULL = "attachments LEFT OUTER JOIN product_associations " +
                "ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0";
        String CARDS = "cards";
        /**
         * One ? for attachment_states.user_id. The bare asset_type resolves to cards.asset_type,
         * because none of the other joined tables' CREATE statements has that column. Each card
         * has one asset_type, so at most one of the asset tables attaches per card.
         */
        String CARDS_JOIN_ASSET_USER_ID_X = "cards " +
                "LEFT OUTER JOIN attachments ON cards.asset_id=attachments.id AND asset_type='Attachment' " +
                "LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=? " +
                "LEFT OUTER JOIN topics ON cards.asset_id=topics.id AND asset_type='Topic' " +
                "LEFT OUTER JOIN decks ON cards.asset_id=decks.id AND asset_type='Deck' " +
                "LEFT OUTER JOIN groupings ON cards.asset_id=groupings.id AND asset_type='Grouping' " +
                "LEFT OUTER JOIN learning_modules ON cards.asset_id=learning_modules.id AND asset_type='LearningModule'";
        /**
         * No user filter on attachment_states, so an attachment card repeats once per user who has
         * a state for it.
         */
        String CARDS_JOIN_ATTACHMENTS_JOIN_ATTACHMENT_STATES = "cards " +
                "LEFT OUTER JOIN attachments ON cards.asset_id=attachments.id AND asset_type='Attachment' " +
                "LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id";
        String CARDS_JOIN_ATTACHMENTS = "cards " +
                "LEFT OUTER JOIN attachments ON cards.asset_id=attachments.id AND asset_type='Attachment'";
        /**
         * Qualified asset_type tests. A card gets module columns when its type is
         * 'LearningModule', grouping columns when 'Grouping', and nulls for other types.
         */
        String CARDS_JOIN_LEARNING_MODULES_JOIN_GROUPS = "cards " +
                "LEFT OUTER JOIN learning_modules ON cards.asset_id=learning_modules.id AND cards.asset_type='LearningModule' " +
                "LEFT OUTER JOIN groupings ON cards.asset_id=groupings.id AND cards.asset_type='Grouping'";
        String DECKS = "decks";
        /**
         * Attaches each deck's icon attachment through icon_id. Decks without an icon keep null
         * attachment columns.
         */
        String DECKS_JOIN_ATTACHMENTS = "decks " +
                "LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id";
        String DASHBOARD_WIDGETS_DECKS = "dashboard_widgets_decks";
        /**
         * Each deck placement on a widget gets its deck and the deck's icon. Placement rows appear
         * even when the deck row is gone.
         */
        String DASHBOARD_WIDGETS_DECKS_JOIN_DECKS_JOIN_ATTACHMENTS = "dashboard_widgets_decks " +
                "LEFT OUTER JOIN decks ON dashboard_widgets_decks.deck_id=decks.id " +
                "LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id";
        String APP_DASHBOARDS = "app_dashboards";
        String APP_DASHBOARDS_DASHBOARD_WIDGETS = "app_dashboards_dashboard_widgets";
        /**
         * Dashboard to its widget links to the widgets. A dashboard repeats once per linked
         * widget; one with no widgets appears once.
         */
        String APP_DASHBOARDS_JOIN_APP_DASHBOARDS_DASHBOARD_WIDGETS_JOIN_DASHBOARD_WIDGETS = "app_dashboards " +
                "LEFT OUTER JOIN app_dashboards_dashboard_widgets ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id " +
                "LEFT OUTER JOIN dashboard_widgets ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id";
        String DASHBOARD_WIDGETS = "dashboard_widgets";
        /**
         * The app row gets its theme and purchase order type through the theme_id and
         * purchase_order_type_id columns.
         */
        String APP_JOIN_THEME_JOIN_PURCHASE_ORDER_TYPE = "app " +
                "LEFT OUTER JOIN themes ON app.theme_id=themes.id " +
                "LEFT OUTER JOIN purchase_order_types ON app.purchase_order_type_id=purchase_order_types.id";
        String THEMES = "themes";
        String QUESTIONNAIRE_STATE = "questionnaire_state";
        String GROUPINGS = "groupings";
        /**
         * This name is the alias given to the second asset_associations copy in the module-section
         * join above, not a table created in this class.
         */
        String GROUPING_ASSET_ASSOCIATIONS = "grouping_asset_associations";
        String LEARNING_MODULES = "learning_modules";
        String MODULE_SECTIONS = "module_sections";
        String BOOKMARKS = "bookmarks";
        /**
         * Two ? marks: bookmarks.user_id first, then topic_states.user_id. Topics attach only to
         * non-deleted Topic bookmarks of that user. Every bookmark row is still returned, since
         * the user test is in ON.
         */
        String BOOKMARKS_USER_ID_X_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_JOIN_TOPIC_STATES_USER_ID_X = "bookmarks " +
                "LEFT OUTER JOIN topics " +
                "ON bookmarks.bookmarkable_id=topics.id AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id=? AND bookmarks.deleted=0 " +
                "LEFT OUTER JOIN product_associations " +
                "ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' " +
                "LEFT OUTER JOIN topic_states " +
                "ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0";
        /**
         * Four ? marks, bound in this order: bookmarks.user_id for topics, topic_states.user_id,
         * bookmarks.user_id for attachments, attachment_states.user_id. The aliases pt and pa keep
         * the two product_associations joins apart. A topic bookmark fills only the pt side, and
         * an attachment bookmark only the pa side.
         */
        String BOOKMARKS_USER_ID_X_JOIN_TOPICS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_TOPIC_AS_PT_JOIN_TOPIC_STATES_USER_ID_X_JOIN_ATTACHMENTS_JOIN_PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_AS_PA_JOIN_ATTACHMENT_STATES_USER_ID_X = "bookmarks " +
                "LEFT OUTER JOIN topics " +
                "ON bookmarks.bookmarkable_id=topics.id AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id=? AND bookmarks.deleted=0 " +
                "LEFT OUTER JOIN product_associations AS pt " +
                "ON topics.id=pt.asset_id AND pt.asset_type='Topic' " +
                "LEFT OUTER JOIN topic_states " +
                "ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0 " +
                "LEFT OUTER JOIN attachments " +
                "ON bookmarks.bookmarkable_id=attachments.id AND bookmarks.bookmarkable_type='Attachment' AND bookmarks.user_id=? AND bookmarks.deleted=0 " +
                "LEFT OUTER JOIN product_associations AS pa " +
                "ON attachments.id=pa.asset_id AND pa.asset_type='Attachment' " +
                "LEFT OUTER JOIN attachment_states " +
                "ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?";
        /**
         * Resolves case-to-image link rows to the images they point at.
         */
        String CASES_IMAGES_JOIN_IMAGES = "cases_images " +
                "LEFT OUTER JOIN images ON cases_images.image_id=images.id";
        /**
         * Resolves flashcard-to-image link rows to the image records.
         */
        String FLASHCARDS_IMAGES_JOIN_IMAGES = "flashcards_images " +
                "LEFT OUTER JOIN images ON flashcards_images.image_id=images.id";
        String NOTES = "notes";
        String HIGHLIGHTS = "highlights";
        String HOTSPOTS = "hotspots";
        String ATTACHMENTS = "attachments";
        String TAGS = "tags";
        String LIBRARY_TAGGINGS = "library_taggings";
        /**
         * Only tags with visibility 1 attach. A tagging row pointing at a hidden tag keeps null
         * tag columns instead of disappearing.
         */
        String LIBRARY_TAGGINGS_JOIN_TAGS = "library_taggings " +
                "LEFT OUTER JOIN tags ON library_taggings.tag_id=tags.id AND tags.visibility=1";
        String ATTACHMENTS_FTS = "attachments_fts";
        String TAGS_ASSETS = "tags_assets";
        /**
         * Two ? marks: attachment_states.user_id first, then topic_states.user_id. The
         * topic_states join has no status or deleted test, unlike the topic joins above.
         * product_associations match on both asset_id and asset_type, so an asset repeats once per
         * association it has.
         */
        String TAGS_ASSETS_JOIN_ASSETS_USER_ID_X = "tags_assets " +
                "LEFT OUTER JOIN attachments " +
                "ON tags_assets.asset_id=attachments.id AND tags_assets.asset_type='Attachment' " +
                "LEFT OUTER JOIN attachment_states " +
                "ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=? " +
                "LEFT OUTER JOIN topics " +
                "ON tags_assets.asset_id=topics.id AND tags_assets.asset_type='Topic' " +
                "LEFT OUTER JOIN topic_states " +
                "ON topics.id=topic_states.topic_id AND topic_states.user_id=? " +
                "LEFT OUTER JOIN product_associations ON tags_assets.asset_id=product_associations.asset_id AND tags_assets.asset_type=product_associations.asset_type";
        String TOPIC_STATES = "topic_states";
        String ATTACHMENT_STATES = "attachment_states";
        String POSSIBILITY_OF_PASSING = "possibility_of_passing";
        String RATING_STATES = "rating_states";
        String CHECKLISTS = "checklists";
        /**
         * One ? for checklist_states.user_id. Each checklist gets that user's state, at most one
         * per checklist under the (checklist_id, user_id) unique key.
         */
        String CHECKLISTS_JOIN_CHECKLIST_STATES_USER_ID_X = "checklists " +
                "LEFT OUTER JOIN checklist_states ON checklists.id=checklist_states.checklist_id AND checklist_states.user_id=?";
        String CHECKLIST_ITEMS = "checklist_items";
        String CHECKLIST_STATES = "checklist_states";
        /**
         * One ? for checklist_states.user_id. Each item repeats its checklist and that user's
         * checklist state.
         */
        String CHECKLIST_ITEMS_JOIN_CHECKLISTS_JOIN_CHECKLIST_STATES_USER_ID_X = "checklist_items " +
                "LEFT OUTER JOIN checklists ON checklist_items.checklist_id=checklists.id " +
                "LEFT OUTER JOIN checklist_states ON checklists.id=checklist_states.checklist_id AND checklist_states.user_id=?";
        String USER_PROFILE_STATES = "user_profile_states";
        String USER_QUIZZES = "user_quizzes";
        String USER_QUIZZES_FLASHCARDS = "user_quizzes_flashcards";
        /**
         * One ? for flashcard_states.user_id. The link table keys on user_quizzes._id rather than
         * an id column. States are matched to the quiz's category, so one quiz card shows the
         * user's state within that category.
         */
        String USER_QUIZZES_JOIN_FLASHCARDS_JOIN_FLASHCARD_STATES = "user_quizzes " +
                "LEFT OUTER JOIN user_quizzes_flashcards ON user_quizzes._id=user_quizzes_flashcards.user_quiz_id " +
                "LEFT OUTER JOIN flashcards ON user_quizzes_flashcards.flashcard_id=flashcards.id " +
                "LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=user_quizzes.category_id AND flashcard_states.user_id=?";
        /**
         * Matches category states on category_id alone, so a quiz repeats once per user who has a
         * state in that category.
         */
        String USER_QUIZZES_JOIN_CATEGORY_STATES = "user_quizzes " +
                "LEFT OUTER JOIN category_states ON user_quizzes.category_id=category_states.category_id";
        String USER_PROFILE_CONFIGURATION = "user_profile_configuration";
        String CLASSIFICATIONS = "classifications";
        String USER_PROFILE_CONFIGURATION_JOIN_CLASSIFICATIONS = "user_profile_configuration " +
                "LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id";
        /**
         * Profile state rows are matched by their key column against the configuration's
         * user_profile_column_name, then to the configuration's classification.
         */
        String USER_PROFILE_STATES_JOIN_USER_PROFILE_CONFIGURATION_JOIN_CLASSIFICATIONS = "user_profile_states " +
                "LEFT OUTER JOIN user_profile_configuration ON user_profile_states.key=user_profile_configuration.user_profile_column_name " +
                "LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id";
        String CROSS_SELLS = "cross_sells";
        String QUESTIONS_ANSWERED_COUNT_STATES = "questions_answered_count_states";
    }

    /**
     * Trigger names shared by the create methods and the DROP TRIGGER IF EXISTS calls in
     * onUpgrade. CREATE TRIGGER here has no IF NOT EXISTS, so re-creating a trigger under the same
     * name needs the drop first.
     */
    private interface Triggers {
        String CASE_DELETE = "case_delete";
        String FLASHCARD_DELETE = "flashcard_delete";
        String FLASHCARD_STATES_DELETE = "flashcard_states_delete";
        String PURCHASE_ORDERS_DELETE = "purchase_orders_delete";
        String PURCHASE_ORDERS_FEATURES_DELETE = "purchase_orders_features_delete";
        String PURCHASE_ORDERS_APP_DASHBOARDS_DELETE = "purchase_orders_app_dashboards_delete";
        String PURCHASE_ORDERS_LEARNING_MODULES_DELETE = "purchase_orders_learning_modules_delete";
        String USER_QUIZZES_DELETE = "user_quizzes_delete";
        String APP_DASHBOARDS_DELETE = "app_dashboards_delete";
    }

    /**
     * Column-constraint fragments to append after a column type, as case 35 does with "INTEGER " +
     * THEME_ID. These clauses carry no ON DELETE action. Cleanup of dependent rows is done by the
     * AFTER DELETE triggers in this class.
     */
    private interface References {

        String CASE_ID = "REFERENCES cases(id)";
        String CATEGORY_ID = "REFERENCES categories(id)";
        String FLASHCARD_ID = "REFERENCES flashcards(id)";
        String ANSWER_ID = "REFERENCES answers(id)";
        String IMAGE_ID = "REFERENCES images(id)";
        String CATEGORY_STATUS_ID = "REFERENCES category_statuses(id)";
        String FLASHCARD_STATUS_ID = "REFERENCES flashcard_statuses(id)";
        String FLASHCARD_STATE_ID = "REFERENCES flashcard_states(_id)";
        String PURCHASE_ORDER_TYPE_ID = "REFERENCES purchase_order_types(id)";
        String ATTACHMENT_ID = "REFERENCES attachments(id)";
        String NAVIGATION_ITEM_ID = "REFERENCES navigation_items(id)";
        String PURCHASE_ORDER_ID = "REFERENCES purchase_orders(id)";
        String ATTACHMENTS_ID = "REFERENCES attachments(id)";
        String THEME_ID = "REFERENCES themes(id)";
        String APP_DASHBOARD_ID = "REFERENCES app_dashboards(id)";
        String LEARNING_MODULE_ID = "REFERENCES learning_modules(id)";
        String USER_QUIZ_ID = "REFERENCES user_quizzes(_id)";
        String TAG_ID = "REFERENCES tags(id)";
    }

    /**
     * Table-qualified names for selections and projections over the join expressions, where bare
     * names such as id or user_id would be ambiguous. Several are built from Tables constants and
     * the column interfaces. Example: CASES_IMAGES_CASE_ID becomes "cases_images.case_id" and
     * stays in step if either part changes.
     */
    private interface Qualified {

        String CASES_IMAGES_CASE_ID = Tables.CASES_IMAGES + "." + CasesImages.CASE_ID;
        String CASES_IMAGES_IMAGE_ID = Tables.CASES_IMAGES + "." + CasesImages.IMAGE_ID;
        String CATEGORIES_ID = "categories.id";
        /**
         * Uses the categories_child alias that exists only inside CATEGORIES_JOIN_CATEGORIES, so
         * it resolves only in queries over that join.
         */
        String CATEGORIES_CHILD_PARENT_CATEGORY_ID = "categories_child.parent_category_id";
        String FLASHCARDS_ID = "flashcards.id";
        String DECKS_ID = "decks.id";
        String FLASHCARDS_IMAGES_FLASHCARD_ID = Tables.FLASHCARDS_IMAGES + "." + FlashcardsImages.FLASHCARD_ID;
        String FLASHCARDS_IMAGES_IMAGE_ID = Tables.FLASHCARDS_IMAGES + "." + FlashcardsImages.IMAGE_ID;
        String CATEGORY_TYPES_ID = "category_types.id";
        String FLASHCARD_STATES_IMAGE_ID = "flashcard_states.image_id";
        String FLASHCARD_STATES_USER_ID = "flashcard_states.user_id";
        String FLASHCARD_STATES_CATEGORY_ID = "flashcard_states.category_id";
        String FLASHCARD_STATES_FLASHCARD_ID = "flashcard_states.flashcard_id";
        /**
         * Used by the flashcard-state delete trigger to clear answer links whose
         * flashcard_state_id equals the deleted state's _id.
         */
        String FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID = Tables.FLASHCARD_STATES_ANSWERS + "." + FlashcardStatesAnswers.FLASHCARD_STATE_ID;
        String FLASHCARDS_ATTACHMENTS_FLASHCARD_ID = Tables.FLASHCARDS_ATTACHMENTS + "." + FlashcardsAttachments.FLASHCARD_ID;
        String FLASHCARDS_ATTACHMENTS_ATTACHMENT_ID = Tables.FLASHCARDS_ATTACHMENTS + "." + FlashcardsAttachments.ATTACHMENT_ID;
        String PURCHASE_ORDER_TYPES_ID = "purchase_order_types.id";
        String NAVIGATION_ITEMS_ID = "navigation_items.id";
        String NAVIGATION_ITEMS_RESOURCE_ID = "navigation_items.resource_id";
        String PURCHASE_ORDERS_ID = "purchase_orders.id";
        String PURCHASE_ORDERS_PURCHASE_ORDER_TYPE_ID = "purchase_orders.purchase_order_type_id";
        String PURCHASE_ORDERS_CATEGORIES_PURCHASE_ORDER_ID = Tables.PURCHASE_ORDERS_CATEGORIES + "." + PurchaseOrdersCategories.PURCHASE_ORDER_ID;
        String PURCHASE_ORDERS_CATEGORIES_CATEGORY_ID = Tables.PURCHASE_ORDERS_CATEGORIES + "." + PurchaseOrdersCategories.CATEGORY_ID;
        String PURCHASE_ORDERS_ATTACHMENTS_PURCHASE_ORDER_ID = Tables.PURCHASE_ORDERS_ATTACHMENTS + "." + PurchaseOrdersAttachments.PURCHASE_ORDER_ID;
        String PURCHASE_ORDERS_ATTACHMENTS_ATTACHMENT_ID = Tables.PURCHASE_ORDERS_ATTACHMENTS + "." + PurchaseOrdersAttachments.ATTACHMENT_ID;
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_PURCHASE_ORDER_ID = Tables.PURCHASE_ORDERS_NAVIGATION_ITEMS + "." + PurchaseOrdersNavigationItems.PURCHASE_ORDER_ID;
        String PURCHASE_ORDERS_NAVIGATION_ITEMS_NAVIGATION_ITEM_ID = Tables.PURCHASE_ORDERS_NAVIGATION_ITEMS + "." + PurchaseOrdersNavigationItems.NAVIGATION_ITEM_ID;
        String PURCHASE_RECEIPTS_PURCHASE_ORDER_ID = "purchase_receipts.purchase_order_id";
        String CATEGORIES_CATEGORY_TYPE_ID = "categories.category_type_id";
        String DASHBOARD_WIDGETS_DECKS_DECK_ID = "dashboard_widgets_decks.deck_id";
        String TOPICS_ID = "topics.id";
        String ASSET_ASSOCIATIONS_ASSET_A_ID = "asset_associations.asset_a_id";
        String ASSET_ASSOCIATIONS_ASSET_A_TYPE = "asset_associations.asset_a_type";
        String ASSET_ASSOCIATIONS_ASSET_A_CONTEXT = "asset_associations.asset_a_context";
        String ASSET_ASSOCIATIONS_ASSET_B_ID = "asset_associations.asset_b_id";
        String ASSET_ASSOCIATIONS_ASSET_B_TYPE = "asset_associations.asset_b_type";
        String ASSET_ASSOCIATIONS_ASSET_B_CONTEXT = "asset_associations.asset_b_context";
        String ASSET_ASSOCIATIONS_ID = "asset_associations.id";
        String ASSET_ASSOCIATION_STATES_ASSET_ASSOCIATION_ID = "asset_association_states.asset_association_id";
        String ASSET_ASSOCIATION_STATES_USER_ID = "asset_association_states.user_id";
        String ASSET_ASSOCIATION_STATES_STATE = "asset_association_states.state";
        String PRODUCT_ASSOCIATIONS_CATEGORY_ID = "product_associations.category_id";
        String PRODUCT_ASSOCIATIONS_ASSET_ID = "product_associations.asset_id";
        String PRODUCT_ASSOCIATIONS_ASSET_TYPE = "product_associations.asset_type";
        String PRODUCT_ASSOCIATIONS_VISIBILITY = "product_associations.visibility";
        String PRODUCT_ASSOCIATIONS_ID = "product_associations.id";
        String ATTACHMENTS_ID = "attachments.id";
        String DECKS_ICON_ID = "decks.icon_id";
        String DECK_ID = "decks.id";
        String PRODUCT_VAR_TYPES_ID = "product_var_types.id";
        String LEARNING_MODULES_ID = "learning_modules.id";
        /**
         * Used by the app dashboard delete trigger to remove widget links of a deleted dashboard.
         */
        String APP_DASHBOARDS_DASHBOARD_WIDGETS_APP_DASHBOARDS_ID = Tables.APP_DASHBOARDS_DASHBOARD_WIDGETS + "." + AppDashboardsDashboardWidgets.APP_DASHBOARD_ID;
        String PURCHASE_ORDERS_LEARNING_MODULES_PURCHASE_ORDER_ID = Tables.PURCHASE_ORDERS_LEARNING_MODULES + "." + PurchaseOrdersLearningModules.PURCHASE_ORDER_ID;
        String PURCHASE_ORDERS_LEARNING_MODULES_ID = Tables.PURCHASE_ORDERS_LEARNING_MODULES + "." + PurchaseOrdersLearningModules.LEARNING_MODULE_ID;
        String PURCHASE_ORDERS_APP_DASHBOARDS_PURCHASE_ORDER_ID = Tables.PURCHASE_ORDERS_APP_DASHBOARDS + "." + PurchaseOrdersAppDashboards.PURCHASE_ORDER_ID;
        String USER_QUIZZES_FLASHCARDS_USER_QUIZ_ID = Tables.USER_QUIZZES_FLASHCARDS + "." + UserQuizzesFlashcards.USER_QUIZ_ID;
        String USER_QUIZZES_FLASHCARDS_FLASHCARD_ID = Tables.USER_QUIZZES_FLASHCARDS + "." + UserQuizzesFlashcards.FLASHCARD_ID;
        String CLASSIFICATION_ID = "classifications.id";
        String USER_PROFILE_CONFIGURATION_CLASSIFICATION_ID = "user_profile_configuration.classification_id";
        String USER_PROFILE_CONFIGURATION_USER_PROFILE_COLUMN_NAME = "user_profile_configuration.user_profile_column_name";
        String USER_PROFILE_STATES_KEY = "user_profile_states.key";
        String PURCHASE_ORDERS_FEATURES_PURCHASE_ORDER_ID = Tables.PURCHASE_ORDERS_FEATURES + "." + PurchaseOrdersFeatures.PURCHASE_ORDER_ID;
        String GROUPINGS_GROUPING_TYPE = "groupings.grouping_type";
        String GROUPINGS_ID = "groupings.id";
        String MODULE_SECTIONS_ID = "module_sections.id";
        String MODULE_SECTIONS_LEARNING_MODULE_ID = "module_sections.learning_module_id";
        String CARDS_ASSET_ID = "cards.asset_id";
        String CARDS_ASSET_TYPE = "cards.asset_type";
        String ATTACHMENT_STATES_ATTACHMENT_ID = "attachment_states.attachment_id";
        String ATTACHMENT_STATES_USER_ID = "attachment_states.user_id";
        String CHECKLISTS_ID = "checklists.id";
        String CHECKLIST_ITEMS_CHECKLIST_ID = "checklist_items.checklist_id";
        String CHECKLIST_STATES_USER_ID = "checklist_states.user_id";
        String CHECKLIST_STATES_CHECKLIST_ID = "checklist_states.checklist_id";
        String TOPIC_STATES_USER_ID = "topic_states.user_id";
        String TOPIC_STATES_TOPIC_ID = "topic_states.topic_id";
        /**
         * Refers to the topics_root alias created in the topics join above, not to a table of that
         * name.
         */
        String TOPICS_ROOT_ID = "topics_root.id";
        String CATEGORY_STATES_CATEGORY_ID = "category_states.category_id";
        String LIBRARY_TAGGINGS_TAG_ID = "library_taggings.tag_id";
        String TAGS_ASSETS_ASSET_ID = Tables.TAGS_ASSETS + "." + TagsAssets.ASSET_ID;
        String TAGS_ASSETS_ASSET_TYPE = Tables.TAGS_ASSETS + "." + TagsAssets.ASSET_TYPE;
        String TAGS_VISIBILITY = "tags.visibility";
        String TAGS_ID = "tags.id";
        /**
         * Maps the association ordering name to the sort_order column that case 63 adds to
         * asset_associations.
         */
        String ASSET_ASSOCIATIONS_ORDER = "asset_associations.sort_order";
        String BOOKMARKS_BOOKMARKABLE_ID = "bookmarks.bookmarkable_id";
        String BOOKMARKS_BOOKMARKABLE_TYPE = "bookmarks.bookmarkable_type";
        String BOOKMARKS_CONTEXT_ID = "bookmarks.context_id";
        String BOOKMARKS_CONTEXT_TYPE = "bookmarks.context_type";
        String BOOKMARKS_USER_ID = "bookmarks.user_id";
        String BOOKMARKS_DELETED = "bookmarks.deleted";
    }

    /**
     * Bare column names for app_dashboards_dashboard_widgets. HIDDEN is also used by case 70 to
     * add that column to older databases.
     */
    public interface AppDashboardsDashboardWidgets {
        String APP_DASHBOARD_ID = "app_dashboard_id";
        String DASHBOARD_WIDGET_ID = "dashboard_widget_id";
        String SORT_ORDER = "sort_order";
        String HIDDEN = "hidden";
    }

    /**
     * Link columns used by the purchase_orders_app_dashboards table and its trigger.
     */
    public interface PurchaseOrdersAppDashboards {
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String APP_DASHBOARD_ID = "app_dashboard_id";
    }

    /**
     * PURCHASE_ORDER_ID is also used for the qualified name that the
     * purchase_orders_learning_modules trigger deletes by.
     */
    public interface PurchaseOrdersLearningModules {
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String LEARNING_MODULE_ID = "learning_module_id";
    }

    /**
     * FEATURE is declared NOT NULL in the table. A pair of order id and feature is unique, and a
     * repeat replaces the old row.
     */
    public interface PurchaseOrdersFeatures {
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String FEATURE = "feature";
    }

    public interface PurchaseOrdersAttachments {
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String ATTACHMENT_ID = "attachment_id";
    }

    public interface PurchaseOrdersNavigationItems {
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String NAVIGATION_ITEM_ID = "navigation_item_id";
    }

    public interface PurchaseOrdersCategories {
        String PURCHASE_ORDER_ID = "purchase_order_id";
        String CATEGORY_ID = "category_id";
    }

    /**
     * case_id is the column the case delete trigger matches against the deleted case's id.
     */
    public interface CasesImages {
        String CASE_ID = "case_id";
        String IMAGE_ID = "image_id";
    }

    public interface FlashcardsAttachments {
        String FLASHCARD_ID = "flashcard_id";
        String ATTACHMENT_ID = "attachment_id";
    }

    public interface FlashcardsImages {
        String FLASHCARD_ID = "flashcard_id";
        String IMAGE_ID = "image_id";
    }

    /**
     * USER_QUIZ_ID holds user_quizzes._id, which is what the user quiz delete trigger compares
     * with old._id.
     */
    public interface UserQuizzesFlashcards {
        String FLASHCARD_ID = "flashcard_id";
        String USER_QUIZ_ID = "user_quiz_id";
    }

    /**
     * The full-text tables expose the base row's rowid under this name. Since the base tables use
     * INTEGER PRIMARY KEY id, docid equals that id.
     */
    public interface BaseFtsColumns {
        String DOCID = "docid";
    }

    /**
     * FLASHCARD_STATE_ID holds flashcard_states._id. The state delete trigger uses it to remove
     * answer links when a state row is deleted or replaced.
     */
    public interface FlashcardStatesAnswers {
        String FLASHCARD_STATE_ID = "flashcard_state_id";
        String ANSWER_ID = "answer_id";
    }

    /**
     * (tag_id, asset_id, asset_type) is the unique key of tags_assets, so a repeated tagging of
     * the same asset replaces the row.
     */
    public interface TagsAssets {
        String TAG_ID = "tag_id";
        String ASSET_ID = "asset_id";
        String ASSET_TYPE = "asset_type";
        String ASSET_TITLE = "asset_title";
        String ASSET_LAST_UPDATED_AT = "asset_last_updated_at";
    }

    /**
     * Columns of questionnaire_state. That table has no unique key, so each insert adds a row.
     */
    public interface QuestionnaireState {
        String QUESTIONNAIRE_ID = "questionnaire_id";
        String RESPONSE = "response";
        String TIMESTAMP = "timestamp";
        String HLT_USER_ID = "hlt_user_id";
        String QUESTION_ID = "question_id";
    }

    /**
     * Removes the database file through Context.deleteDatabase. The logged boolean is false when
     * there was nothing to delete. The next DatabaseHelper construction finds no file and copies
     * the seeded database again.
     */
    public static void deleteDatabase(final Context context) {
        Debug.v();
        Debug.v("deleted: %b", context.deleteDatabase(DB_NAME));
    }

    /**
     * DROP TABLE here has no IF EXISTS, so all seven tables, including answer_states, must exist
     * or the statement throws and aborts the migration. commit writes the preference change
     * synchronously, rather than queuing it as apply would, which is why the ApplySharedPref lint
     * is suppressed.
     */
    @SuppressLint("ApplySharedPref")
    private void updateTablesForUniqueUserIdDBVersion34(final SQLiteDatabase db) {
        // (1) Clear previous logged in user info before deleting tables.
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit().remove("prefs_active_user")
                .commit();

        // (2) Drop existing user tables.
        db.execSQL("DROP TABLE " + Tables.USER);
        // Dropping a table also drops its indexes and triggers. The v34 create calls below can
        // therefore reuse the same index names and recreate the flashcard state trigger without a
        // separate DROP TRIGGER.
        db.execSQL("DROP TABLE " + Tables.SYNC_USER_HISTORY);
        db.execSQL("DROP TABLE " + Tables.USER_STATES);
        db.execSQL("DROP TABLE " + Tables.PURCHASE_RECEIPTS);
        db.execSQL("DROP TABLE answer_states");
        db.execSQL("DROP TABLE " + Tables.FLASHCARD_STATES);
        db.execSQL("DROP TABLE " + Tables.CATEGORY_STATES);

        // (3) Create each table again with unique user_id constraint as of DB version 34.
        createUserTableWithIndexDBVersion34(db);
        // The rebuilt sync_user_history uses (asset_uri, user_id) as its replace key instead of an
        // account name. purchase_receipts is rebuilt with (purchase_order_id, platform_receipt,
        // user_id). Rows are now separated per numeric user id.
        createSyncUserHistoryTableWithIndexDBVersion34(db);
        createUserStatesTableWithIndex(db);
        createPurchaseReceiptStateTableWithIndexDBVersion34(db);
        // answer_states is created before flashcard_states, whose delete trigger removes
        // answer_states rows with the deleted state's _id.
        createAnswerStatesTableWithIndex(db);
        createFlashcardStatesTableWithIndexAndTrigger(db);
        createCategoryStatesTableWithIndex(db);
    }

    /**
     * Runs when the opened file reports user version 0, such as the empty file left when the seed
     * copy fails. It builds the version-97 schema directly with the newest create variants instead
     * of replaying onUpgrade. Any column added in onUpgrade must also appear in the matching
     * CREATE statement here or in a create method, or fresh databases will lack it.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        Debug.v();

        // Create all tables and indexes.
        db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY,name TEXT,number INTEGER,parent_category_id INTEGER,category_type_id INTEGER,randomize_answers INTEGER,scratchpad_enabled INTEGER,large_image_url TEXT,small_image_url TEXT,published INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");

        // The id-keyed tables declare UNIQUE (id) ON CONFLICT REPLACE, so REPLACE is the declared
        // action for a repeated id.
        db.execSQL("CREATE TABLE category_types (id INTEGER PRIMARY KEY,name TEXT,display_name_singular TEXT,display_name_plural TEXT,UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE cases (id INTEGER PRIMARY KEY,content TEXT,raw_content TEXT,button_text TEXT,UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE images (id INTEGER PRIMARY KEY,name TEXT,number INTEGER,url TEXT,UNIQUE (id) ON CONFLICT REPLACE)");

        // Unique by name, not by id. Inserting an existing name deletes the old row and adds a new
        // one, and AUTOINCREMENT gives the new row a higher id than any used before.
        db.execSQL("CREATE TABLE mathml_images (id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,content TEXT,url_content TEXT,UNIQUE (name) ON CONFLICT REPLACE)");

        // A repeated (case_id, image_id) pair replaces the earlier link row, so duplicate links
        // collapse to one row with a new _id.
        db.execSQL("CREATE TABLE cases_images (_id INTEGER PRIMARY KEY AUTOINCREMENT,case_id INTEGER NOT NULL REFERENCES cases(id),image_id INTEGER NOT NULL REFERENCES images(id),UNIQUE (case_id,image_id) ON CONFLICT REPLACE)");

        createSyncHistoryTable(db);

        db.execSQL("CREATE TABLE flashcards_images (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_id INTEGER NOT NULL REFERENCES flashcards(id),image_id INTEGER NOT NULL REFERENCES images(id),UNIQUE (flashcard_id,image_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE product_vars (id INTEGER PRIMARY KEY,product_var_type_id INTEGER,value TEXT,UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE product_var_types (id INTEGER PRIMARY KEY,key TEXT,UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE app (id INTEGER PRIMARY KEY,name TEXT,product_name TEXT,product_email TEXT,product_phone TEXT,product_website TEXT,google_play_link TEXT,facebook_link TEXT,twitter_link TEXT,default_trial_duration INTEGER,last_forced_mobile_data_reset_at INTEGER,purchase_order_type_id INTEGER REFERENCES purchase_order_types(id),theme_id INTEGER REFERENCES themes(id),UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE category_statuses (id INTEGER PRIMARY KEY,name TEXT,UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE TABLE flashcard_statuses (id INTEGER PRIMARY KEY,name TEXT,UNIQUE (id) ON CONFLICT REPLACE)");

        // Uses the V2 navigation items table, which already holds the columns that cases 27 and 44
        // add to V1 tables.
        createFlashcardsTableAndIndex(db);
        createAnswersTableWithIndex(db);
        createNavigationIconsTable(db);
        createNavigationIconsIndex(db);
        createNavigationItemsTableV2(db);
        createNavigationItemsIndex(db);
        createNavigationGroupsTable(db);
        createNavigationGroupsIndex(db);
        createHotspotsTableWithIndex(db);
        createAnnotationsTableWithIndex(db);
        createTopicsTableWithIndex(db);
        createAssetAssociationsTableWithIndex(db);
        createProductAssociationsTableWithIndex(db);
        createAppDashboardsTableWithIndex(db);
        createDashboardWidgetsTableWithIndex(db);
        createAppDashboardsDashboardWidgetsTableWithIndex(db);
        createQuestionnaireStateTableWithIndex(db);
        createGroupingsTableWithIndex(db);
        createLearningModulesTableWithIndex(db);
        createModuleSectionsTableWithIndex(db);
        // The full-text tables are created after the base tables they index, which are named in
        // their content= option.
        createFtsTableFlashcards(db);
        createFtsTableCategories(db);
        createFtsTableTopics(db);
        createFtsTableAttachments(db);

        db.execSQL("CREATE INDEX index_category_id ON categories (id)");

        db.execSQL("CREATE INDEX index_flashcard_image_flashcard_id ON flashcards_images (flashcard_id)");

        db.execSQL("CREATE INDEX index_category_type_id ON category_types (id)");

        db.execSQL("CREATE INDEX index_case_id ON cases (id)");

        db.execSQL("CREATE INDEX index_case_image_case_id ON cases_images (case_id)");

        db.execSQL("CREATE INDEX index_image_id ON images (id)");

        db.execSQL("CREATE INDEX index_mathml_image_name ON mathml_images (name)");

        db.execSQL("CREATE INDEX index_product_var_id ON product_vars (id)");

        db.execSQL("CREATE INDEX index_product_var_type_id ON product_var_types (id)");

        db.execSQL("CREATE INDEX index_product_var_type_key ON product_var_types (key)");

        // The purchase order table already includes show_on_mobile, user_classification and
        // days_until_expiration, the columns that later upgrade cases add to older tables.
        createPurchaseOrderTableAndIndex(db);
        createPurchaseOrdersCategoriesTableAndIndex(db);
        createPurchaseOrdersNavigationItemsTable(db);
        createPurchaseOrdersNavigationItemsIndex(db);
        createPurchaseOrderTypesTable(db);
        createPurchaseOrderTypesIndex(db);
        createThemeTableWithIndex(db);
        createSyncHistoryIndex(db);
        createAttachmentsTableWithIndex(db);
        createPurchaseOrdersAttachmentsTableWithIndex(db);
        createFlashcardsAttachmentsTableWithIndex(db);
        createCrossSellsTableWithIndex(db);
        createUserTableWithIndex(db);
        createUserQuizzesTableWithIndex(db);
        createUserQuizzesFlashcardsTableWithIndex(db);
        createPurchaseOrdersFeaturesTableWithIndexAndTrigger(db);
        createPurchaseOrdersLearningModulesTableWithIndexAndTrigger(db);
        createPurchaseOrdersAppDashboardsTableWithIndexAndTrigger(db);
        createClassificationTableWithIndex(db);
        createUserProfileConfigurationTableWithIndex(db);
        createDecksTableWithIndex(db);
        createCardsTableWithIndex(db);
        createDashboardWidgetsDecksTableWithIndex(db);
        createChecklistsTableWithIndex(db);
        createChecklistItemsTableWithIndex(db);
        createTagsTableWithIndex(db);
        createLibraryTaggingsTableWithIndex(db);
        createTagsAssetsTableWithIndex(db);
        // The newest variants are used here: receipts with auto_renew, flashcard states with
        // correct and last_reset_at, answers linked through flashcard_states_answers, and sync
        // history keyed by user_id.
        createPurchaseReceiptStateTableWithIndexDBVersion53(db);
        createFlashcardStatesTableWithIndexDBVersion38(db);
        createFlashcardStatesAnswersTableWithIndexDBVersion38(db);
        createCategoryStatesTableWithIndex(db);
        createUserStatesTableWithIndex(db);
        createSyncUserHistoryTableWithIndexDBVersion34(db);
        createBookmarksTableWithIndex(db);
        createHighlightsTableWithIndex(db);
        createNotesTableWithIndex(db);
        createTopicStatesTableWithIndex(db);
        createAssetAssociationStatesTableWithIndex(db);
        createQuestionsAnsweredCountStatesTableWithIndex(db);
        createUserProfileStatesTableWithIndex(db);
        createAttachmentStatesTableWithIndex(db);
        createPossibilityOfPassingTableWithIndex(db);
        createRatingStatesTableWithIndex(db);
        createChecklistStatesTableWithIndex(db);
        // Triggers come last because each CREATE TRIGGER needs the table it is attached to. The
        // V65 flashcard trigger clears only flashcards_images and flashcards_attachments, and the
        // DBVersion38 state trigger targets flashcard_states_answers.
        createFlashcardDeleteTriggerV65(db);
        createCaseDeleteTrigger(db);
        createPurchaseOrderDeleteTrigger(db);
        createFlashcardStateDeleteTriggerDBVersion38(db);
        createUserQuizDeleteTrigger(db);
        createAppDashboardsDeleteTrigger(db);
    }

    @Override
    public void onOpen(final SQLiteDatabase db) {
        super.onOpen(db);
        Debug.v();
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA recursive_triggers = true");
        }
    }

    /**
     * Called only when the stored version is below DB_VERSION. SQLiteOpenHelper wraps the call in
     * a transaction and stores the new version only if it returns normally, so a thrown statement
     * rolls back the whole migration. There are no breaks: execution enters at oldVersion and
     * falls through every later case. Example: from 94, case 94 updates app_dashboards and user,
     * case 95 adds banned_from_discussions, and case 96 updates cross_sells; then default. Plain
     * CREATE TABLE calls assume the table is still absent at that step. A higher stored version
     * goes to onDowngrade, which is not overridden here.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Debug.v("oldVersion: %d, newVersion: %d", oldVersion, newVersion);
        switch (oldVersion) {
            // Version 1 lacks the trial columns. The guarded adds skip any column the table
            // already has, so replaying a step on a table created with that column is harmless.
            case 1:
                addColumnIfNotExists(db, Tables.USER, "trial_mode", "INTEGER");
                addColumnIfNotExists(db, Tables.USER, "trial_starts_at", "INTEGER");
                addColumnIfNotExists(db, Tables.USER, "trial_expires_at", "INTEGER");
                addColumnIfNotExists(db, Tables.APP, "default_trial_duration", "INTEGER");
            // Versions 2 and 3 share version 4's step by stacking empty labels that fall into it.
            case 2:
            case 3:
            case 4:
                addColumnIfNotExists(db, Tables.ANSWERS, "v2_answer_id", "INTEGER");
            case 5:
                addColumnIfNotExists(db, Tables.APP, "last_forced_mobile_data_reset_at", "INTEGER");
                addColumnIfNotExists(db, Tables.MATHML_IMAGES, "url_content", "TEXT");
            case 6:
                addColumnIfNotExists(db, Tables.FLASHCARDS, "question_type", "TEXT");
                addColumnIfNotExists(db, Tables.FLASHCARDS, "blank_text_columns", "INTEGER");
                // Before case 14 rebuilds sync_history, its rows are keyed by the last path
                // segment of a content URI. Deleting one clears the stored sync row for that
                // content type.
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
                addColumnIfNotExists(db, Tables.FLASHCARD_STATES, "raw_answer_data", "TEXT");
            case 7:
                // Creates the first flashcard delete trigger, whose body also deletes from
                // flashcards_categories. Cases 21, 32 and 64 drop and replace it.
                createFlashcardDeleteTrigger(db);
                createCaseDeleteTrigger(db);
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Cases.CONTENT_URI.getLastPathSegment() + "';");
            case 8:
                addColumnIfNotExists(db, Tables.USER, "first_name", "TEXT");
                addColumnIfNotExists(db, Tables.USER, "last_name", "TEXT");
            case 9:
                addColumnIfNotExists(db, Tables.PURCHASE_RECEIPTS, "purchased_price", "INTEGER");
                addColumnIfNotExists(db, Tables.PURCHASE_RECEIPTS, "purchased_currency", "TEXT");
                addColumnIfNotExists(db, Tables.PURCHASE_RECEIPTS, "purchased_at", "INTEGER");
            case 10:
                addColumnIfNotExists(db, Tables.CASES, "button_text", "TEXT");
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Cases.CONTENT_URI.getLastPathSegment() + "';");
            case 11:
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
            // Rebuilds the purchase tables. Their old triggers went with the dropped table, so the
            // purchase order delete trigger is created again. Receipts use the account-name
            // variant at this point.
            case 12:
                db.execSQL("DROP TABLE IF EXISTS '" + Tables.PURCHASE_ORDERS + "'");
                db.execSQL("DROP TABLE IF EXISTS '" + Tables.PURCHASE_ORDERS_CATEGORIES + "'");
                db.execSQL("DROP TABLE IF EXISTS '" + Tables.PURCHASE_RECEIPTS + "'");
                createPurchaseOrderTableAndIndex(db);
                createPurchaseOrdersCategoriesTableAndIndex(db);
                createPurchaseOrderDeleteTrigger(db);
                createPurchaseReceiptStateTableWithIndexDBVersion15(db);
                createPurchaseOrderTypesTable(db);
                createPurchaseOrderTypesIndex(db);

                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.PurchaseOrders.CONTENT_URI.getLastPathSegment() + "';");
            // For a column added with DEFAULT 1, existing rows read 1. Categories already stored
            // therefore count as published without a rewrite.
            case 13:
                addColumnIfNotExists(db, Tables.CATEGORIES, "published", "INTEGER DEFAULT 1");
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Answers.CONTENT_URI.getLastPathSegment() + "';");
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Flashcards.CONTENT_URI.getLastPathSegment() + "';");
                db.execSQL("DELETE FROM " + Tables.SYNC_HISTORY + " WHERE asset_uri='" + DatabaseContract.Categories.CONTENT_URI.getLastPathSegment() + "';");
            // Drops and recreates sync_history, discarding every stored sync row, and adds the
            // priority column that requestModelSync writes. From here on, rows are keyed by model
            // class simple name. The five priority requests each send a priority broadcast.
            case 14:
                db.execSQL("DROP TABLE IF EXISTS '" + Tables.PURCHASE_RECEIPTS + "'");
                createPurchaseReceiptStateTableWithIndexDBVersion15(db);
                createNavigationIconsTable(db);
                createNavigationIconsIndex(db);
                createNavigationItemsTableV1(db);
                createNavigationItemsIndex(db);
                createNavigationGroupsTable(db);
                createNavigationGroupsIndex(db);
                createPurchaseOrdersNavigationItemsTable(db);
                createPurchaseOrdersNavigationItemsIndex(db);
                db.execSQL("DROP TABLE IF EXISTS '" + Tables.SYNC_HISTORY + "'");
                createSyncHistoryTable(db);
                createSyncHistoryIndex(db);
                requestModelSync(db, NavigationItemAsset.class, true);
                requestModelSync(db, NavigationIconAsset.class, true);
                requestModelSync(db, NavigationGroupAsset.class, true);
                requestModelSync(db, PurchaseOrderAsset.class, true);
                requestModelSync(db, PurchaseOrderTypeAsset.class, true);
            // Creates sync_user_history keyed by account name. Case 33 replaces it with the
            // user_id version.
            case 15:
                createSyncUserHistoryTableWithIndexDBVersion16(db);
            case 16:
            case 17:
                addColumnIfNotExists(db, Tables.USER, "sign_in_count", "INTEGER");
                db.execSQL("DROP TABLE IF EXISTS 'event_history'");
                requestModelSync(db, ProductVarTypeAsset.class, true);
                requestModelSync(db, ProductVarAsset.class, true);
            // DROP TABLE also removes the triggers on purchase_orders, so the delete trigger must
            // be created again here before later cases attach more triggers to this table.
            case 18:
                db.execSQL("DROP TABLE IF EXISTS '" + Tables.PURCHASE_ORDERS + "'");
                createPurchaseOrderTableAndIndex(db);
                createPurchaseOrderDeleteTrigger(db);
                requestModelSync(db, PurchaseOrderAsset.class, true);
            // Adds the scratchpad flag and the image columns on flashcard states. image_to_upload
            // defaults to 0 for existing rows.
            case 19:
                addColumnIfNotExists(db, Tables.CATEGORIES, "scratchpad_enabled", "INTEGER");
                addColumnIfNotExists(db, Tables.FLASHCARD_STATES, "image_id", "INTEGER");
                addColumnIfNotExists(db, Tables.FLASHCARD_STATES, "image_to_upload", "INTEGER DEFAULT 0");
                requestModelSync(db, CategoryAsset.class, true);
            case 20:
                db.execSQL("DROP TABLE IF EXISTS 'opened'");
            // Replaces the flashcard delete trigger after creating flashcards_attachments. CREATE
            // TRIGGER would fail on the existing name without the drop.
            case 21:
                createAttachmentsTableWithIndex(db);
                createPurchaseOrdersAttachmentsTableWithIndex(db);
                createFlashcardsAttachmentsTableWithIndex(db);
                db.execSQL("DROP TRIGGER IF EXISTS '" + Triggers.FLASHCARD_DELETE + "'");
                createFlashcardDeleteTrigger(db);
            // A non-priority request still resets the Answer sync row, with priority 0, and sends
            // no broadcast.
            case 22:
                addColumnIfNotExists(db, Tables.ANSWERS, "raw_rationale", "TEXT");
                requestModelSync(db, AnswerAsset.class, false);
            case 23:
                db.execSQL("DROP TABLE IF EXISTS 'logger'");
            case 24:
                db.execSQL("DROP TABLE IF EXISTS 'menus'");
            case 25:
                createCrossSellsTableWithIndex(db);
            case 26:
                createHotspotsTableWithIndex(db);
            case 27:
                addColumnIfNotExists(db, Tables.NAVIGATION_ITEMS, "theme_color_key", "TEXT");
                requestModelSync(db, NavigationItemAsset.class, true);
            case 28:
            case 29:
            case 30:
                addColumnIfNotExists(db, Tables.ANSWERS, "correct_order", "INTEGER");
                requestModelSync(db, AnswerAsset.class, false);
            case 31:
                db.execSQL("DROP TABLE IF EXISTS 'standards'");
                db.execSQL("DROP TABLE IF EXISTS 'flashcards_partner_integration_standards'");
                db.execSQL("DROP TABLE IF EXISTS 'flashcards_test_alignment_standards'");
            // Same drop-then-create pair as case 21, again needed because the trigger name already
            // exists.
            case 32:
                db.execSQL("DROP TRIGGER IF EXISTS '" + Triggers.FLASHCARD_DELETE + "'");
                createFlashcardDeleteTrigger(db);
            case 33:
                // Clear and drop user data tables to prepare for new constraints.
                updateTablesForUniqueUserIdDBVersion34(db);
            // Tables that case 33 has just recreated get their quiz companions here.
            // user_quizzes_flashcards rows are removed by trigger when their quiz is deleted.
            case 34:
                createUserQuizzesTableWithIndex(db);
                createUserQuizzesFlashcardsTableWithIndex(db);
                createUserQuizDeleteTrigger(db);
            // The column is added with a REFERENCES clause. An app table that already has theme_id
            // keeps its definition, because the add is skipped.
            case 35:
                createThemeTableWithIndex(db);
                addColumnIfNotExists(db, Tables.APP, "theme_id", "INTEGER " + References.THEME_ID);
                requestModelSync(db, AppAsset.class, true);
            case 36:
                addColumnIfNotExists(db, Tables.APP, "purchase_order_type_id", "INTEGER");
                requestModelSync(db, AppAsset.class, true);
            // The state trigger is dropped by name before the old state tables go.
            // flashcard_states is then recreated in the version-38 shape with a separate
            // flashcard_states_answers link table.
            case 37:
                db.execSQL("DROP TRIGGER IF EXISTS '" + Triggers.FLASHCARD_STATES_DELETE + "'");
                db.execSQL("DROP TABLE IF EXISTS 'answer_statuses'");
                db.execSQL("DROP TABLE IF EXISTS 'answer_states'");
                db.execSQL("DROP TABLE IF EXISTS 'flashcard_states'");
                createFlashcardStatesTableWithIndexDBVersion38(db);
                createFlashcardStatesAnswersTableWithIndexDBVersion38(db);
                createFlashcardStateDeleteTriggerDBVersion38(db);
            // The full-text create methods use IF NOT EXISTS, so replaying them never fails on an
            // existing virtual table.
            case 38:
                createFtsTableFlashcards(db);
            case 39:
                addColumnIfNotExists(db, Tables.USER, "previewer", "INTEGER");
            case 40:
            case 41:
                addColumnIfNotExists(db, Tables.FLASHCARDS, "seconds_per_question_delta", "INTEGER");
                requestModelSync(db, FlashcardAsset.class, false);
            case 42:
            case 43:
                addColumnIfNotExists(db, Tables.CATEGORIES, "large_image_url", "TEXT");
                addColumnIfNotExists(db, Tables.CATEGORIES, "small_image_url", "TEXT");
                createFtsTableCategories(db);
                requestModelSync(db, CategoryAsset.class, false);
                createBookmarksTableWithIndex(db);
            // Adds the two navigation item columns that, with theme_color_key from case 27, bring
            // a V1 table to the V2 column set.
            case 44:
                addColumnIfNotExists(db, Tables.NAVIGATION_ITEMS, "active_name", "TEXT");
                addColumnIfNotExists(db, Tables.NAVIGATION_ITEMS, "active_navigation_icon_id", "INTEGER");
                requestModelSync(db, NavigationItemAsset.class, false);
            case 45:
                addColumnIfNotExists(db, Tables.USER, "ab_test_opt_out", "INTEGER");
            case 46:
                createAnnotationsTableWithIndex(db);
                requestModelSync(db, AnnotationAsset.class, false);
            case 47:
            case 48:
                createNotesTableWithIndex(db);
            case 49:
                createPurchaseOrdersFeaturesTableWithIndexAndTrigger(db);
                requestModelSync(db, PurchaseOrderAsset.class, false);
            case 50:
                createHighlightsTableWithIndex(db);
            case 51:
                createTopicsTableWithIndex(db);
                requestModelSync(db, TopicAsset.class, false);
            case 52:
                createFtsTableTopics(db);
            case 53:
                createTopicStatesTableWithIndex(db);
            case 54:
                addColumnIfNotExists(db, Tables.PURCHASE_RECEIPTS, "auto_renew", "INTEGER DEFAULT 0");
            case 55:
            case 56:
            case 57:
                // Version 55 and 56 databases share version 57's step through stacked labels.
                createQuestionsAnsweredCountStatesTableWithIndex(db);
            case 58:
                addColumnIfNotExists(db, Tables.PURCHASE_ORDERS, "show_on_mobile", "INTEGER DEFAULT 0");
                requestModelSync(db, PurchaseOrderAsset.class, true);
            case 59:
                createAssetAssociationsTableWithIndex(db);
                requestModelSync(db, AssetAssociation.class, false);
            case 60:
            case 61:
                createProductAssociationsTableWithIndex(db);
                requestModelSync(db, ProductAssociation.class, true);
                db.execSQL("DROP TABLE IF EXISTS 'app_topics'");
                db.execSQL("DROP TABLE IF EXISTS 'app_attachments'");
            case 62:
                addColumnIfNotExists(db, Tables.USER, "estimated_test_date", "INTEGER");
                addColumnIfNotExists(db, Tables.USER, "facebook_authentication_token", "TEXT");
            case 63:
                addColumnIfNotExists(db, Tables.ASSET_ASSOCIATIONS, "sort_order", "INTEGER");
                requestModelSync(db, AssetAssociation.class, false);
            // The flashcard trigger is replaced with the V65 body first, and flashcards_categories
            // is dropped afterwards. After this step, deleting a flashcard no longer touches
            // flashcards_categories.
            case 64:
                db.execSQL("DROP TRIGGER IF EXISTS '" + Triggers.FLASHCARD_DELETE + "'");
                createFlashcardDeleteTriggerV65(db);
                db.execSQL("DROP TABLE IF EXISTS 'flashcards_categories'");
            case 65:
            case 66:
                addColumnIfNotExists(db, Tables.USER, "expected_graduation_date", "INTEGER");
            // Adds the classification columns and creates the dashboard and questionnaire tables
            // together with the attachment full-text table.
            case 67:
                addColumnIfNotExists(db, Tables.USER, "classification", "TEXT");
                addColumnIfNotExists(db, Tables.PURCHASE_ORDERS, "user_classification", "TEXT");
                addColumnIfNotExists(db, Tables.ANSWERS, "navigation_item_id", "INTEGER");
                createAppDashboardsTableWithIndex(db);
                createDashboardWidgetsTableWithIndex(db);
                createAppDashboardsDashboardWidgetsTableWithIndex(db);
                createQuestionnaireStateTableWithIndex(db);
                createFtsTableAttachments(db);
                requestModelSync(db, AppDashboardAsset.class, true);
                requestModelSync(db, DashboardWidgetAsset.class, true);
            case 68:
                addColumnIfNotExists(db, Tables.USER, "account_type", "TEXT");
            case 69:
                createGroupingsTableWithIndex(db);
                requestModelSync(db, GroupingAsset.class, false);
            // Uses the HIDDEN constant from AppDashboardsDashboardWidgets, so the added column
            // name matches what callers query.
            case 70:
                addColumnIfNotExists(db, Tables.APP_DASHBOARDS_DASHBOARD_WIDGETS, AppDashboardsDashboardWidgets.HIDDEN, "INTEGER");
                requestModelSync(db, AppDashboardAsset.class, true);
            case 71:
                addColumnIfNotExists(db, Tables.USER, "institution", "TEXT");
            case 72:
                createUserProfileStatesTableWithIndex(db);
                createClassificationTableWithIndex(db);
                createUserProfileConfigurationTableWithIndex(db);
                requestModelSync(db, ClassificationAsset.class, false);
                requestModelSync(db, UserProfileConfigurationAsset.class, false);
            // Creates learning modules, sections, association states and the order-to-module link
            // table with its delete trigger, then requests priority syncs for the three related
            // models.
            case 73:
                createLearningModulesTableWithIndex(db);
                createModuleSectionsTableWithIndex(db);
                createAssetAssociationStatesTableWithIndex(db);
                createPurchaseOrdersLearningModulesTableWithIndexAndTrigger(db);
                requestModelSync(db, LearningModuleAsset.class, true);
                requestModelSync(db, ModuleSectionAsset.class, true);
                requestModelSync(db, PurchaseOrderAsset.class, true);
            case 74:
                addColumnIfNotExists(db, Tables.CLASSIFICATIONS, "preferred_purchase_order_id", "INTEGER");
                requestModelSync(db, ClassificationAsset.class, true);
            case 75:
                addColumnIfNotExists(db, Tables.USER, "last_forced_mobile_data_reset_at", "INTEGER");
            // On a flashcard_states table made by createFlashcardStatesTableWithIndexDBVersion38,
            // last_reset_at already exists and the add is skipped.
            case 76:
                addColumnIfNotExists(db, Tables.FLASHCARD_STATES, "last_reset_at", "INTEGER");
            case 77:
                addColumnIfNotExists(db, Tables.USER, "phone", "TEXT");
            // Adds the app dashboard delete trigger to databases whose app_dashboards table was
            // created before it existed.
            case 78:
                createAppDashboardsDeleteTrigger(db);
            case 79:
                addColumnIfNotExists(db, Tables.DASHBOARD_WIDGETS, "icon_attachment_id", "INTEGER");
                requestModelSync(db, DashboardWidgetAsset.class, false);
            // Creates the deck, card and widget-deck tables and requests priority syncs for their
            // three models.
            case 80:
                createDecksTableWithIndex(db);
                createCardsTableWithIndex(db);
                createDashboardWidgetsDecksTableWithIndex(db);
                requestModelSync(db, DeckAsset.class, true);
                requestModelSync(db, CardAsset.class, true);
                requestModelSync(db, DashboardWidgetsDeckAsset.class, true);
            case 81:
                addColumnIfNotExists(db, Tables.ATTACHMENTS, "small_content_url", "TEXT");
                addColumnIfNotExists(db, Tables.ATTACHMENTS, "large_content_url", "TEXT");
                addColumnIfNotExists(db, Tables.ATTACHMENTS, "large_custom_preview_url", "TEXT");
                requestModelSync(db, AttachmentAsset.class, true);
            case 82:
                addColumnIfNotExists(db, Tables.DASHBOARD_WIDGETS, "config", "TEXT");
                requestModelSync(db, DashboardWidgetAsset.class, true);
            case 83:
                createAttachmentStatesTableWithIndex(db);
            case 84:
                createRatingStatesTableWithIndex(db);
            case 85:
                createPossibilityOfPassingTableWithIndex(db);
            case 86:
                createChecklistsTableWithIndex(db);
                createChecklistItemsTableWithIndex(db);
                createChecklistStatesTableWithIndex(db);
            case 87:
                addColumnIfNotExists(db, Tables.USER, "last_shown_share_message", "INTEGER");
            case 88:
                addColumnIfNotExists(db, Tables.LEARNING_MODULES, "completion_time", "INTEGER");
                addColumnIfNotExists(db, Tables.GROUPINGS, "completion_time", "INTEGER");
                requestModelSync(db, LearningModuleAsset.class, false);
                requestModelSync(db, GroupingAsset.class, false);
            case 89:
                addColumnIfNotExists(db, Tables.USER, "zip_code", "TEXT");
            case 90:
                addColumnIfNotExists(db, Tables.PURCHASE_ORDERS, "days_until_expiration", "INTEGER");
                requestModelSync(db, PurchaseOrderAsset.class, false);
            case 91:
                addColumnIfNotExists(db, Tables.ATTACHMENTS, "small_preserved_ratio_url", "TEXT");
                requestModelSync(db, AttachmentAsset.class, true);
            // A topics table from createTopicsTableWithIndex already has featured_attachment_id,
            // so the add only affects older topic tables.
            case 92:
                createTagsTableWithIndex(db);
                createLibraryTaggingsTableWithIndex(db);
                createTagsAssetsTableWithIndex(db);
                addColumnIfNotExists(db, Tables.TOPICS, "featured_attachment_id", "INTEGER");
                requestModelSync(db, AttachmentAsset.class, true);
                requestModelSync(db, TopicAsset.class, true);
            case 93:
                addColumnIfNotExists(db, Tables.FLASHCARDS, "matrix_grid_column_headers", "TEXT");
                addColumnIfNotExists(db, Tables.ANSWERS, "matrix_grid_correct", "TEXT");
                addColumnIfNotExists(db, Tables.ASSET_ASSOCIATIONS, "display_type", "TEXT");
                requestModelSync(db, FlashcardAsset.class, false);
                requestModelSync(db, AnswerAsset.class, false);
                requestModelSync(db, AssetAssociation.class, false);
            // The app dashboard link table arrives with its delete trigger on purchase_orders,
            // joining the triggers added by cases 18, 49 and 73.
            case 94:
                addColumnIfNotExists(db, Tables.APP_DASHBOARDS, "hidden_show_on_purchase", "INTEGER DEFAULT 0");
                addColumnIfNotExists(db, Tables.USER, "catalog_pricing_enabled", "INTEGER DEFAULT 0");
                createPurchaseOrdersAppDashboardsTableWithIndexAndTrigger(db);
                requestModelSync(db, AppDashboardAsset.class, true);
            case 95:
                addColumnIfNotExists(db, Tables.USER, "banned_from_discussions", "INTEGER DEFAULT 0");
            // A cross_sells table from createCrossSellsTableWithIndex already has title, so only
            // older tables gain the column before the sync request.
            case 96:
                addColumnIfNotExists(db, Tables.CROSS_SELLS, "title", "TEXT");
                requestModelSync(db, CrossSellAsset.class, false);
            // Every upgrade path reaches this label by falling through case 96.
            default:
                break;
        }

        // Ensure any new information gets synced.
        SyncUtils.syncContent();
    }

    /**
     * The probe query reads column names without fetching rows. A missing column is added with the
     * given type clause, which may carry DEFAULT or REFERENCES. Existing rows then read the
     * default. Example: adding published as "INTEGER DEFAULT 1" makes every stored category read
     * 1. A present column is left untouched, so replayed steps cost one query.
     */
    private void addColumnIfNotExists(@NonNull final SQLiteDatabase db, @NonNull final String tableName, @NonNull final String columnName, @NonNull final String columnType) {
        // LIMIT 0 returns no rows, but the cursor still reports the full column list, which is all
        // getColumnIndex needs.
        final Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
        if (cursor != null) {
            final int index = cursor.getColumnIndex(columnName);
            cursor.close();
            // getColumnIndex returns -1 when the name is not among the cursor's columns.
            if (index == -1) {
                // If cursor is valid, and column does not exist at all, create it.
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType);
            }
        }
    }

    /**
     * Resets the sync history of the given model so it gets synced again, optionally with priority.
     */
    private void requestModelSync(final SQLiteDatabase db, final Class<? extends BaseAsset> modelClass, final boolean priority) {
        // Builds an INSERT OR REPLACE that sets updated_at to 0 and, with priority, sets priority
        // to 1. Example: TopicAsset with priority yields VALUES ('TopicAsset', 0, 1). Without
        // priority the column is omitted, so the replacing row takes the default 0, which also
        // clears an earlier priority flag.
        String priorityColumn = "";
        String priorityValue = "";
        if (priority) {
            sendUpgradingAssetBroadcast();
            priorityColumn = ",priority";
            priorityValue = ", 1";
        }
        // The key is the class simple name, and sync_history is unique on asset_uri with REPLACE.
        // A second request for the same model overwrites the first rather than adding a row.
        db.execSQL("INSERT OR REPLACE INTO sync_history (asset_uri,updated_at" + priorityColumn + ") VALUES ('"
                + modelClass.getSimpleName() + "', 0" + priorityValue + ");");
    }

    /**
     * Called once per priority request. A step with several priority requests, such as case 14
     * with five, writes the flag and sends the broadcast several times.
     */
    @SuppressLint("ApplySharedPref")
    private void sendUpgradingAssetBroadcast() {
        // commit stores the flag synchronously before the broadcast goes out, so a receiver that
        // reads the preference sees true. The preference key and the intent action are the same
        // string.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("SYNC_PRIORITY_ASSETS", true).commit();
        final Intent intent = new Intent("SYNC_PRIORITY_ASSETS");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void createSyncHistoryIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE INDEX index_sync_history_asset_uri ON sync_history (asset_uri)");
    }

    /**
     * One row per asset_uri. updated_at and priority both default to 0 when omitted, which
     * requestModelSync relies on for non-priority requests.
     */
    private void createSyncHistoryTable(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sync_history (id INTEGER PRIMARY KEY AUTOINCREMENT,asset_uri TEXT,updated_at INTEGER DEFAULT 0,priority INTEGER DEFAULT 0,UNIQUE (asset_uri) ON CONFLICT REPLACE)");
    }

    /**
     * No unique key. Repeated responses to one question add separate rows, and the three indexes
     * support lookups by question, user and questionnaire.
     */
    private void createQuestionnaireStateTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE questionnaire_state (_id INTEGER PRIMARY KEY AUTOINCREMENT, question_id INTEGER, timestamp INTEGER, response TEXT, hlt_user_id INTEGER, questionnaire_id TEXT)");

        db.execSQL("CREATE INDEX index_questionnaire_state_question_id ON questionnaire_state (question_id)");

        db.execSQL("CREATE INDEX index_questionnaire_state_hlt_user_id ON questionnaire_state (hlt_user_id)");

        db.execSQL("CREATE INDEX index_questionnaire_state_questionnaire_id ON questionnaire_state (questionnaire_id)");
    }

    /**
     * Version-16 layout keyed by (asset_uri, account_name). Only case 15 creates it; case 33
     * replaces it.
     */
    private void createSyncUserHistoryTableWithIndexDBVersion16(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sync_user_history (id INTEGER PRIMARY KEY AUTOINCREMENT,asset_uri TEXT,updated_at INTEGER DEFAULT 0,account_name TEXT,UNIQUE (asset_uri,account_name) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX content_sync_user_history_asset_uri_account_name ON sync_user_history (asset_uri, account_name)");
    }

    /**
     * Keyed by (asset_uri, user_id) with REPLACE, so each user keeps one sync row per asset type.
     */
    private void createSyncUserHistoryTableWithIndexDBVersion34(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sync_user_history (id INTEGER PRIMARY KEY AUTOINCREMENT,asset_uri TEXT,updated_at INTEGER DEFAULT 0,user_id INTEGER,UNIQUE (asset_uri,user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_sync_user_history_asset_uri_user_id ON sync_user_history (asset_uri, user_id)");
    }

    /**
     * Older navigation items shape without active_name, active_navigation_icon_id and
     * theme_color_key, which cases 27 and 44 add later.
     */
    private void createNavigationItemsTableV1(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE navigation_items (id INTEGER PRIMARY KEY,name TEXT,navigation_icon_id INTEGER,resource_id INTEGER,navigation_destination TEXT,navigation_group_id INTEGER,sort_order INTEGER,created_at INTEGER,updated_at INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    /**
     * Current navigation items shape used by onCreate, matching a V1 table after cases 27 and 44.
     */
    private void createNavigationItemsTableV2(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE navigation_items (id INTEGER PRIMARY KEY,name TEXT,active_name TEXT,navigation_icon_id INTEGER,active_navigation_icon_id INTEGER,resource_id INTEGER,navigation_destination TEXT,navigation_group_id INTEGER,sort_order INTEGER,created_at INTEGER,updated_at INTEGER,theme_color_key TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    private void createNavigationItemsIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE INDEX index_navigation_item_id ON navigation_items (id)");
    }

    private void createNavigationGroupsTable(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE navigation_groups (id INTEGER PRIMARY KEY,name TEXT,created_at INTEGER,updated_at INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    private void createNavigationGroupsIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE INDEX index_navigation_group_id ON navigation_groups (id)");
    }

    private void createNavigationIconsTable(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE navigation_icons (id INTEGER PRIMARY KEY,filename TEXT,url TEXT,created_at INTEGER,updated_at INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    private void createNavigationIconsIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE INDEX index_navigation_icon_id ON navigation_icons (id)");
    }

    /**
     * A repeated (order, item) pair replaces the earlier link. Both ids are NOT NULL.
     */
    private void createPurchaseOrdersNavigationItemsTable(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_orders_navigation_items (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id),navigation_item_id INTEGER NOT NULL REFERENCES navigation_items(id),UNIQUE (purchase_order_id,navigation_item_id) ON CONFLICT REPLACE)");
    }

    private void createPurchaseOrdersNavigationItemsIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE INDEX index_purchase_orders_navigation_items_purchase_order_id ON purchase_orders_navigation_items (purchase_order_id)");

        db.execSQL("CREATE INDEX index_purchase_orders_navigation_items_navigation_item_id ON purchase_orders_navigation_items (navigation_item_id)");
    }

    /**
     * Current purchase order shape. It includes the columns that cases 58, 67 and 90 add to older
     * tables, so those adds are skipped on tables made here.
     */
    private void createPurchaseOrderTableAndIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_orders (id INTEGER PRIMARY KEY,app_id INTEGER,name TEXT,description TEXT,google_product_id TEXT,amazon_product_id TEXT,sort_order INTEGER,tagline TEXT,background_color_red INTEGER,background_color_green INTEGER,background_color_blue INTEGER,background_color_alpha REAL,number_of_questions INTEGER,number_of_quizzes INTEGER,purchase_order_type_id INTEGER,parent_id INTEGER,is_free INTEGER DEFAULT 0,tagline_html TEXT,description_html TEXT,upgrade_image_url TEXT,show_on_mobile INTEGER DEFAULT 0,user_classification TEXT,days_until_expiration INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_purchase_order_id ON purchase_orders (id)");

        db.execSQL("CREATE INDEX index_purchase_order_google_product_id ON purchase_orders (google_product_id)");
    }

    /**
     * Unique per (order, category) pair. The purchase order delete trigger removes these rows when
     * their order is deleted.
     */
    private void createPurchaseOrdersCategoriesTableAndIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_orders_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id),category_id INTEGER NOT NULL REFERENCES categories(id),UNIQUE (purchase_order_id,category_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_purchase_orders_categories_category_id ON purchase_orders_categories (category_id)");

        db.execSQL("CREATE INDEX index_purchase_orders_categories_purchase_order_id ON purchase_orders_categories (purchase_order_id)");
    }

    private void createPurchaseOrderTypesTable(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_order_types (id INTEGER PRIMARY KEY,name TEXT,UNIQUE (id) ON CONFLICT REPLACE)");
    }

    private void createPurchaseOrderTypesIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE INDEX index_purchase_order_type_id ON purchase_order_types (id)");

        db.execSQL("CREATE INDEX index_purchase_order_type_name ON purchase_order_types (name)");
    }

    /**
     * Current user shape used by onCreate, holding every column that the upgrade cases add to the
     * version-34 table.
     */
    private void createUserTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY,email TEXT,first_name TEXT,last_name TEXT,authentication_token TEXT,reset_password_token TEXT,longest_streak INTEGER,last_reset_at INTEGER,tester INTEGER,previewer INTEGER,trial_mode INTEGER,trial_starts_at INTEGER,trial_expires_at INTEGER,sign_in_count INTEGER,ab_test_opt_out INTEGER,estimated_test_date INTEGER,expected_graduation_date INTEGER,classification TEXT,facebook_authentication_token TEXT,account_type TEXT,institution TEXT,last_forced_mobile_data_reset_at INTEGER,phone TEXT,last_shown_share_message INTEGER,zip_code TEXT,catalog_pricing_enabled INTEGER DEFAULT 0,banned_from_discussions INTEGER DEFAULT 0,UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_user_id ON user (id)");
    }

    /**
     * Version-34 user shape with three content preview columns the current shape lacks. A database
     * upgraded from 33 gains each later user column through the guarded adds in cases 39 to 95.
     */
    private void createUserTableWithIndexDBVersion34(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY,email TEXT,first_name TEXT,last_name TEXT,authentication_token TEXT,reset_password_token TEXT,longest_streak INTEGER,last_reset_at INTEGER,content_preview_object_type TEXT,content_preview_object_id INTEGER,previous_content_preview_object_id INTEGER,tester INTEGER,trial_mode INTEGER,trial_starts_at INTEGER,trial_expires_at INTEGER,sign_in_count INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_user_id ON user (id)");
    }

    private void createThemeTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE themes (id INTEGER PRIMARY KEY,name TEXT, content_css TEXT, UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_theme_id ON themes (id)");
    }

    /**
     * UNIQUE (user_id) with REPLACE keeps one state row per user; a new insert for that user
     * replaces the old one.
     */
    private void createUserStatesTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,longest_streak INTEGER, mobile_created_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_user_state__id ON user_states (_id)");

        db.execSQL("CREATE INDEX index_user_state_user_id ON user_states (user_id)");
    }

    private void createFlashcardsTableAndIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE flashcards (id INTEGER PRIMARY KEY,v2_flashcard_id INTEGER,question TEXT,rationale TEXT,case_id INTEGER,case_order INTEGER,question_type TEXT,blank_text_columns INTEGER,seconds_per_question_delta INTEGER,matrix_grid_column_headers TEXT,UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_flashcard_id ON flashcards (id)");
    }

    /**
     * Decks and cards use AUTOINCREMENT ids together with REPLACE on a repeated id.
     */
    private void createDecksTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE decks (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, icon_id INTEGER, deck_type TEXT, UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_deck_id ON decks (id)");
    }

    private void createCardsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cards (id INTEGER PRIMARY KEY AUTOINCREMENT, deck_id INTEGER, sort_order INTEGER, title TEXT, description TEXT, asset_type TEXT, asset_id INTEGER, featured_image_id INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_card_id ON cards (id)");

        db.execSQL("CREATE INDEX index_card_deck_id ON cards (deck_id)");
    }

    private void createAttachmentsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE attachments (id INTEGER PRIMARY KEY,name TEXT,content_file_name TEXT,content_content_type TEXT,content_file_size INTEGER,content_updated_at TEXT,content_meta TEXT,created_at INTEGER,updated_at INTEGER,url TEXT,small_content_url TEXT,large_content_url TEXT,small_preserved_ratio_url TEXT,large_custom_preview_url TEXT,UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_attachments_id ON attachments (id)");
    }

    private void createPurchaseOrdersAttachmentsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_orders_attachments (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id),attachment_id INTEGER NOT NULL REFERENCES attachments(id),UNIQUE (purchase_order_id,attachment_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_purchase_orders_attachments_purchase_order_id ON purchase_orders_attachments (purchase_order_id)");

        db.execSQL("CREATE INDEX index_purchase_orders_attachments_attachment_id ON purchase_orders_attachments (attachment_id)");
    }

    private void createFlashcardsAttachmentsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE flashcards_attachments (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_id INTEGER NOT NULL REFERENCES flashcards(id),attachment_id INTEGER NOT NULL REFERENCES attachments(id),UNIQUE (flashcard_id,attachment_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_flashcard_attachment_flashcard_id ON flashcards_attachments (flashcard_id)");
    }

    private void createAnswersTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE answers (id INTEGER PRIMARY KEY,flashcard_id INTEGER,v2_answer_id INTEGER,text TEXT,raw_content TEXT,correct INTEGER,sort_order INTEGER,raw_rationale TEXT,correct_order INTEGER,navigation_item_id INTEGER,matrix_grid_correct TEXT,UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_answer_id ON answers (id)");

        db.execSQL("CREATE INDEX index_answer_flashcard_id ON answers (flashcard_id)");
    }

    /**
     * Version-15 receipts keyed by account_name. Cases 12 and 14 create it, and case 33 replaces
     * it with the user_id version.
     */
    private void createPurchaseReceiptStateTableWithIndexDBVersion15(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_receipts (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id TEXT,platform TEXT,platform_receipt TEXT,payment_method TEXT,purchased_price INTEGER,purchased_currency TEXT,purchased_at INTEGER,mobile_created_at INTEGER,account_name TEXT,synced INTEGER DEFAULT 0,trial_mode INTEGER,starts_at INTEGER,expires_at INTEGER,subscription_data TEXT,UNIQUE (purchase_order_id,platform_receipt,account_name) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_purchase_receipt__id ON purchase_receipts (_id)");

        db.execSQL("CREATE INDEX index_purchase_receipt_starts_at_expires_at_trial_mode ON purchase_receipts (starts_at, expires_at, trial_mode)");
    }

    /**
     * Version-34 receipts keyed by (purchase_order_id, platform_receipt, user_id), without
     * auto_renew; case 54 adds that column.
     */
    private void createPurchaseReceiptStateTableWithIndexDBVersion34(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_receipts (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id TEXT,platform TEXT,platform_receipt TEXT,payment_method TEXT,purchased_price INTEGER,purchased_currency TEXT,purchased_at INTEGER,mobile_created_at INTEGER,user_id INTEGER,synced INTEGER DEFAULT 0,trial_mode INTEGER,starts_at INTEGER,expires_at INTEGER,subscription_data TEXT,UNIQUE (purchase_order_id,platform_receipt,user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_purchase_receipt__id ON purchase_receipts (_id)");

        db.execSQL("CREATE INDEX index_purchase_receipt_starts_at_expires_at_trial_mode ON purchase_receipts (starts_at, expires_at, trial_mode)");
    }

    /**
     * Current receipts shape, equal to the version-34 table plus auto_renew with default 0.
     */
    private void createPurchaseReceiptStateTableWithIndexDBVersion53(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_receipts (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id TEXT,platform TEXT,platform_receipt TEXT,payment_method TEXT,purchased_price INTEGER,purchased_currency TEXT,purchased_at INTEGER,mobile_created_at INTEGER,user_id INTEGER,synced INTEGER DEFAULT 0,trial_mode INTEGER,starts_at INTEGER,expires_at INTEGER,subscription_data TEXT,auto_renew INTEGER DEFAULT 0,UNIQUE (purchase_order_id,platform_receipt,user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_purchase_receipt__id ON purchase_receipts (_id)");

        db.execSQL("CREATE INDEX index_purchase_receipt_starts_at_expires_at_trial_mode ON purchase_receipts (starts_at, expires_at, trial_mode)");
    }

    /**
     * Creates the features table and an AFTER DELETE trigger on purchase_orders that removes the
     * deleted order's features. Dropping purchase_orders later would remove this trigger too.
     */
    private void createPurchaseOrdersFeaturesTableWithIndexAndTrigger(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_orders_features (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id),feature TEXT NOT NULL ,UNIQUE (purchase_order_id,feature) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_purchase_orders_features_purchase_order_id ON purchase_orders_features (purchase_order_id)");

        db.execSQL("CREATE INDEX index_purchase_orders_features_feature ON purchase_orders_features (feature)");

        db.execSQL("CREATE TRIGGER " + Triggers.PURCHASE_ORDERS_FEATURES_DELETE + " AFTER DELETE ON " + Tables.PURCHASE_ORDERS + " " +
                "BEGIN " +
                "DELETE FROM " + Tables.PURCHASE_ORDERS_FEATURES + " WHERE " + Qualified.PURCHASE_ORDERS_FEATURES_PURCHASE_ORDER_ID + "=old.id; " +
                "END;");
    }

    /**
     * Same table, index and trigger pattern as the features method, for order-to-learning-module
     * links.
     */
    private void createPurchaseOrdersLearningModulesTableWithIndexAndTrigger(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_orders_learning_modules (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id),learning_module_id INTEGER NOT NULL REFERENCES learning_modules(id),UNIQUE (purchase_order_id,learning_module_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_purchase_orders_learning_modules_purchase_order_id ON purchase_orders_learning_modules (purchase_order_id)");

        db.execSQL("CREATE INDEX index_purchase_orders_learning_modules_learning_module_id ON purchase_orders_learning_modules (learning_module_id)");

        db.execSQL("CREATE TRIGGER " + Triggers.PURCHASE_ORDERS_LEARNING_MODULES_DELETE + " AFTER DELETE ON " + Tables.PURCHASE_ORDERS + " " +
                "BEGIN " +
                "DELETE FROM " + Tables.PURCHASE_ORDERS_LEARNING_MODULES + " WHERE " + Qualified.PURCHASE_ORDERS_LEARNING_MODULES_PURCHASE_ORDER_ID + "=old.id; " +
                "END;");
    }

    /**
     * Same pattern for order-to-dashboard links. The trigger clears them when their purchase order
     * is deleted.
     */
    private void createPurchaseOrdersAppDashboardsTableWithIndexAndTrigger(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase_orders_app_dashboards (_id INTEGER PRIMARY KEY AUTOINCREMENT,purchase_order_id INTEGER NOT NULL REFERENCES purchase_orders(id),app_dashboard_id INTEGER NOT NULL REFERENCES app_dashboards(id),UNIQUE (purchase_order_id,app_dashboard_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_purchase_orders_app_dashboards_purchase_order_id ON purchase_orders_app_dashboards (purchase_order_id)");

        db.execSQL("CREATE INDEX index_purchase_orders_app_dashboards_app_dashboard_id ON purchase_orders_app_dashboards (app_dashboard_id)");

        db.execSQL("CREATE TRIGGER " + Triggers.PURCHASE_ORDERS_APP_DASHBOARDS_DELETE + " AFTER DELETE ON " + Tables.PURCHASE_ORDERS + " " +
                "BEGIN " +
                "DELETE FROM " + Tables.PURCHASE_ORDERS_APP_DASHBOARDS + " WHERE " + Qualified.PURCHASE_ORDERS_APP_DASHBOARDS_PURCHASE_ORDER_ID + "=old.id; " +
                "END;");
    }

    /**
     * Classifications have a preferred_purchase_order_id, which case 74 adds to older tables.
     */
    private void createClassificationTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE classifications (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, display_name TEXT, preferred_purchase_order_id INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_classification_entry_id ON classifications (id)");

        db.execSQL("CREATE INDEX index_classification_entry_name ON classifications (name)");
    }

    private void createUserProfileConfigurationTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user_profile_configuration (id INTEGER PRIMARY KEY AUTOINCREMENT, classification_id INTEGER, user_profile_column_name TEXT, display_name TEXT, sort_order INTEGER, data_type TEXT, UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_user_profile_configuration_entry_id ON user_profile_configuration (id)");

        db.execSQL("CREATE INDEX index_user_profile_configuration_entry_classification_id ON user_profile_configuration (classification_id)");

        db.execSQL("CREATE INDEX index_user_profile_configuration_entry_user_profile_column_name ON user_profile_configuration (user_profile_column_name)");
    }

    /**
     * UNIQUE (key, user_id) with REPLACE keeps one value per profile key per user.
     */
    private void createUserProfileStatesTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user_profile_states (_id INTEGER PRIMARY KEY, key TEXT, value TEXT, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (key, user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_user_profile_state_entry_key ON user_profile_states (key)");
    }

    /**
     * Unlike most tables, the conflict action is IGNORE. A second insert for the same category and
     * user is skipped, and the existing row keeps its _id, so its user_quizzes_flashcards links
     * stay attached.
     */
    private void createUserQuizzesTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user_quizzes (_id INTEGER PRIMARY KEY,quiz_id INTEGER DEFAULT 0,quiz_name TEXT,category_id INTEGER,review_after_finish INTEGER DEFAULT 0,user_id INTEGER,synced INTEGER DEFAULT 0,deleted INTEGER DEFAULT 0,UNIQUE (category_id,user_id) ON CONFLICT IGNORE)");

        db.execSQL("CREATE INDEX index_user_quizzes__id ON user_quizzes (_id)");

        db.execSQL("CREATE INDEX index_user_quizzes_user_id_synced ON user_quizzes (user_id,synced)");

        db.execSQL("CREATE INDEX index_index_user_quizzes__id_user_id_deleted ON user_quizzes (user_id,deleted)");
    }

    /**
     * Cards link to a quiz through user_quizzes._id. A repeated (flashcard, quiz) pair replaces
     * the earlier link.
     */
    private void createUserQuizzesFlashcardsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user_quizzes_flashcards (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_id INTEGER NOT NULL REFERENCES flashcards(id),user_quiz_id INTEGER NOT NULL REFERENCES user_quizzes(_id),UNIQUE (flashcard_id,user_quiz_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_user_quizzes_flashcards_user_quiz_id ON user_quizzes_flashcards (user_quiz_id)");

        db.execSQL("CREATE INDEX index_user_quizzes_flashcards_flashcard_id ON user_quizzes_flashcards (flashcard_id)");
    }

    /**
     * Removes a deleted quiz's card links by comparing user_quiz_id with old._id.
     */
    private void createUserQuizDeleteTrigger(final SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER " + Triggers.USER_QUIZZES_DELETE + " AFTER DELETE ON " + Tables.USER_QUIZZES + " " +
                "BEGIN " +
                "DELETE FROM " + Tables.USER_QUIZZES_FLASHCARDS + " WHERE " + Qualified.USER_QUIZZES_FLASHCARDS_USER_QUIZ_ID + "=old._id; " +
                "END;");
    }

    /**
     * Removes image links of a deleted case. With recursive triggers on, this also runs when a
     * REPLACE conflict deletes a case row.
     */
    private void createCaseDeleteTrigger(final SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER " + Triggers.CASE_DELETE + " AFTER DELETE ON " + Tables.CASES + " " +
                "BEGIN " +
                "DELETE FROM " + Tables.CASES_IMAGES + " WHERE " + Qualified.CASES_IMAGES_CASE_ID + "=old.id; " +
                "END;");
    }

    /**
     * Older flashcard delete body that also clears flashcards_categories. It is used only by
     * upgrade cases 7, 21 and 32.
     */
    private void createFlashcardDeleteTrigger(final SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER " + Triggers.FLASHCARD_DELETE + " AFTER DELETE ON " + Tables.FLASHCARDS + " " +
                "BEGIN " +
                "DELETE FROM flashcards_categories WHERE flashcards_categories.flashcard_id=old.id; " +
                "DELETE FROM " + Tables.FLASHCARDS_IMAGES + " WHERE " + Qualified.FLASHCARDS_IMAGES_FLASHCARD_ID + "=old.id; " +
                "DELETE FROM " + Tables.FLASHCARDS_ATTACHMENTS + " WHERE " + Qualified.FLASHCARDS_ATTACHMENTS_FLASHCARD_ID + "=old.id; " +
                "END;");
    }

    /**
     * Current flashcard delete body without the flashcards_categories delete, created by onCreate
     * and by case 64.
     */
    private void createFlashcardDeleteTriggerV65(final SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER " + Triggers.FLASHCARD_DELETE + " AFTER DELETE ON " + Tables.FLASHCARDS + " " +
                "BEGIN " +
                "DELETE FROM " + Tables.FLASHCARDS_IMAGES + " WHERE " + Qualified.FLASHCARDS_IMAGES_FLASHCARD_ID + "=old.id; " +
                "DELETE FROM " + Tables.FLASHCARDS_ATTACHMENTS + " WHERE " + Qualified.FLASHCARDS_ATTACHMENTS_FLASHCARD_ID + "=old.id; " +
                "END;");
    }

    /**
     * Clears category and navigation item links of a deleted order. Other link tables have their
     * own triggers on the same table.
     */
    private void createPurchaseOrderDeleteTrigger(final SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER " + Triggers.PURCHASE_ORDERS_DELETE + " AFTER DELETE ON " + Tables.PURCHASE_ORDERS + " " +
                "BEGIN " +
                "DELETE FROM " + Tables.PURCHASE_ORDERS_CATEGORIES + " WHERE " + Qualified.PURCHASE_ORDERS_CATEGORIES_PURCHASE_ORDER_ID + "=old.id; " +
                "DELETE FROM " + Tables.PURCHASE_ORDERS_NAVIGATION_ITEMS + " WHERE " + Qualified.PURCHASE_ORDERS_NAVIGATION_ITEMS_PURCHASE_ORDER_ID + "=old.id; " +
                "END;");
    }

    private void createAppDashboardsDeleteTrigger(final SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER " + Triggers.APP_DASHBOARDS_DELETE + " AFTER DELETE ON " + Tables.APP_DASHBOARDS + " " +
                "BEGIN " +
                "DELETE FROM " + Tables.APP_DASHBOARDS_DASHBOARD_WIDGETS + " WHERE " + Qualified.APP_DASHBOARDS_DASHBOARD_WIDGETS_APP_DASHBOARDS_ID + "=old.id; " +
                "END;");
    }

    /**
     * Version-34 flashcard states with answer_status_id, created together with the trigger that
     * clears answer_states. Only the case 33 rebuild uses it.
     */
    private void createFlashcardStatesTableWithIndexAndTrigger(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE flashcard_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_id INTEGER NOT NULL REFERENCES flashcards(id),category_id INTEGER NOT NULL REFERENCES categories(id),flashcard_status_id INTEGER NOT NULL REFERENCES flashcard_statuses(id),answer_status_id INTEGER NOT NULL REFERENCES answer_statuses(id),raw_answer_data TEXT, image_id INTEGER, image_to_upload INTEGER DEFAULT 0, time_in_seconds INTEGER, mobile_created_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (flashcard_id,category_id,user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_flashcard_state__id ON flashcard_states (_id)");

        db.execSQL("CREATE INDEX index_flashcard_state_user_id ON flashcard_states (user_id)");

        db.execSQL("CREATE INDEX index_flashcard_state_flashcard_status_id_user_id ON flashcard_states (flashcard_status_id, user_id)");

        db.execSQL("CREATE INDEX index_flashcard_state_category_id_flashcard_status_id_user_id ON flashcard_states (category_id, flashcard_status_id, user_id)");

        db.execSQL("CREATE INDEX index_flashcard_state_flashcard_id_category_id_user_id ON flashcard_states (flashcard_id, category_id, user_id)");

        createFlashcardStateDeleteTrigger(db);
    }

    /**
     * Current flashcard states shape with correct and last_reset_at. Unlike the version-34 method,
     * it creates no trigger; callers add the DBVersion38 trigger separately.
     */
    private void createFlashcardStatesTableWithIndexDBVersion38(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE flashcard_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_id INTEGER NOT NULL REFERENCES flashcards(id),category_id INTEGER NOT NULL REFERENCES categories(id),flashcard_status_id INTEGER NOT NULL REFERENCES flashcard_statuses(id),raw_answer_data TEXT, image_id INTEGER, image_to_upload INTEGER DEFAULT 0, time_in_seconds INTEGER, mobile_created_at INTEGER, correct INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, last_reset_at INTEGER, UNIQUE (flashcard_id,category_id,user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_flashcard_state__id ON flashcard_states (_id)");

        db.execSQL("CREATE INDEX index_flashcard_state_user_id ON flashcard_states (user_id)");

        db.execSQL("CREATE INDEX index_flashcard_state_flashcard_status_id_user_id ON flashcard_states (flashcard_status_id, user_id)");

        db.execSQL("CREATE INDEX index_flashcard_state_category_id_flashcard_status_id_user_id ON flashcard_states (category_id, flashcard_status_id, user_id)");

        db.execSQL("CREATE INDEX index_flashcard_state_flashcard_id_category_id_user_id ON flashcard_states (flashcard_id, category_id, user_id)");
    }

    /**
     * Version-34 state trigger targeting answer_states. Case 37 drops it by name.
     */
    private void createFlashcardStateDeleteTrigger(final SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER " + Triggers.FLASHCARD_STATES_DELETE + " AFTER DELETE ON " + Tables.FLASHCARD_STATES + " " +
                "BEGIN " +
                "DELETE FROM answer_states WHERE answer_states.flashcard_state_id=old._id; " +
                "END;");
    }

    /**
     * Removes answer links of a deleted or replaced flashcard state, matching flashcard_state_id
     * against old._id.
     */
    private void createFlashcardStateDeleteTriggerDBVersion38(final SQLiteDatabase db) {
        db.execSQL("CREATE TRIGGER " + Triggers.FLASHCARD_STATES_DELETE + " AFTER DELETE ON " + Tables.FLASHCARD_STATES + " " +
                "BEGIN " +
                "DELETE FROM " + Tables.FLASHCARD_STATES_ANSWERS + " WHERE " + Qualified.FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID + "=old._id; " +
                "END;");
    }

    /**
     * The only unique key is _id, so the same state and answer pair can be stored more than once.
     */
    private void createFlashcardStatesAnswersTableWithIndexDBVersion38(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE flashcard_states_answers (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_state_id INTEGER NOT NULL REFERENCES flashcards(id),answer_id INTEGER NOT NULL REFERENCES answers(id),UNIQUE (_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_flashcard_states_answers_flashcard_state_id ON flashcard_states_answers (flashcard_state_id)");

        db.execSQL("CREATE INDEX index_flashcard_states_answers_answer_id ON flashcard_states_answers (answer_id)");
    }

    /**
     * One state per (category, user). A repeat replaces the earlier row, with a new _id.
     */
    private void createCategoryStatesTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,category_status_id INTEGER NOT NULL REFERENCES category_statuses(id),category_id INTEGER NOT NULL REFERENCES categories(id),number INTEGER, longest_streak INTEGER, mobile_created_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (category_id,user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_category_state__id ON category_states (_id)");

        db.execSQL("CREATE INDEX index_category_state_user_id ON category_states (user_id)");

        db.execSQL("CREATE INDEX index_category_state_category_id_user_id ON category_states (category_id, user_id)");
    }

    private void createAnnotationsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE annotations (id INTEGER PRIMARY KEY AUTOINCREMENT,body TEXT, UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_annotation_id ON annotations (id)");
    }

    /**
     * Version-34 answer states keyed by (flashcard_state_id, answer_id, user_id). Created only by
     * the case 33 rebuild and dropped again by case 37.
     */
    private void createAnswerStatesTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE answer_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,flashcard_state_id INTEGER NOT NULL REFERENCES flashcard_states(_id),answer_id INTEGER NOT NULL REFERENCES answers(id),mobile_created_at INTEGER, user_id INTEGER, UNIQUE (flashcard_state_id, answer_id, user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_answer_state__id_user_id ON answer_states (_id, user_id)");

        db.execSQL("CREATE INDEX index_answer_state_flashcard_state_id ON answer_states (flashcard_state_id)");
    }

    private void createTopicsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE topics (id INTEGER PRIMARY KEY AUTOINCREMENT,parent_id INTEGER, title TEXT, content TEXT, sort_order INTEGER, path TEXT, topic_type TEXT NOT NULL DEFAULT '', featured_attachment_id INTEGER, created_at INTEGER, updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_topic_id ON topics (id)");

        db.execSQL("CREATE INDEX index_topic_parent_id ON topics (parent_id)");
    }

    /**
     * Generic link table between two typed assets, each side with an optional context. The join
     * expressions above match contexts such as 'question', 'rationale' and 'content'.
     */
    private void createAssetAssociationsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE asset_associations (id INTEGER PRIMARY KEY AUTOINCREMENT, asset_a_id INTEGER, asset_a_type TEXT, asset_a_context TEXT, asset_b_id INTEGER, asset_b_type TEXT, asset_b_context TEXT, button_text TEXT, created_at INTEGER, updated_at INTEGER, sort_order INTEGER, display_type TEXT, UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_asset_association_id ON asset_associations (id)");

        db.execSQL("CREATE INDEX index_asset_association_asset_a_id ON asset_associations (asset_a_id)");

        db.execSQL("CREATE INDEX index_asset_association_asset_a_type ON asset_associations (asset_a_type)");

        db.execSQL("CREATE INDEX index_asset_association_asset_b_id ON asset_associations (asset_b_id)");

        db.execSQL("CREATE INDEX index_asset_association_asset_b_type ON asset_associations (asset_b_type)");
    }

    /**
     * One state per (association, user). state is NOT NULL, so an insert must supply it.
     */
    private void createAssetAssociationStatesTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE asset_association_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,asset_association_id INTEGER NOT NULL, state TEXT NOT NULL, timestamp INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (asset_association_id,user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_asset_association_states__id ON asset_association_states (_id)");

        db.execSQL("CREATE INDEX index_asset_association_states_user_id ON asset_association_states (user_id)");

        db.execSQL("CREATE INDEX index_asset_association_states_asset_association_id_user_id ON asset_association_states (asset_association_id, user_id)");
    }

    /**
     * category_id 0 rows are the ones the category-free joins above select. The last two indexes
     * are named after their columns, asset_type and asset_id.
     */
    private void createProductAssociationsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE product_associations (id INTEGER PRIMARY KEY AUTOINCREMENT, category_id INTEGER, asset_id INTEGER, asset_type TEXT, sort_order INTEGER, visibility INTEGER, created_at INTEGER, updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_product_association_id ON product_associations (id)");

        db.execSQL("CREATE INDEX index_product_association_category_id ON product_associations (category_id)");

        db.execSQL("CREATE INDEX asset_type ON product_associations (asset_type)");

        db.execSQL("CREATE INDEX asset_id ON product_associations (asset_id)");
    }

    /**
     * Keyed by an AUTOINCREMENT _id. title is part of the table here and is added by case 96 to
     * older tables.
     */
    private void createCrossSellsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cross_sells (_id INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,cta_link TEXT,app_icon_url TEXT,app_promotional_image_url TEXT,UNIQUE (_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_cross_sells__id ON cross_sells (_id)");
    }

    private void createHotspotsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE hotspots (id INTEGER PRIMARY KEY AUTOINCREMENT,v3_flashcard_id INTEGER,image_id INTEGER,x1 INTEGER,y1 INTEGER,x2 INTEGER,y2 INTEGER,width INTEGER,UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_hotspot_id ON hotspots (id)");

        db.execSQL("CREATE INDEX index_hotspot_v3_flashcard_id ON hotspots (v3_flashcard_id)");

        db.execSQL("CREATE INDEX index_hotspot_image_id ON hotspots (image_id)");
    }

    private void createAppDashboardsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app_dashboards (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, platform TEXT, user_classification TEXT, hidden_show_on_purchase INTEGER DEFAULT 0, UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_app_dashboard_id ON app_dashboards (id)");

        db.execSQL("CREATE INDEX index_app_dashboard_platform_user_classification ON app_dashboards (platform, user_classification)");
    }

    /**
     * No unique key, so the same widget can be linked to a dashboard more than once. Ordering uses
     * the indexed sort_order column.
     */
    private void createAppDashboardsDashboardWidgetsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app_dashboards_dashboard_widgets (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_dashboard_id INTEGER, dashboard_widget_id INTEGER, sort_order INTEGER, hidden INTEGER)");

        db.execSQL("CREATE INDEX index_app_dashboards_dashboard_widgets_app_dashboard_id ON app_dashboards_dashboard_widgets (app_dashboard_id)");

        db.execSQL("CREATE INDEX index_app_dashboards_dashboard_widgets_dashboard_widget_id ON app_dashboards_dashboard_widgets (dashboard_widget_id)");

        db.execSQL("CREATE INDEX index_app_dashboards_dashboard_widgets_sort_order ON app_dashboards_dashboard_widgets (sort_order)");
    }

    private void createDashboardWidgetsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE dashboard_widgets (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, navigation_group_id INTEGER, widget_type TEXT, question_id INTEGER, icon_attachment_id INTEGER, config TEXT, UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_dashboard_widgets_id ON dashboard_widgets (id)");
    }

    private void createDashboardWidgetsDecksTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE dashboard_widgets_decks (id INTEGER PRIMARY KEY AUTOINCREMENT, dashboard_widget_id INTEGER, deck_id INTEGER, sort_order INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_dashboardWidgetsDeck_id ON dashboard_widgets_decks (id)");
    }

    /**
     * Each of the fts4 tables uses an external content table. SQLite does not update such an index
     * when the content table changes; the index reflects only what is written into the full-text
     * table itself. IF NOT EXISTS lets upgrade steps call these methods safely.
     */
    private void createFtsTableAttachments(final SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS attachments_fts USING fts4 ( content='attachments',name)");
    }

    private void createFtsTableTopics(final SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS topics_fts USING fts4 ( content='topics',title, content)");
    }

    private void createFtsTableCategories(final SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS categories_fts USING fts4 ( content='categories', name)");
    }

    private void createFtsTableFlashcards(final SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS flashcards_fts USING fts4 ( content='flashcards', question, rationale)");
    }

    private void createGroupingsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE groupings (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, grouping_type TEXT, created_at INTEGER, updated_at INTEGER, completion_time INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_groupings_id ON groupings (id)");
    }

    private void createModuleSectionsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE module_sections (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT, completion_page_html TEXT, learning_module_id INTEGER, sort_order INTEGER, created_at INTEGER, updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_module_sections_id ON module_sections (id)");
    }

    private void createLearningModulesTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE learning_modules (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT, additional_information_html TEXT, completion_page_html TEXT, learning_module_type TEXT, featured_attachment_id INTEGER, created_at INTEGER, updated_at INTEGER, completion_time INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_learning_modules_id ON learning_modules (id)");
    }

    /**
     * One state per (topic, user). The join expressions count a state only when status is 'viewed'
     * and deleted is 0.
     */
    private void createTopicStatesTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE topic_states (_id INTEGER PRIMARY KEY AUTOINCREMENT,topic_id INTEGER NOT NULL, status TEXT NOT NULL,mobile_created_at INTEGER, created_at INTEGER, updated_at INTEGER, deleted INTEGER DEFAULT 0, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (topic_id,user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_topic_states__id ON topic_states (_id)");

        db.execSQL("CREATE INDEX index_topic_states_user_id ON topic_states (user_id)");

        db.execSQL("CREATE INDEX index_topic_states_topic_id_user_id ON topic_states (topic_id, user_id)");
    }

    /**
     * One count per (date, user). A new insert for the same date replaces the earlier count
     * instead of adding to it.
     */
    private void createQuestionsAnsweredCountStatesTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE questions_answered_count_states (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, date TEXT, count INTEGER, UNIQUE (date, user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_questions_answered_count_states__id ON questions_answered_count_states (_id)");

        db.execSQL("CREATE INDEX index_questions_answered_count_states_user_id ON questions_answered_count_states (user_id)");

        db.execSQL("CREATE INDEX index_questions_answered_count_states_date_user_id ON questions_answered_count_states (date, user_id)");
    }

    /**
     * A bookmark is unique per item, item type, context, context type and user. deleted is a flag,
     * so a removed bookmark can stay as a row with deleted set to 1.
     */
    private void createBookmarksTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT,bookmarkable_id INTEGER NOT NULL, bookmarkable_type TEXT NOT NULL,context_id INTEGER NOT NULL, context_type TEXT NOT NULL,mobile_created_at INTEGER, deleted INTEGER DEFAULT 0, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (bookmarkable_id,bookmarkable_type,context_id,context_type,user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_bookmarks__id ON bookmarks (_id)");

        db.execSQL("CREATE INDEX index_bookmarks_user_id ON bookmarks (user_id)");

        db.execSQL("CREATE INDEX index_bookmarks_bookmarkable_id_user_id ON bookmarks (bookmarkable_id, user_id)");

        db.execSQL("CREATE INDEX index_bookmarks_bookmarkable_type_user_id ON bookmarks (bookmarkable_type, user_id)");

        db.execSQL("CREATE INDEX index_bookmarks_context_id_user_id ON bookmarks (context_id, user_id)");

        db.execSQL("CREATE INDEX index_bookmarks_context_type_user_id ON bookmarks (context_type, user_id)");
    }

    /**
     * A highlight is identified by its text, occurrence, section, resource and user.
     * Re-highlighting the same text replaces the row.
     */
    private void createHighlightsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE highlights (_id INTEGER PRIMARY KEY AUTOINCREMENT,highlight_text TEXT NOT NULL,occurrence INTEGER NOT NULL,section_id INTEGER NOT NULL,resource_id INTEGER NOT NULL,resource_type TEXT NOT NULL,mobile_created_at INTEGER,deleted INTEGER DEFAULT 0,user_id INTEGER,synced INTEGER DEFAULT 0,UNIQUE (highlight_text,occurrence,section_id,resource_id,resource_type,user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_user_id_synced ON highlights (user_id,synced)");

        db.execSQL("CREATE INDEX index_resource_id_resource_type_deleted_user_id ON highlights (resource_id,resource_type,deleted,user_id)");
    }

    /**
     * One note per notable item in a context per user. Saving again replaces the row and its
     * content.
     */
    private void createNotesTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT,notable_id INTEGER NOT NULL, notable_type TEXT NOT NULL,context_id INTEGER NOT NULL, context_type TEXT NOT NULL,content TEXT,created_at INTEGER, updated_at INTEGER, deleted INTEGER DEFAULT 0, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (notable_id,notable_type,context_id,context_type,user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_notes__id ON notes (_id)");

        db.execSQL("CREATE INDEX index_notes_user_id ON notes (user_id)");

        db.execSQL("CREATE INDEX index_notes_notable_id_user_id ON notes (notable_id, user_id)");

        db.execSQL("CREATE INDEX index_notes_notable_type_user_id ON notes (notable_type, user_id)");

        db.execSQL("CREATE INDEX index_notes_context_id_user_id ON notes (context_id, user_id)");

        db.execSQL("CREATE INDEX index_notes_context_type_user_id ON notes (context_type, user_id)");
    }

    /**
     * One playback state per (attachment, user), replaced on each save.
     */
    private void createAttachmentStatesTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE attachment_states (_id INTEGER PRIMARY KEY AUTOINCREMENT, attachment_id INTEGER NOT NULL, elapsed_seconds INTEGER, current_timestamp INTEGER, total_time INTEGER, mobile_created_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (attachment_id,user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_attachment_states__id ON attachment_states (_id)");

        db.execSQL("CREATE INDEX index_attachment_states_user_id ON attachment_states (user_id)");

        db.execSQL("CREATE INDEX index_attachment_states_attachment_id_user_id ON attachment_states (attachment_id, user_id)");
    }

    /**
     * UNIQUE (user_id) keeps one possibility_of_passing row per user, replaced on each new
     * calculation.
     */
    private void createPossibilityOfPassingTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE possibility_of_passing (_id INTEGER PRIMARY KEY AUTOINCREMENT,calculated_at INTEGER, confidence INTEGER, next_adjustment INTEGER, possibility_of_passing INTEGER, questions_answered INTEGER, questions_considered INTEGER, total_adjustments INTEGER, segments TEXT, synced INTEGER DEFAULT 0, mobile_created_at INTEGER,user_id INTEGER, UNIQUE (user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_possibility_of_passing_state_user_id ON possibility_of_passing (user_id)");
    }

    /**
     * One rating per rateable item, type, rating type and user. Rating again replaces the earlier
     * value.
     */
    private void createRatingStatesTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE rating_states (_id INTEGER PRIMARY KEY AUTOINCREMENT, rateable_id INTEGER NOT NULL, rateable_type TEXT NOT NULL, rating_type TEXT NOT NULL, rating INTEGER, mobile_created_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (rateable_id,rateable_type,rating_type,user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_rating_states__id ON rating_states (_id)");

        db.execSQL("CREATE INDEX index_rating_states_user_id ON rating_states (user_id)");

        db.execSQL("CREATE INDEX index_rating_states_rateable_id_rateable_type_rating_type_user_id ON rating_states (rateable_id, rateable_type, rating_type, user_id)");
    }

    private void createChecklistsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE checklists (id INTEGER PRIMARY KEY AUTOINCREMENT, context TEXT, display_name TEXT, classification_id INTEGER, created_at INTEGER, updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_checklists_id ON checklists (id)");

        db.execSQL("CREATE INDEX index_checklists_classification_id ON checklists (classification_id)");

        db.execSQL("CREATE INDEX index_checklists_context_classification_id ON checklists (context, classification_id)");
    }

    private void createChecklistItemsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE checklist_items (id INTEGER PRIMARY KEY AUTOINCREMENT, checklist_id INTEGER, display_name TEXT, action TEXT, value INTEGER, navigation_item_id INTEGER, sort_order INTEGER, created_at INTEGER, updated_at INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_checklist_items_id ON checklist_items (id)");

        db.execSQL("CREATE INDEX index_checklist_items_checklist_id ON checklist_items (checklist_id)");
    }

    /**
     * One checklist state per (checklist, user). Completed item ids are stored together in one
     * TEXT column.
     */
    private void createChecklistStatesTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE checklist_states (_id INTEGER PRIMARY KEY AUTOINCREMENT, checklist_id INTEGER NOT NULL, completed_checklist_item_ids TEXT, completed INTEGER DEFAULT 0, created_at INTEGER, updated_at INTEGER, user_id INTEGER, synced INTEGER DEFAULT 0, UNIQUE (checklist_id,user_id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_checklist_states__id ON checklist_states (_id)");

        db.execSQL("CREATE INDEX index_checklist_states_user_id ON checklist_states (user_id)");

        db.execSQL("CREATE INDEX index_checklist_states_checklist_id_user_id ON checklist_states (checklist_id, user_id)");
    }

    private void createTagsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tags (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, visibility INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_tags_id ON tags (id)");
    }

    private void createLibraryTaggingsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE library_taggings (id INTEGER PRIMARY KEY AUTOINCREMENT, tag_id INTEGER, sort_order INTEGER, parent_id INTEGER, UNIQUE (id) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_library_taggings_id ON library_taggings (id)");
    }

    /**
     * A repeated (tag, asset, asset type) triple replaces the row, which updates the stored
     * asset_title and asset_last_updated_at.
     */
    private void createTagsAssetsTableWithIndex(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tags_assets (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag_id INTEGER REFERENCES tags(id), asset_id INTEGER, asset_type TEXT, asset_title TEXT, asset_last_updated_at INTEGER, UNIQUE (tag_id,asset_id,asset_type) ON CONFLICT REPLACE)");

        db.execSQL("CREATE INDEX index_tags_assets_tag_id ON tags_assets (tag_id)");

        db.execSQL("CREATE INDEX index_tags_assets_asset_id_asset_type ON tags_assets (asset_id,asset_type)");
    }

}
