package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import com.qualadex.android.model.Taggable;

public class DatabaseProvider extends ContentProvider {
    private DatabaseHelper mOpenHelper;
    private DatabaseProviderUriMatcher mUriMatcher;

    private SelectionBuilder buildExpandedSelection(Uri uri, int code) {
        final SelectionBuilder selectionBuilder = new SelectionBuilder();
        final DatabaseUriEnum matchCodeEnum = mUriMatcher.matchCode(code);
        if (matchCodeEnum == null) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        switch (matchCodeEnum) {
            case CATEGORY_STATES: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("category_states LEFT OUTER JOIN categories ON category_states.category_id=categories.id LEFT OUTER JOIN user_quizzes ON category_states.category_id=user_quizzes.category_id")
                        .mapToTable("number", "category_states")
                        .where("category_states.user_id=?", userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1) OR user_quizzes.deleted=?",
                                userId, "0");
            }
            case FLASHCARD_STATES: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("flashcard_states LEFT OUTER JOIN images ON flashcard_states.image_id=images.id LEFT OUTER JOIN flashcards ON flashcard_states.flashcard_id=flashcards.id")
                        .where("user_id=?", userId)
                        .mapTo("images", "url", "images_url");
            }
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
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id")
                        .where("(IFNULL(purchase_orders.user_classification, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))",
                                userId);
            }
            case PURCHASE_ORDER_ID: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id")
                        .where("purchase_orders.id=?", purchaseOrderId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            case NAVIGATION_ITEMS_ID_PURCHASE_ORDERS: {
                final String navigationItemId = DatabaseContract.NavigationItems.getNavigationItemId(uri);
                return selectionBuilder.table("purchase_orders_navigation_items LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id")
                        .where("purchase_orders_navigation_items.navigation_item_id=?", navigationItemId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
            case PURCHASE_ORDERS_OWNED: {
                final String userId = getCurrentUserId(uri);
                final String time = String.valueOf(System.currentTimeMillis());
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
                return selectionBuilder.table("purchase_orders_navigation_items LEFT OUTER JOIN purchase_orders ON purchase_orders_navigation_items.purchase_order_id=purchase_orders.id LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id")
                        .where("purchase_orders_navigation_items.navigation_item_id=?", navigationItemId)
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                time, "0", time)
                        .where("purchase_receipts.user_id=?", userId)
                        .mapTo("purchase_order_types", "name", "purchase_order_type_name")
                        .mapTo("purchase_order_types", "id", "purchase_order_type_id");
            }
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
                return selectionBuilder.table("product_var_types LEFT OUTER JOIN product_vars ON product_var_types.id=product_vars.product_var_type_id")
                        .where("product_vars.id IS NOT NULL")
                        .where("product_var_types.key=?", productVarTypeKey);
            }
            case APP: {
                return selectionBuilder.table("app LEFT OUTER JOIN themes ON app.theme_id=themes.id LEFT OUTER JOIN purchase_order_types ON app.purchase_order_type_id=purchase_order_types.id");
            }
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
                final String userIdFromUri = DatabaseContract.User.getUserId(uri);
                return selectionBuilder.table("user")
                        .where("id=?", userIdFromUri);
            }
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
                return selectionBuilder.table("questionnaire_state")
                        .where("hlt_user_id=?", hltUserId)
                        .where("questionnaire_id=?", questionnaireId);
            }
            case USER_PROFILE_STATE: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("user_profile_states LEFT OUTER JOIN user_profile_configuration ON user_profile_states.key=user_profile_configuration.user_profile_column_name LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
                        .where("user_id=?", userId);
            }
            case USER_PROFILE_STATE_ID: {
                final String userProfileStateEntryId = DatabaseContract.UserProfileStateEntries.getUserProfileStateEntryId(uri);
                return selectionBuilder.table("user_profile_states LEFT OUTER JOIN user_profile_configuration ON user_profile_states.key=user_profile_configuration.user_profile_column_name LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
                        .where("_id=?", userProfileStateEntryId);
            }
            case CARDS: {
                return selectionBuilder.table("cards LEFT OUTER JOIN attachments ON cards.asset_id=attachments.id AND asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=? LEFT OUTER JOIN topics ON cards.asset_id=topics.id AND asset_type='Topic' LEFT OUTER JOIN decks ON cards.asset_id=decks.id AND asset_type='Deck' LEFT OUTER JOIN groupings ON cards.asset_id=groupings.id AND asset_type='Grouping' LEFT OUTER JOIN learning_modules ON cards.asset_id=learning_modules.id AND asset_type='LearningModule'",
                        getCurrentUserId(uri));
            }
            case DECKS: {
                return selectionBuilder.table("decks LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id");
            }
            case POSSIBILITY_OF_PASSING: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("possibility_of_passing")
                        .where("user_id=?", userId);
            }
            case LIBRARY_TAGGINGS: {
                return selectionBuilder.table("library_taggings LEFT OUTER JOIN tags ON library_taggings.tag_id=tags.id AND tags.visibility=1")
                        .where("tags.id IS NOT NULL");
            }
            case FLASHCARDS_ID: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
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
                return selectionBuilder.table("user_states")
                        .where("_id=?", userStateId)
                        .where("user_id=?", userId);
            }
            case HOTSPOTS_ID: {
                final String hotspotId = DatabaseContract.Hotspots.getHotspotId(uri);
                return selectionBuilder.table("hotspots")
                        .where("id=?", hotspotId);
            }
            case USER_QUIZZES_ALL: {
                return selectionBuilder.table("user_quizzes");
            }
            case USER_QUIZZES_ID: {
                final String userQuizId = DatabaseContract.UserQuiz.getUserQuizId(uri);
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
                return selectionBuilder.table("cards")
                        .where("cards.id=?", cardId);
            }
            case DECKS_ID: {
                final String deckId = DatabaseContract.Decks.getDeckId(uri);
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
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id");
            }
            case PURCHASE_ORDERS_ADDON_CATEGORIES_COUNT: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getAddOnPurchaseOrderId(uri);
                final String assetId = DatabaseContract.PurchaseOrders.getAddOnAssetId(uri);
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id")
                        .where("purchase_orders.id=?", purchaseOrderId)
                        .where("purchase_order_types.name=?", "Add On")
                        .where("categories.id=?", assetId);
            }
            case PURCHASE_ORDERS_ADDON_LEARNING_MODULES_COUNT: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getAddOnPurchaseOrderId(uri);
                final String assetId = DatabaseContract.PurchaseOrders.getAddOnAssetId(uri);
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_orders.id=purchase_orders_learning_modules.purchase_order_id LEFT OUTER JOIN learning_modules ON purchase_orders_learning_modules.learning_module_id=learning_modules.id")
                        .where("purchase_orders.id=?", purchaseOrderId)
                        .where("purchase_order_types.name=?", "Add On")
                        .where("learning_modules.id=?", assetId);
            }
            case PURCHASE_ORDERS_ADDON_NAVIGATION_ITEMS_COUNT: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getAddOnPurchaseOrderId(uri);
                final String assetId = DatabaseContract.PurchaseOrders.getAddOnAssetId(uri);
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_navigation_items ON purchase_orders.id=purchase_orders_navigation_items.purchase_order_id LEFT OUTER JOIN navigation_items ON purchase_orders_navigation_items.navigation_item_id=navigation_items.id")
                        .where("purchase_orders.id=?", purchaseOrderId)
                        .where("purchase_order_types.name=?", "Add On")
                        .where("navigation_items.id=?", assetId);
            }
            case PURCHASE_ORDERS_ADDON_ATTACHMENTS_COUNT: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getAddOnPurchaseOrderId(uri);
                final String assetId = DatabaseContract.PurchaseOrders.getAddOnAssetId(uri);
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_attachments ON purchase_orders.id=purchase_orders_attachments.purchase_order_id LEFT OUTER JOIN attachments ON purchase_orders_attachments.attachment_id=attachments.id")
                        .where("purchase_orders.id=?", purchaseOrderId)
                        .where("purchase_order_types.name=?", "Add On")
                        .where("attachments.id=?", assetId);
            }
            case PURCHASE_ORDERS_ADDON_TOPICS_COUNT: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getAddOnPurchaseOrderId(uri);
                final String assetId = DatabaseContract.PurchaseOrders.getAddOnAssetId(uri);
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id LEFT OUTER JOIN product_associations ON product_associations.category_id=categories.id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topics ON product_associations.asset_id=topics.id")
                        .where("purchase_orders.id=?", purchaseOrderId)
                        .where("purchase_order_types.name=?", "Add On")
                        .where("topics.id=?", assetId);
            }
            case PURCHASE_ORDERS_ADDON_FLASHCARDS_COUNT: {
                final String purchaseOrderId = DatabaseContract.PurchaseOrders.getAddOnPurchaseOrderId(uri);
                final String assetId = DatabaseContract.PurchaseOrders.getAddOnAssetId(uri);
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_orders_categories ON purchase_orders.id=purchase_orders_categories.purchase_order_id LEFT OUTER JOIN categories ON purchase_orders_categories.category_id=categories.id LEFT OUTER JOIN product_associations ON product_associations.category_id=categories.id AND product_associations.asset_type='V3Flashcard' LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id")
                        .where("purchase_orders.id=?", purchaseOrderId)
                        .where("purchase_order_types.name=?", "Add On")
                        .where("flashcards.id=?", assetId);
            }
            case PURCHASE_RECEIPT_ADDON: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("purchase_orders LEFT OUTER JOIN purchase_order_types ON purchase_orders.purchase_order_type_id=purchase_order_types.id LEFT OUTER JOIN purchase_receipts ON purchase_orders.id=purchase_receipts.purchase_order_id")
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_CATEGORY_IDS: {
                final String userId = getCurrentUserId(uri);
                final String time = String.valueOf(System.currentTimeMillis());
                return selectionBuilder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_categories ON purchase_receipts.purchase_order_id=purchase_orders_categories.purchase_order_id")
                        .where("purchase_orders_categories.category_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                time, "0", time)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS: {
                final String userId = getCurrentUserId(uri);
                final String time = String.valueOf(System.currentTimeMillis());
                return selectionBuilder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_navigation_items ON purchase_receipts.purchase_order_id=purchase_orders_navigation_items.purchase_order_id")
                        .where("purchase_orders_navigation_items.navigation_item_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                time, "0", time)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_ATTACHMENT_IDS: {
                final String userId = getCurrentUserId(uri);
                final String time = String.valueOf(System.currentTimeMillis());
                return selectionBuilder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_attachments ON purchase_receipts.purchase_order_id=purchase_orders_attachments.purchase_order_id")
                        .where("purchase_orders_attachments.attachment_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                time, "0", time)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_FEATURES: {
                final String userId = getCurrentUserId(uri);
                final String time = String.valueOf(System.currentTimeMillis());
                return selectionBuilder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_features ON purchase_receipts.purchase_order_id=purchase_orders_features.purchase_order_id")
                        .where("purchase_orders_features.feature IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                time, "0", time)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_TOPIC_IDS: {
                final String userId = getCurrentUserId(uri);
                final String time = String.valueOf(System.currentTimeMillis());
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
                return selectionBuilder.table("purchase_receipts LEFT OUTER JOIN purchase_orders_learning_modules ON purchase_receipts.purchase_order_id=purchase_orders_learning_modules.purchase_order_id")
                        .where("purchase_orders_learning_modules.learning_module_id IS NOT NULL")
                        .where("purchase_receipts.starts_at<=? AND (purchase_receipts.expires_at=? OR purchase_receipts.expires_at>?)",
                                time, "0", time)
                        .where("purchase_receipts.user_id=?", userId);
            }
            case PURCHASE_ORDERS_OWNED_APP_DASHBOARDS_IDS: {
                final String userId = getCurrentUserId(uri);
                final String time = String.valueOf(System.currentTimeMillis());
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
                return selectionBuilder.table("categories LEFT OUTER JOIN categories AS categories_child ON categories.id=categories_child.parent_category_id")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .groupBy("categories.id");
            }
            case FLASHCARDS_ID_ANSWERS: {
                final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
                return selectionBuilder.table("answers")
                        .where("answers.flashcard_id=?", flashcardId);
            }
            case USER_QUIZZES_CATEGORY_STATES: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("user_quizzes LEFT OUTER JOIN category_states ON user_quizzes.category_id=category_states.category_id")
                        .where("user_quizzes.user_id=?", userId)
                        .where("deleted=?", "0");
            }
            case USER_QUIZZES_UNSYNCED: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("user_quizzes")
                        .where("user_id=?", userId)
                        .where("synced=?", "0");
            }
            case USER_QUIZZES_DELETED: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("user_quizzes")
                        .where("user_id=?", userId)
                        .where("deleted=?", "1");
            }
            case USER_QUIZZES_ID_FLASHCARDS: {
                final String userId = getCurrentUserId(uri);
                final String userQuizId = DatabaseContract.UserQuiz.getUserQuizId(uri);
                return selectionBuilder.table("user_quizzes LEFT OUTER JOIN user_quizzes_flashcards ON user_quizzes._id=user_quizzes_flashcards.user_quiz_id LEFT OUTER JOIN flashcards ON user_quizzes_flashcards.flashcard_id=flashcards.id LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=user_quizzes.category_id AND flashcard_states.user_id=?",
                                userId)
                        .mapToTable("flashcard_id", "flashcards")
                        .where("user_quizzes_flashcards.user_quiz_id=?", userQuizId);
            }
            case FLASHCARDS_FTS: {
                final String userId = getCurrentUserId(uri);
                final String searchText = sanitizeQuery(DatabaseContract.FlashcardsFts.getSearchText(uri));
                final String searchPattern = "%" + searchText + "%";
                final SQLiteQueryBuilder flashcardFtsBuilder = new SQLiteQueryBuilder();
                flashcardFtsBuilder.setTables("flashcards_fts");
                final String matchingIds = flashcardFtsBuilder.buildQuery(
                    new String[] { "docid" },
                    "question LIKE ? OR rationale LIKE ?", null, null, null, null
                );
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
                final String query = sanitizeQuery(DatabaseContract.AttachmentsFts.getSearchText(uri));
                final String searchPattern = "%" + query + "%";
                final SQLiteQueryBuilder attachmentFtsBuilder = new SQLiteQueryBuilder();
                attachmentFtsBuilder.setTables("attachments_fts");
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
                final String searchText = sanitizeQuery(DatabaseContract.TopicsFts.getSearchText(uri));
                final String searchPattern = "%" + searchText + "%";
                final SQLiteQueryBuilder topicFtsBuilder = new SQLiteQueryBuilder();
                topicFtsBuilder.setTables("topics_fts");
                final String matchingIds = topicFtsBuilder.buildQuery(
                    new String[] { "docid" },
                    "title LIKE ? OR content LIKE ?", null, null, null, null
                );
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
                final String searchText = sanitizeQuery(DatabaseContract.CategoriesFts.getSearchText(uri));
                final String searchPattern = "%" + searchText + "%";
                final SQLiteQueryBuilder categoryFtsBuilder = new SQLiteQueryBuilder();
                categoryFtsBuilder.setTables("categories_fts");
                final String matchingIds = categoryFtsBuilder.buildQuery(
                    new String[] { "docid" },
                    "name LIKE ?", null, null, null, null
                );
                return selectionBuilder.table("categories LEFT OUTER JOIN categories AS categories_child ON categories.id=categories_child.parent_category_id")
                        .where("categories.id IS NOT NULL")
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("categories.id IN (" + matchingIds + ")", searchPattern)
                        .groupBy("categories.id");
            }
            case BOOKMARKS_BOOKMARKABLE_TYPE_TOPIC: {
                final String userId = getCurrentUserId(uri);
                final String searchText = sanitizeQuery(DatabaseContract.Bookmarks.getBookmarkableSearchQuery(uri));
                final String searchPattern = "%" + searchText + "%";
                final SQLiteQueryBuilder topicFtsBuilder = new SQLiteQueryBuilder();
                topicFtsBuilder.setTables("topics_fts");
                final String matchingTopicIds = topicFtsBuilder.buildQuery(
                    new String[] { "docid" },
                    "title LIKE ? OR content LIKE ?", null, null, null, null
                );
                return selectionBuilder.table("bookmarks LEFT OUTER JOIN topics ON bookmarks.bookmarkable_id=topics.id AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id=? AND bookmarks.deleted=0 LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? AND topic_states.status='viewed' AND topic_states.deleted=0",
                                userId, userId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("topics.id IN (" + matchingTopicIds + ")", searchPattern, searchPattern);
            }
            case BOOKMARKS_BOOKMARKABLE_ASSET: {
                final String userId = getCurrentUserId(uri);
                final String searchText = sanitizeQuery(DatabaseContract.Bookmarks.getBookmarkableSearchQuery(uri));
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
                return selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN attachments ON product_associations.asset_id=attachments.id AND product_associations.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=?",
                                userId)
                        .where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_TYPES_ATTACHMENTS: {
                final String userId = getCurrentUserId(uri);
                final String categoryTypeId = DatabaseContract.ProductAssociations.getCategoryTypeId(uri);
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
                return selectionBuilder.table("product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN learning_modules ON product_associations.asset_id=learning_modules.id AND product_associations.asset_type='LearningModule'")
                        .where("learning_modules.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId)
                        .where("(categories.published IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_STATES: {
                final String userId = getCurrentUserId(uri);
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
                return selectionBuilder.table("topics LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0",
                                userId)
                        .where("topics.id=?", topicId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ATTACHMENT_ID: {
                final String userId = getCurrentUserId(uri);
                final String attachmentId = DatabaseContract.ProductAssociations.getAttachmentIdUri(uri);
                return selectionBuilder.table("attachments LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("attachments.id=?", attachmentId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_NULL: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.ProductAssociations.getFlashcardIdUri(uri);
                return selectionBuilder.table("flashcards LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.ProductAssociations.getFlashcardIdUri(uri);
                return selectionBuilder.table("flashcards LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard'")
                        .where("flashcards.id=?", flashcardId)
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_a_id=flashcards.id AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                        .where("flashcards.id=?", flashcardId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='question' COLLATE NOCASE LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("asset_associations.asset_a_id =?", flashcardId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getFlashcardId(uri);
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_a_type='V3Flashcard' AND asset_associations.asset_a_context='rationale' COLLATE NOCASE LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("asset_associations.asset_a_id =?", flashcardId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_PRIMARY_ACTION: {
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND (asset_associations.asset_a_context IS NULL OR asset_associations.asset_a_context='primary action' COLLATE NOCASE)")
                        .where("topics.id=?", topicId);
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_ASSET_TRAY: {
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='asset tray' COLLATE NOCASE")
                        .where("topics.id=?", topicId);
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT: {
                final String userId = getCurrentUserId(uri);
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='Attachment' LEFT OUTER JOIN attachments ON asset_associations.asset_b_id=attachments.id LEFT OUTER JOIN product_associations ON attachments.id=product_associations.asset_id AND product_associations.asset_type='Attachment' AND product_associations.category_id IS 0")
                        .where("topics.id=?", topicId)
                        .where("attachments.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD: {
                final String userId = getCurrentUserId(uri);
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_a_id=topics.id AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE AND asset_associations.asset_b_type='V3Flashcard' LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id LEFT OUTER JOIN product_associations ON flashcards.id=product_associations.asset_id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0")
                        .where("topics.id=?", topicId)
                        .where("flashcards.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC: {
                final String userId = getCurrentUserId(uri);
                final String topicId = DatabaseContract.AssetAssociations.getTopicId(uri);
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id AND asset_associations.asset_b_type='Topic' AND asset_associations.asset_a_type='Topic' AND asset_associations.asset_a_context='content' COLLATE NOCASE LEFT OUTER JOIN product_associations ON topics.id=product_associations.asset_id AND product_associations.asset_type='Topic' AND product_associations.category_id IS 0")
                        .where("asset_associations.asset_a_id =?", topicId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_EXHIBIT_GROUPING: {
                final String userId = getCurrentUserId(uri);
                final String flashcardId = DatabaseContract.AssetAssociations.getExhibitFlashcardId(uri);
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
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN groupings ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='Topic' LEFT OUTER JOIN topics ON asset_associations.asset_b_id=topics.id LEFT OUTER JOIN product_associations ON groupings.id=product_associations.asset_id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0")
                        .where("groupings.id=?", groupingId)
                        .where("topics.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case ASSET_ASSOCIATIONS_TYPE_MODULE_SECTION_ASSET_ASSOCIATION: {
                final String userId = getCurrentUserId(uri);
                final String moduleSectionId = DatabaseContract.AssetAssociations.getModuleSectionId(uri);
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='ModuleSection' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?",
                                userId)
                        .where("asset_associations.asset_a_id=?", moduleSectionId)
                        .where("asset_associations.id IS NOT NULL");
            }
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION: {
                final String userId = getCurrentUserId(uri);
                final String groupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN asset_association_states ON asset_associations.id=asset_association_states.asset_association_id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_association_states.user_id=?",
                                userId)
                        .where("asset_associations.asset_a_id=?", groupingId)
                        .where("asset_associations.id IS NOT NULL");
            }
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_FLASHCARDS: {
                final String userId = getCurrentUserId(uri);
                final String groupingId = DatabaseContract.AssetAssociations.getGroupingId(uri);
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN flashcards ON asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='V3Flashcard' LEFT OUTER JOIN flashcard_states ON flashcards.id=flashcard_states.flashcard_id AND flashcard_states.category_id=asset_associations.id AND flashcard_states.user_id=?",
                                userId)
                        .where("flashcards.id IS NOT NULL")
                        .where("asset_associations.asset_a_id=?", groupingId)
                        .where("asset_associations.id IS NOT NULL");
            }
            case ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION_TYPE_FLASHCARD: {
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("asset_associations LEFT OUTER JOIN groupings ON asset_associations.asset_a_id=groupings.id AND asset_associations.asset_a_type='Grouping' AND asset_associations.asset_a_context IS NULL AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_context IS NULL AND groupings.grouping_type='Standard' LEFT OUTER JOIN product_associations ON product_associations.asset_id=groupings.id AND product_associations.asset_type='Grouping' AND product_associations.category_id IS 0")
                        .where("groupings.id IS NOT NULL")
                        .where("asset_associations.id IS NOT NULL")
                        .where("product_associations.id IS NOT NULL")
                        .where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case APP_DASHBOARDS_ALL_DASHBOARD_WIDGETS: {
                String userId = getCurrentUserId(uri);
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
                return selectionBuilder.table("app_dashboards LEFT OUTER JOIN app_dashboards_dashboard_widgets ON app_dashboards.id=app_dashboards_dashboard_widgets.app_dashboard_id LEFT OUTER JOIN dashboard_widgets ON app_dashboards_dashboard_widgets.dashboard_widget_id=dashboard_widgets.id")
                        .where("app_dashboards.id=?", dashboardId)
                        .where("app_dashboards.platform=?", "mobile")
                        .where("(app_dashboards_dashboard_widgets.hidden IS 0 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                userId);
            }
            case USER_PROFILE_CONFIGURATIONS_USER_PROFILE_COLUMN_NAME: {
                final String userProfileColumnName = DatabaseContract.UserProfileConfigurations.getUserProfileConfigurationUserProfileColumnName(uri);
                final String userId = getCurrentUserId(uri);
                return selectionBuilder.table("user_profile_configuration LEFT OUTER JOIN classifications ON user_profile_configuration.classification_id=classifications.id")
                        .where("user_profile_column_name=?", userProfileColumnName)
                        .where("(IFNULL(classifications.name, '') IS (SELECT IFNULL(user.classification, '') FROM user WHERE user.id=?))",
                                userId);
            }
            case DASHBOARD_WIDGETS_DECKS_DECKS: {
                final String dashboardWidgetId = DatabaseContract.DashboardWidgetsDecks.getDashboardWidgetId(uri);
                return selectionBuilder.table("dashboard_widgets_decks LEFT OUTER JOIN decks ON dashboard_widgets_decks.deck_id=decks.id LEFT OUTER JOIN attachments ON decks.icon_id=attachments.id")
                        .where("decks.id IS NOT NULL")
                        .where("dashboard_widgets_decks.dashboard_widget_id=?", dashboardWidgetId);
            }
            case CATEGORIES_RESUME: {
                final String userId = getCurrentUserId(uri);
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
                return selectionBuilder.table("checklists LEFT OUTER JOIN checklist_states ON checklists.id=checklist_states.checklist_id AND checklist_states.user_id=?",
                                userId)
                        .where("checklists.context=?", checklistContext)
                        .where("(IFNULL(checklists.classification_id, '') IS (SELECT IFNULL(classifications.id, '') FROM user LEFT OUTER JOIN classifications ON user.classification=classifications.name WHERE user.id=?))",
                                userId);
            }
            case CHECKLIST_ITEMS_ACTION_ACTION_COMPLETED_COUNT: {
                final String checklistItemAction = DatabaseContract.ChecklistItems.getChecklistItemAction(uri);
                final String checklistItemActionValue = DatabaseContract.ChecklistItems.getActionCompletedCount(uri);
                return selectionBuilder.table("checklist_items LEFT OUTER JOIN checklists ON checklist_items.checklist_id=checklists.id LEFT OUTER JOIN checklist_states ON checklists.id=checklist_states.checklist_id AND checklist_states.user_id=?",
                                getCurrentUserId(uri))
                        .where("action=?", checklistItemAction)
                        .where("value<=?", checklistItemActionValue);
            }
            case TAGS_ASSETS_PRIMARY_TAG_SECONDARY_TAG: {
                final String primaryTagId = DatabaseContract.TagsAssets.getPrimaryTagId(uri);
                final String secondaryTagId = DatabaseContract.TagsAssets.getSecondaryTagId(uri);
                final String assetLimit = DatabaseContract.TagsAssets.getAssetLimit(uri);
                final String userId = getCurrentUserId(uri);
                final SQLiteQueryBuilder tagsAssetsBuilder = new SQLiteQueryBuilder();
                // The joins are inlined into a subquery, so the user id is substituted directly.
                tagsAssetsBuilder.setTables("tags_assets LEFT OUTER JOIN attachments ON tags_assets.asset_id=attachments.id AND tags_assets.asset_type='Attachment' LEFT OUTER JOIN attachment_states ON attachments.id=attachment_states.attachment_id AND attachment_states.user_id=? LEFT OUTER JOIN topics ON tags_assets.asset_id=topics.id AND tags_assets.asset_type='Topic' LEFT OUTER JOIN topic_states ON topics.id=topic_states.topic_id AND topic_states.user_id=? LEFT OUTER JOIN product_associations ON tags_assets.asset_id=product_associations.asset_id AND tags_assets.asset_type=product_associations.asset_type"
                        .replaceAll("\\?", userId));
                tagsAssetsBuilder.setDistinct(true);
                // Assets tagged with the secondary tag.
                final String secondaryTagAssets = tagsAssetsBuilder.buildQuery(
                        new String[] { "tags_assets.asset_id", "tags_assets.asset_type" },
                        "tags_assets.tag_id=?", null, null, null, null);
                return selectionBuilder.table("(" + tagsAssetsBuilder.buildQuery(Taggable.getProjection(userId),
                                "tags_assets.tag_id=? AND (tags_assets.asset_id, tags_assets.asset_type) IN (" + secondaryTagAssets
                                        + ") AND (product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)",
                                null, null, assetLimit != null ? "tags_assets.asset_last_updated_at DESC" : null,
                                assetLimit) + ")",
                        primaryTagId, secondaryTagId, userId);
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }
}
