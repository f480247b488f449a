package com.qualadex.android.provider;

import android.content.ContentProvider;
import android.net.Uri;

public class DatabaseProvider extends ContentProvider {
    /**
     * This must be assigned before buildSimpleSelection runs, since the first step calls matchUri
     * on it.
     */
    private DatabaseProviderUriMatcher mUriMatcher;

	/**
	 * Maps a content URI to a SelectionBuilder that targets the matching table and filters by
	 * the identifiers carried in the URI.
	 */
	private SelectionBuilder buildSimpleSelection(Uri uri) {
		// A new builder is made on every call, so table and conditions from one request never
		// carry into the next.
		SelectionBuilder builder = new SelectionBuilder();

		DatabaseUriEnum due = mUriMatcher.matchUri(uri);
		// There is no default branch. Any enum value not listed below falls out of the switch and
		// reaches the exception at the end. A null match result makes the switch itself throw
		// NullPointerException.
		switch (due) {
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
			case FLASHCARDS_IMAGES:
			case FLASHCARDS_ATTACHMENTS:
			case CASES_IMAGES:
				// The table name comes from the enum constant itself. Each constant grouped here
				// must carry the right table value, and no row filter is added, so the caller's
				// own selection is the only narrowing.
				return builder.table(due.table);
			case PURCHASE_ORDER_ID: {
				final String purchaseOrderId = DatabaseContract.PurchaseOrders.getPurchaseOrderId(uri);
				// URI segments are always passed as bound arguments to "?" placeholders, never
				// pasted into the SQL text. Keep new cases in this form.
				return builder.table("purchase_orders")
						.where("id=?", purchaseOrderId);
			}
			case FLASHCARDS_ID_IMAGES: {
				final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
				return builder.table("flashcards_images").where("flashcard_id=?", flashcardId);
			}
			case FLASHCARDS_ID_ATTACHMENTS: {
				final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);
				return builder.table("flashcards_attachments").where("flashcard_id=?", flashcardId);
			}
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
			case FLASHCARDS_ID: {
				final String userId = getCurrentUserId(uri);
				final String flashcardId = DatabaseContract.Flashcards.getFlashcardId(uri);

				// Each matching product association can add one result row for the same flashcard.
				// Callers should expect zero, one or several rows.
				String tables = "product_associations LEFT OUTER JOIN categories ON product_associations.category_id=categories.id LEFT OUTER JOIN flashcards ON product_associations.asset_id=flashcards.id AND product_associations.asset_type='V3Flashcard' AND product_associations.category_id IS 0";
				// The flashcard is reached through product_associations only when the association
				// has asset_type 'V3Flashcard' and category_id IS 0. The flashcards.id filter then
				// drops every association row that matched no flashcard. A hidden association
				// still returns rows when the current user's previewer flag is 1. If no user row
				// exists, the subquery yields NULL and "IS 1" is false, so only visible rows come
				// back.
				return builder.table(tables).where("flashcards.id=?", flashcardId).where("(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=?) IS 1)", userId);
			}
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
			// States are matched by category only, with no user filter, so states of several users
			// for the same category can match.
			case CATEGORY_STATE_CATEGORY_ID: {
				final String categoryId = DatabaseContract.CategoryStates.getCategoryStateCategoryId(uri);
				return builder.table("category_states").where("category_id=?", categoryId);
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
}
