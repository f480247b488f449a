package com.qualadex.android.provider;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * The content URIs that {@link DatabaseProvider} serves. Each nested class covers one path root;
 * its builders make the paths {@link DatabaseUriEnum} registers, and its getters read the
 * wildcard segments of those paths back (segments count from 0 at the root). This class must not
 * read {@link DatabaseUriEnum}, whose constants call {@link #makeContentType(String)} while they
 * are being created.
 */
public class DatabaseContract {

    /**
     * The authority of {@link DatabaseProvider}, as registered in the manifest.
     */
    public static final String CONTENT_AUTHORITY = "com.qualadex.cdl.provider";

    /**
     * The root of every content URI; deleting it drops and recreates the whole database.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * The MIME type of a directory of rows of the given kind.
     */
    public static String makeContentType(String name) {
        // With the platform's directory prefix, the name "flashcards" gives
        // vnd.android.cursor.dir/vnd.qualadex.flashcards; the name is appended as it is, with no
        // checks.
        return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.qualadex." + name;
    }

    /**
     * The MIME type of a single row of the given kind.
     */
    public static String makeContentItemType(String name) {
        // The single-row counterpart of makeContentType: "flashcards" gives
        // vnd.android.cursor.item/vnd.qualadex.flashcards, so the two types of one kind differ
        // only in their prefix.
        return ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.qualadex." + name;
    }

    private static Uri contentUri(String root) {
        return BASE_CONTENT_URI.buildUpon().appendPath(root).build();
    }

    /**
     * Adds each argument as one more path segment, in order. buildUpon works on a builder, so base
     * itself is left unchanged, and with no arguments the result equals base.
     */
    private static Uri append(Uri base, String... segments) {
        Uri.Builder builder = base.buildUpon();
        for (String segment : segments) {
            // appendPath percent-encodes the value, so an id or a search text that holds a slash
            // or a space stays a single segment, and getPathSegments hands it back decoded.
            builder.appendPath(segment);
        }
        return builder.build();
    }

    /**
     * Reads a decoded path segment, counting from 0 at the root name: for categories/12, index 0
     * is "categories" and index 1 is "12". An index past the last segment makes List.get throw
     * IndexOutOfBoundsException, so each getter works only on the path shape it was written for.
     */
    private static String segment(Uri uri, int index) {
        return uri.getPathSegments().get(index);
    }

    /** {@code annotations}, {@code annotations/<id>}. */
    public static class Annotations {
        /**
         * Built once, when Annotations is first used. Like every nested root, it is a direct child
         * of BASE_CONTENT_URI, so its path segments are just [annotations].
         */
        public static final Uri CONTENT_URI = contentUri("annotations");

        public static Uri buildAnnotationUri(String id) {
            return append(CONTENT_URI, id);
        }

        /**
         * buildAnnotationUri("5") gives annotations/5, and this reads the "5" back from index 1.
         * The id stays a string and is not parsed here.
         */
        public static String getAnnotationId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code answers}, {@code answers/<id>}. */
    public static class Answers {
        public static final Uri CONTENT_URI = contentUri("answers");

        public static Uri buildAnswerUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getAnswerId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code app}: the single app row with its theme and purchase order type. */
    public static class App {
        /**
         * Only the root is defined, with no id builder or getter; callers address the app row
         * through this URI alone.
         */
        public static final Uri CONTENT_URI = contentUri("app");
    }

    /** {@code app_dashboards}, {@code app_dashboards/<id>[/dashboard_widgets]}. */
    public static class AppDashboards {
        public static final Uri CONTENT_URI = contentUri("app_dashboards");

        public static Uri buildAppDashboardUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getAppDashboardId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code app_dashboards_dashboard_widgets}: the widgets placed on each dashboard. */
    public static class AppDashboardsDashboardWidgets {
        public static final Uri CONTENT_URI = contentUri("app_dashboards_dashboard_widgets");

        /**
         * {@code app_dashboards/<appDashboardId>/dashboard_widgets}.
         */
        public static Uri buildAppDashboardUri(String appDashboardId) {
            // Built under AppDashboards' root, not this class's own: for dashboard 3 it gives
            // app_dashboards/3/dashboard_widgets. AppDashboards.getAppDashboardId still reads the
            // "3" from index 1 of that URI.
            return append(AppDashboards.CONTENT_URI, appDashboardId, "dashboard_widgets");
        }
    }

    /** {@code asset_association_states}, {@code asset_association_states/<_id>}. */
    public static class AssetAssociationStates {
        public static final Uri CONTENT_URI = contentUri("asset_association_states");

        public static Uri buildAssetAssociationStateUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getAssetAssociationStateId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /**
     * {@code asset_associations} and its typed lookups, e.g.
     * {@code asset_associations/flashcards/context_question/<flashcardId>/attachments},
     * {@code asset_associations/groupings/<groupingId>/topics}.
     */
    public static class AssetAssociations {
        public static final Uri CONTENT_URI = contentUri("asset_associations");

        /**
         * {@code asset_associations/<id>}; the provider registers no path for a single association.
         */
        public static Uri buildAssetAssociationUri(String id) {
            return append(CONTENT_URI, id);
        }

        /** The flashcard of {@code asset_associations/flashcards/<context>/<id>/...}. */
        public static String getFlashcardId(Uri uri) {
            // In asset_associations/flashcards/context_question/42/attachments the segments are 0
            // asset_associations, 1 flashcards, 2 context_question and 3 "42", so index 3 yields
            // "42".
            return segment(uri, 3);
        }

        /** The topic of {@code asset_associations/topics/<context>/<id>[/...]}. */
        public static String getTopicId(Uri uri) {
            // Uses the same index as getFlashcardId, because both shapes put the asset kind at 1
            // and the context at 2. For asset_associations/topics/context_content/8/topics it
            // returns "8".
            return segment(uri, 3);
        }

        /** The flashcard of {@code asset_associations/exhibits/groupings/<id>}. */
        public static String getExhibitFlashcardId(Uri uri) {
            // For asset_associations/exhibits/groupings/15, as buildExhibitGroupingUri("15") makes
            // it, index 3 is "15".
            return segment(uri, 3);
        }

        /** The grouping of {@code asset_associations/groupings/<id>/...}. */
        public static String getGroupingId(Uri uri) {
            // Index 2, because groupings paths have no context segment:
            // asset_associations/groupings/6/topics gives "6", the place where
            // buildGroupingTopicsUri and buildGroupingFlashcardsUri put the id.
            return segment(uri, 2);
        }

        /** The module section of {@code asset_associations/module_sections/<id>/asset_associations}. */
        public static String getModuleSectionId(Uri uri) {
            // For asset_associations/module_sections/4/asset_associations this returns "4"; the
            // trailing segment is not checked.
            return segment(uri, 2);
        }

        /** {@code asset_associations/topics/context_primary_action/<topicId>}. */
        public static Uri buildTopicPrimaryActionUri(String topicId) {
            // The context segment at index 2 tells which of the topic's associations are meant;
            // buildTopicAssetTrayUri makes the same shape with context_asset_tray, and getTopicId
            // reads the id of either from index 3.
            return append(CONTENT_URI, "topics", "context_primary_action", topicId);
        }

        /** {@code asset_associations/topics/context_asset_tray/<topicId>}. */
        public static Uri buildTopicAssetTrayUri(String topicId) {
            return append(CONTENT_URI, "topics", "context_asset_tray", topicId);
        }

        /** {@code asset_associations/topics/context_content/<topicId>/attachments}. */
        public static Uri buildTopicContentAttachmentsUri(String topicId) {
            // This builder and buildTopicContentTopicsUri differ only in the last segment, which
            // picks the kind of associated asset. getTopicId reads the same index 3 from both.
            return append(CONTENT_URI, "topics", "context_content", topicId, "attachments");
        }

        /** {@code asset_associations/topics/context_content/<topicId>/topics}. */
        public static Uri buildTopicContentTopicsUri(String topicId) {
            return append(CONTENT_URI, "topics", "context_content", topicId, "topics");
        }

        /** {@code asset_associations/exhibits/groupings/<flashcardId>}. */
        public static Uri buildExhibitGroupingUri(String flashcardId) {
            return append(CONTENT_URI, "exhibits", "groupings", flashcardId);
        }

        /** {@code asset_associations/groupings/<groupingId>/topics}. */
        public static Uri buildGroupingTopicsUri(String groupingId) {
            // For grouping 6 this gives asset_associations/groupings/6/topics, in which
            // getGroupingId finds "6" at index 2; the flashcards variant below differs only in its
            // final segment.
            return append(CONTENT_URI, "groupings", groupingId, "topics");
        }

        /** {@code asset_associations/groupings/<groupingId>/flashcards}. */
        public static Uri buildGroupingFlashcardsUri(String groupingId) {
            return append(CONTENT_URI, "groupings", groupingId, "flashcards");
        }
    }

    /** {@code attachment_states}, {@code attachment_states/<_id>}. */
    public static class AttachmentStates {
        public static final Uri CONTENT_URI = contentUri("attachment_states");

        public static Uri buildAttachmentStateUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getAttachmentStateId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code attachments}, {@code attachments/<id>}. */
    public static class Attachments {
        public static final Uri CONTENT_URI = contentUri("attachments");

        public static Uri buildAttachmentUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getAttachmentId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code attachments_fts/<text>}: attachments whose name contains the text. */
    public static class AttachmentsFts {
        /**
         * A search URI is this root plus the text as a second segment, e.g. attachments_fts/valve.
         * appendPath keeps spaces inside that one segment.
         */
        public static final Uri CONTENT_URI = contentUri("attachments_fts");

        public static String getSearchText(Uri uri) {
            // Returns the text decoded, as the user typed it. On the bare root there is no index
            // 1, and the call throws.
            return segment(uri, 1);
        }
    }

    /** {@code bookmarks}, {@code bookmarks/<_id>}, {@code bookmarks/{topics,asset}/<text>}. */
    public static class Bookmarks {
        public static final Uri CONTENT_URI = contentUri("bookmarks");

        public static Uri buildBookmarksUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getBookmarkId(Uri uri) {
            return segment(uri, 1);
        }

        public static String getBookmarkableSearchQuery(Uri uri) {
            // For bookmarks/topics/heart, index 2 is "heart"; index 1 holds the bookmarkable kind,
            // which getBookmarkId would return on this URI, so pick the getter by the path shape.
            return segment(uri, 2);
        }
    }

    /** {@code cards}, {@code cards/<id>}. */
    public static class Cards {
        public static final Uri CONTENT_URI = contentUri("cards");

        public static Uri buildCardUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getCardId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code cases}, {@code cases/<id>[/images]}. */
    public static class Cases {
        public static final Uri CONTENT_URI = contentUri("cases");

        public static Uri buildCaseUri(String id) {
            return append(CONTENT_URI, id);
        }

        /**
         * Index 1 is the case in both cases/11 and cases/11/images, so one getter serves both
         * shapes.
         */
        public static String getCaseId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code cases_images}: the images of each case. */
    public static class CasesImages {
        public static final Uri CONTENT_URI = contentUri("cases_images");
    }

    /**
     * {@code categories}, {@code categories/<id>}, the study lists
     * {@code categories/<id>/flashcards/<filter>[/<value>]} and the recursive lookups
     * {@code categories/category_stats/<id>},
     * {@code categories/category_recursive_assets/category_type_id/<id>/asset_type/<type>},
     * {@code categories/category_recursive_flashcards/category_id/<id>},
     * {@code categories/quizzes/<categoryTypeId>}.
     */
    public static class Categories {
        public static final Uri CONTENT_URI = contentUri("categories");

        public static Uri buildCategoryUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getCategoryId(Uri uri) {
            return segment(uri, 1);
        }

        /**
         * {@code categories/resume}: categories the user has studied, with the destination of
         * their type's navigation item.
         */
        public static Uri buildResumeUri() {
            // The literal "resume" sits at index 1, where an id would be, so getCategoryId on this
            // URI returns "resume" rather than a number.
            return append(CONTENT_URI, "resume");
        }

        /**
         * {@code categories/category_recursive_assets/category_type_id/<id>/asset_type/<type>}.
         */
        public static Uri buildRecursiveAssetsUri(String categoryTypeId, String assetType) {
            // For category type 3 and asset type "flashcards" this gives
            // categories/category_recursive_assets/category_type_id/3/asset_type/flashcards.
            // getCategoryTypeRecursiveAssetsIdUri reads "3" from index 3, and
            // getCategoryTypeRecursiveAssetsTypeUri reads "flashcards" from index 5.
            return append(CONTENT_URI, "category_recursive_assets", "category_type_id", categoryTypeId, "asset_type", assetType);
        }

        public static String getFlashcardStatusId(Uri uri) {
            // Index 4 is the value after the filter in
            // categories/<id>/flashcards/<filter>/<value>: for categories/12/flashcards/status/2
            // it is "2". The URI must carry the optional value segment.
            return segment(uri, 4);
        }

        public static String getFlashcardStateCorrect(Uri uri) {
            // Reads the same index 4 as getFlashcardStatusId; what the value means follows from
            // the filter name at index 3.
            return segment(uri, 4);
        }

        public static String getCategoryStatsIdUri(Uri uri) {
            // For categories/category_stats/12 this returns "12" from index 2, the segment after
            // the literal category_stats.
            return segment(uri, 2);
        }

        public static String getCategoryTypeRecursiveAssetsIdUri(Uri uri) {
            return segment(uri, 3);
        }

        public static String getCategoryTypeRecursiveAssetsTypeUri(Uri uri) {
            return segment(uri, 5);
        }

        public static String getCategoryRecursiveFlashcardsIdUri(Uri uri) {
            // For categories/category_recursive_flashcards/category_id/12 this returns "12" from
            // index 3.
            return segment(uri, 3);
        }

        public static String getQuizzesCategoryTypeId(Uri uri) {
            // For categories/quizzes/5 this returns the category type "5" from index 2.
            return segment(uri, 2);
        }
    }

    /** {@code categories_fts/<text>}: categories whose name contains the text. */
    public static class CategoriesFts {
        public static final Uri CONTENT_URI = contentUri("categories_fts");

        public static String getSearchText(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code category_states}, {@code category_states/<_id>}, {@code category_states/category_id/<id>}. */
    public static class CategoryStates {
        public static final Uri CONTENT_URI = contentUri("category_states");

        public static Uri buildCategoryStateUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getCategoryStateId(Uri uri) {
            return segment(uri, 1);
        }

        public static String getCategoryStateCategoryId(Uri uri) {
            // Index 2 skips the literal "category_id" at index 1, matching
            // buildCategoryStateCategoryIdUri: category_states/category_id/12 gives "12".
            // getCategoryStateId on the same URI would return "category_id".
            return segment(uri, 2);
        }

        /** {@code category_states/category_id/<categoryId>}. */
        public static Uri buildCategoryStateCategoryIdUri(String categoryId) {
            return append(CONTENT_URI, "category_id", categoryId);
        }
    }

    /** {@code category_statuses}. */
    public static class CategoryStatuses {
        public static final Uri CONTENT_URI = contentUri("category_statuses");
    }

    /** {@code category_types}, {@code category_types/<id>}. */
    public static class CategoryTypes {
        public static final Uri CONTENT_URI = contentUri("category_types");

        public static Uri buildCategoryTypeUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getCategoryTypeId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /**
     * {@code checklist_items}, {@code checklist_items/<id>},
     * {@code checklist_items/checklist_item_action/<action>/checklist_item_action_completed_count/<count>}.
     */
    public static class ChecklistItems {
        public static final Uri CONTENT_URI = contentUri("checklist_items");

        public static Uri buildChecklistItemUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getChecklistItemId(Uri uri) {
            return segment(uri, 1);
        }

        public static String getChecklistItemAction(Uri uri) {
            // For
            // checklist_items/checklist_item_action/open/checklist_item_action_completed_count/3
            // this returns "open", and getActionCompletedCount returns "3" from index 4. Both
            // values stay text.
            return segment(uri, 2);
        }

        public static String getActionCompletedCount(Uri uri) {
            return segment(uri, 4);
        }
    }

    /** {@code checklist_states}, {@code checklist_states/<_id>}. */
    public static class ChecklistStates {
        public static final Uri CONTENT_URI = contentUri("checklist_states");

        public static Uri buildChecklistStateUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getChecklistStateId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code checklists}, {@code checklists/<id>}, {@code checklists/checklist_context/<context>}. */
    public static class Checklists {
        public static final Uri CONTENT_URI = contentUri("checklists");

        public static Uri buildChecklistUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getChecklistId(Uri uri) {
            return segment(uri, 1);
        }

        public static String getChecklistContext(Uri uri) {
            // For checklists/checklist_context/home this returns "home", the value that
            // buildChecklistContextUri places at index 2.
            return segment(uri, 2);
        }

        public static Uri buildChecklistContextUri(String checklistContext) {
            return append(CONTENT_URI, "checklist_context", checklistContext);
        }
    }

    /** {@code classifications}, {@code classifications/<id>}. */
    public static class Classifications {
        public static final Uri CONTENT_URI = contentUri("classifications");

        public static Uri buildClassificationUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getClassificationId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code cross_sells}. */
    public static class CrossSells {
        public static final Uri CONTENT_URI = contentUri("cross_sells");

        /**
         * {@code cross_sells/<_id>}; the provider registers no path for a single cross sell.
         */
        public static Uri buildCrossSellUri(String id) {
            return append(CONTENT_URI, id);
        }
    }

    /** {@code dashboard_widgets}, {@code dashboard_widgets/<id>}. */
    public static class DashboardWidgets {
        public static final Uri CONTENT_URI = contentUri("dashboard_widgets");

        public static Uri buildDashboardWidgetUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getDashboardWidgetId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code dashboard_widgets_decks}, {@code dashboard_widgets_decks/<id>}, {@code dashboard_widgets_decks/decks/<widgetId>}. */
    public static class DashboardWidgetsDecks {
        public static final Uri CONTENT_URI = contentUri("dashboard_widgets_decks");

        public static Uri buildDashboardWidgetsDeckUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getDashboardWidgetsDeckId(Uri uri) {
            return segment(uri, 1);
        }

        /**
         * {@code dashboard_widgets_decks/decks/<dashboardWidgetId>}: the decks of a widget.
         */
        public static Uri buildDecksUri(String dashboardWidgetId) {
            return append(CONTENT_URI, "decks", dashboardWidgetId);
        }

        public static String getDashboardWidgetId(Uri uri) {
            // Pairs with buildDecksUri: dashboard_widgets_decks/decks/21 gives the widget id "21"
            // from index 2. getDashboardWidgetsDeckId on it would return "decks".
            return segment(uri, 2);
        }
    }

    /** {@code decks}, {@code decks/<id>}. */
    public static class Decks {
        public static final Uri CONTENT_URI = contentUri("decks");

        public static Uri buildDeckUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getDeckId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /**
     * {@code flashcard_states}, {@code flashcard_states/<_id>},
     * {@code flashcard_states/flashcard_id/<flashcardId>/category_id/<categoryId>}.
     */
    public static class FlashcardStates {
        public static final Uri CONTENT_URI = contentUri("flashcard_states");

        public static Uri buildFlashcardStateUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getFlashcardStateId(Uri uri) {
            // For flashcard_states/30 this returns "30". On the flashcard_id form it would return
            // the literal flashcard_id, so each getter fits only one path shape.
            return segment(uri, 1);
        }

        public static String getFlashcardId(Uri uri) {
            // For flashcard_states/flashcard_id/42/category_id/12 this returns "42" from index 2,
            // and getCategoryId returns "12" from index 4; both expect the URI that
            // buildFlashcardStateFlashcardIdCategoryIdUri makes.
            return segment(uri, 2);
        }

        public static String getCategoryId(Uri uri) {
            return segment(uri, 4);
        }

        /** {@code flashcard_states/flashcard_id/<flashcardId>/category_id/<categoryId>}. */
        public static Uri buildFlashcardStateFlashcardIdCategoryIdUri(String flashcardId, String categoryId) {
            return append(CONTENT_URI, "flashcard_id", flashcardId, "category_id", categoryId);
        }
    }

    /** {@code flashcard_states_answers}, {@code flashcard_states_answers/flashcard_state/<stateId>}. */
    public static class FlashcardStatesAnswers {
        public static final Uri CONTENT_URI = contentUri("flashcard_states_answers");

        public static Uri buildFlashcardStateDirUri(String flashcardStateId) {
            // For state 30 this gives flashcard_states_answers/flashcard_state/30, and
            // getFlashcardStateId reads the "30" back from index 2.
            return append(CONTENT_URI, "flashcard_state", flashcardStateId);
        }

        public static String getFlashcardStateId(Uri uri) {
            return segment(uri, 2);
        }
    }

    /** {@code flashcard_statuses}. */
    public static class FlashcardStatuses {
        public static final Uri CONTENT_URI = contentUri("flashcard_statuses");
    }

    /** {@code flashcards}, {@code flashcards/<id>[/answers|/images|/attachments]}. */
    public static class Flashcards {
        public static final Uri CONTENT_URI = contentUri("flashcards");

        public static Uri buildFlashcardUri(String id) {
            return append(CONTENT_URI, id);
        }

        /** {@code flashcards/<flashcardId>/answers}. */
        public static Uri buildAnswersDirUri(String flashcardId) {
            // All three child paths keep the flashcard at index 1, so getFlashcardId reads it from
            // any of them, e.g. "42" from flashcards/42/answers.
            return append(CONTENT_URI, flashcardId, "answers");
        }

        /** {@code flashcards/<flashcardId>/images}. */
        public static Uri buildImagesDirUri(String flashcardId) {
            return append(CONTENT_URI, flashcardId, "images");
        }

        /** {@code flashcards/<flashcardId>/attachments}. */
        public static Uri buildAttachmentsDirUri(String flashcardId) {
            return append(CONTENT_URI, flashcardId, "attachments");
        }

        public static String getFlashcardId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code flashcards_attachments}: the attachments of each flashcard. */
    public static class FlashcardsAttachments {
        public static final Uri CONTENT_URI = contentUri("flashcards_attachments");
    }

    /** {@code flashcards_fts/<text>}: flashcards whose question or rationale contains the text. */
    public static class FlashcardsFts {
        public static final Uri CONTENT_URI = contentUri("flashcards_fts");

        public static String getSearchText(Uri uri) {
            // Like the other full-text getters, this returns the text from index 1 decoded, and it
            // throws on the bare root.
            return segment(uri, 1);
        }
    }

    /** {@code flashcards_images}: the images of each flashcard. */
    public static class FlashcardsImages {
        public static final Uri CONTENT_URI = contentUri("flashcards_images");
    }

    /** {@code groupings}, {@code groupings/<id>}. */
    public static class Groupings {
        public static final Uri CONTENT_URI = contentUri("groupings");

        public static Uri buildGroupingUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getGroupingId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code highlights}, {@code highlights/<_id>}. */
    public static class Highlights {
        public static final Uri CONTENT_URI = contentUri("highlights");

        public static Uri buildHighlightsUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getHighlightId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code hotspots}, {@code hotspots/<id>}. */
    public static class Hotspots {
        public static final Uri CONTENT_URI = contentUri("hotspots");

        public static Uri buildHotspotUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getHotspotId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code images}, {@code images/<id>}. */
    public static class Images {
        public static final Uri CONTENT_URI = contentUri("images");

        public static Uri buildImageUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getImageId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code learning_modules}, {@code learning_modules/<id>}. */
    public static class LearningModules {
        public static final Uri CONTENT_URI = contentUri("learning_modules");

        public static Uri buildLearningModuleUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getLearningModuleId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code library_taggings}, {@code library_taggings/<id>}. */
    public static class LibraryTaggings {
        public static final Uri CONTENT_URI = contentUri("library_taggings");

        public static Uri buildLibraryTaggingUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getLibraryTaggingId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code mathml_images}, {@code mathml_images/<name>}: rendered MathML keyed by name. */
    public static class MathmlImages {
        public static final Uri CONTENT_URI = contentUri("mathml_images");

        public static Uri buildMathmlImageUri(String name) {
            // The name, not a numeric id, is the second segment; characters a path cannot hold are
            // encoded on the way in and decoded by getMathmlImageName.
            return append(CONTENT_URI, name);
        }

        public static String getMathmlImageName(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code module_sections}, {@code module_sections/<id>}. */
    public static class ModuleSections {
        public static final Uri CONTENT_URI = contentUri("module_sections");

        public static Uri buildModuleSectionUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getModuleSectionId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code navigation_groups}, {@code navigation_groups/<id>}. */
    public static class NavigationGroups {
        public static final Uri CONTENT_URI = contentUri("navigation_groups");

        public static Uri buildNavigationGroupUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getNavigationGroupId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code navigation_icons}, {@code navigation_icons/<id>}. */
    public static class NavigationIcons {
        public static final Uri CONTENT_URI = contentUri("navigation_icons");

        public static Uri buildNavigationIconUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getNavigationIconId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code navigation_items}, {@code navigation_items/<id>[/purchase_orders[/owned]]}. */
    public static class NavigationItems {
        public static final Uri CONTENT_URI = contentUri("navigation_items");

        public static Uri buildNavigationItemUri(String id) {
            return append(CONTENT_URI, id);
        }

        /**
         * {@code navigation_items/<navigationItemId>/purchase_orders}.
         */
        public static Uri buildPurchaseOrderDirUri(String navigationItemId) {
            // For item 7 this gives navigation_items/7/purchase_orders, and getNavigationItemId
            // still reads "7" from index 1.
            return append(CONTENT_URI, navigationItemId, "purchase_orders");
        }

        public static String getNavigationItemId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code notes}, {@code notes/<_id>}. */
    public static class Notes {
        public static final Uri CONTENT_URI = contentUri("notes");

        public static Uri buildNoteUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getNoteId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code possibility_of_passing_state}: the user's possibility of passing. */
    public static class PossibilityOfPassingState {
        public static final Uri CONTENT_URI = contentUri("possibility_of_passing_state");

        /**
         * {@code possibility_of_passing_state/<_id>}; the provider registers no path for one row.
         */
        public static Uri buildPossibilityOfPassingUri(String id) {
            return append(CONTENT_URI, id);
        }
    }

    /**
     * {@code product_associations} and its typed lookups, e.g.
     * {@code product_associations/topics/category_types/<categoryTypeId>},
     * {@code product_associations/flashcards/categories/<categoryId>/flashcards},
     * {@code product_associations/flashcards/category_id/<categoryId>/flashcard_id/<flashcardId>}.
     */
    public static class ProductAssociations {
        /**
         * Stays above LEARNING_MODULE_STATES because static fields are set in textual order; if
         * that field came first, append would receive a null base.
         */
        public static final Uri CONTENT_URI = contentUri("product_associations");

        /** {@code product_associations/learning_modules/states}: visible modules with the user's progress. */
        public static final Uri LEARNING_MODULE_STATES = append(CONTENT_URI, "learning_modules", "states");

        /** {@code product_associations/flashcards/categories/<categoryId>/flashcards}. */
        public static Uri buildFlashcardCategoryFlashcardsUri(String categoryId) {
            return append(CONTENT_URI, "flashcards", "categories", categoryId, "flashcards");
        }

        /** {@code product_associations/flashcards/category_id/<categoryId>/flashcard_id/<flashcardId>}. */
        public static Uri buildFlashcardCategoryFlashcardUri(String categoryId, String flashcardId) {
            // For category 12 and flashcard 42 this gives
            // product_associations/flashcards/category_id/12/flashcard_id/42.
            // getFlashcardCategoryCategoryId reads "12" from index 3, and
            // getFlashcardCategoryFlashcardId reads "42" from index 5.
            return append(CONTENT_URI, "flashcards", "category_id", categoryId, "flashcard_id", flashcardId);
        }

        /**
         * {@code product_associations/<id>}; the provider registers no path for one association.
         */
        public static Uri buildProductAssociationUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getCategoryTypeId(Uri uri) {
            // getCategoryTypeId and getCategoryId both read index 3. In
            // product_associations/topics/category_types/4 that is "4", and in
            // product_associations/flashcards/categories/12/flashcards it is "12".
            return segment(uri, 3);
        }

        public static String getCategoryId(Uri uri) {
            return segment(uri, 3);
        }

        public static String getTopicIdUri(Uri uri) {
            return segment(uri, 2);
        }

        public static String getAttachmentIdUri(Uri uri) {
            return segment(uri, 2);
        }

        public static String getFlashcardIdUri(Uri uri) {
            // getTopicIdUri, getAttachmentIdUri and this getter all return index 2, the third
            // segment, e.g. "9" from product_associations/flashcards/9; they differ only in name.
            return segment(uri, 2);
        }

        public static String getFlashcardCategoryCategoryId(Uri uri) {
            return segment(uri, 3);
        }

        public static String getFlashcardCategoryFlashcardId(Uri uri) {
            return segment(uri, 5);
        }
    }

    /** {@code product_var_types}, {@code product_var_types/<key>[/product_vars]}. */
    public static class ProductVarTypes {
        public static final Uri CONTENT_URI = contentUri("product_var_types");

        public static Uri buildProductVarTypeUri(String key) {
            return append(CONTENT_URI, key);
        }

        /**
         * {@code product_var_types/<key>/product_vars}.
         */
        public static Uri buildProductVarDirUri(String key) {
            // Types are addressed by key, not number: for key "colors" this gives
            // product_var_types/colors/product_vars.
            return append(CONTENT_URI, key, "product_vars");
        }

        public static String getProductVarTypeId(Uri uri) {
            return segment(uri, 1);
        }

        public static String getProductVarTypeKey(Uri uri) {
            // Reads the same index 1 as getProductVarTypeId, so on product_var_types/colors or on
            // its product_vars child both return "colors".
            return segment(uri, 1);
        }
    }

    /** {@code product_vars}, {@code product_vars/<id>}. */
    public static class ProductVars {
        public static final Uri CONTENT_URI = contentUri("product_vars");

        public static Uri buildProductVarUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getProductVarId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code purchase_order_types}, {@code purchase_order_types/<id>}. */
    public static class PurchaseOrderTypes {
        public static final Uri CONTENT_URI = contentUri("purchase_order_types");

        public static Uri buildPurchaseOrderTypeUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getPurchaseOrderTypeId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /**
     * {@code purchase_orders}, {@code purchase_orders/<id>[/<linked assets>]}, the owned lists
     * {@code purchase_orders/owned*} and the add-on checks
     * {@code purchase_orders/addon[/purchase_orders/<purchaseOrderId>/<assets>/<assetId>]}.
     */
    public static class PurchaseOrders {
        public static final Uri CONTENT_URI = contentUri("purchase_orders");

        /**
         * The base of every add-on count URI. It is declared after CONTENT_URI because static
         * fields are set in textual order, and so are the owned constants below.
         */
        public static final Uri PURCHASE_ORDERS_ADDON = append(CONTENT_URI, "addon");

        /** The orders the user owns through a receipt that has started and not expired. */
        public static final Uri PURCHASE_ORDERS_OWNED = append(CONTENT_URI, "owned");

        /** The orders the user has a receipt for, expired or not. */
        public static final Uri PURCHASE_ORDERS_OWNED_EXPIRED = append(CONTENT_URI, "owned_expired");

        /** {@link #PURCHASE_ORDERS_OWNED} without trial receipts. */
        public static final Uri PURCHASE_ORDERS_OWNED_TRIAL = append(CONTENT_URI, "owned_trial");

        /**
         * Each owned_* constant is one fixed segment at index 1, where an order id would go, so
         * getPurchaseOrderId on one of them returns its name, such as "owned_category_ids".
         */
        public static final Uri PURCHASE_ORDERS_OWNED_CATEGORY_IDS = append(CONTENT_URI, "owned_category_ids");

        public static final Uri PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS = append(CONTENT_URI, "owned_navigation_item_ids");

        public static final Uri PURCHASE_ORDERS_OWNED_ATTACHMENT_IDS = append(CONTENT_URI, "owned_attachment_ids");

        public static final Uri PURCHASE_ORDERS_OWNED_TOPIC_IDS = append(CONTENT_URI, "owned_topic_ids");

        public static final Uri PURCHASE_ORDERS_OWNED_FEATURES = append(CONTENT_URI, "owned_features");

        public static final Uri PURCHASE_ORDERS_OWNED_FLASHCARD_IDS = append(CONTENT_URI, "owned_flashcard_ids");

        public static final Uri PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS = append(CONTENT_URI, "owned_learning_module_ids");

        public static final Uri PURCHASE_ORDERS_OWNED_APP_DASHBOARD_IDS = append(CONTENT_URI, "owned_app_dashboard_ids");

        /** {@code purchase_orders/<purchaseOrderId>}. */
        public static Uri buildPurchaseOrderUri(String purchaseOrderId) {
            return append(CONTENT_URI, purchaseOrderId);
        }

        private static Uri buildAddOnCountUri(String purchaseOrderId, String assets, String assetId) {
            // Builds six segments: for order 5, kind "topics" and asset 9 it gives
            // purchase_orders/addon/purchase_orders/5/topics/9. getAddOnPurchaseOrderId reads "5"
            // at index 3, and getAddOnAssetId reads "9" at index 5.
            return append(PURCHASE_ORDERS_ADDON, "purchase_orders", purchaseOrderId, assets, assetId);
        }

        /**
         * Each public add-on builder fixes only the asset kind placed at index 4 and passes both
         * ids through unchanged.
         */
        public static Uri buildAddOnAttachmentsCountUri(String purchaseOrderId, String assetId) {
            return buildAddOnCountUri(purchaseOrderId, "attachments", assetId);
        }

        public static Uri buildAddOnCategoriesCountUri(String purchaseOrderId, String assetId) {
            return buildAddOnCountUri(purchaseOrderId, "categories", assetId);
        }

        public static Uri buildAddOnFlashcardsCountUri(String purchaseOrderId, String assetId) {
            return buildAddOnCountUri(purchaseOrderId, "flashcards", assetId);
        }

        public static Uri buildAddOnLearningModulesCountUri(String purchaseOrderId, String assetId) {
            return buildAddOnCountUri(purchaseOrderId, "learning_modules", assetId);
        }

        public static Uri buildAddOnNavigationItemsCountUri(String purchaseOrderId, String assetId) {
            return buildAddOnCountUri(purchaseOrderId, "navigation_items", assetId);
        }

        public static Uri buildAddOnTopicsCountUri(String purchaseOrderId, String assetId) {
            return buildAddOnCountUri(purchaseOrderId, "topics", assetId);
        }

        public static String getAddOnPurchaseOrderId(Uri uri) {
            return segment(uri, 3);
        }

        public static String getAddOnAssetId(Uri uri) {
            return segment(uri, 5);
        }

        /** {@code purchase_orders/<purchaseOrderId>/categories}. */
        public static Uri buildCategoriesDirUri(String purchaseOrderId) {
            // For order 5 this gives purchase_orders/5/categories. Like every child list below, it
            // keeps the order at index 1 for getPurchaseOrderId.
            return append(CONTENT_URI, purchaseOrderId, "categories");
        }

        /** {@code purchase_orders/<purchaseOrderId>/navigation_items}. */
        public static Uri buildNavigationItemsDirUri(String purchaseOrderId) {
            return append(CONTENT_URI, purchaseOrderId, "navigation_items");
        }

        /** {@code purchase_orders/<purchaseOrderId>/attachments}. */
        public static Uri buildAttachmentsDirUri(String purchaseOrderId) {
            return append(CONTENT_URI, purchaseOrderId, "attachments");
        }

        /** {@code purchase_orders/<purchaseOrderId>/features}. */
        public static Uri buildFeaturesDirUri(String purchaseOrderId) {
            return append(CONTENT_URI, purchaseOrderId, "features");
        }

        /** {@code purchase_orders/<purchaseOrderId>/learning_modules}. */
        public static Uri buildLearningModulesDirUri(String purchaseOrderId) {
            return append(CONTENT_URI, purchaseOrderId, "learning_modules");
        }

        /** {@code purchase_orders/<purchaseOrderId>/app_dashboards}. */
        public static Uri buildAppDashboardsDirUri(String purchaseOrderId) {
            return append(CONTENT_URI, purchaseOrderId, "app_dashboards");
        }

        public static String getPurchaseOrderId(Uri uri) {
            // Returns index 1 of any purchase_orders path: the order id for
            // purchase_orders/5/features, but "addon" or an owned_* name on those fixed URIs.
            return segment(uri, 1);
        }
    }

    /** {@code purchase_orders_attachments}: the attachments each purchase order unlocks. */
    public static class PurchaseOrdersAttachments {
        public static final Uri CONTENT_URI = contentUri("purchase_orders_attachments");
    }

    /** {@code purchase_orders_categories}: the categories each purchase order unlocks. */
    public static class PurchaseOrdersCategories {
        public static final Uri CONTENT_URI = contentUri("purchase_orders_categories");
    }

    /** {@code purchase_orders_features}: the features each purchase order unlocks. */
    public static class PurchaseOrdersFeatures {
        public static final Uri CONTENT_URI = contentUri("purchase_orders_features");
    }

    /** {@code purchase_orders_learning_modules}: the learning modules each purchase order unlocks. */
    public static class PurchaseOrdersLearningModules {
        public static final Uri CONTENT_URI = contentUri("purchase_orders_learning_modules");
    }

    /** {@code purchase_orders_navigation_items}: the navigation items each purchase order unlocks. */
    public static class PurchaseOrdersNavigationItems {
        public static final Uri CONTENT_URI = contentUri("purchase_orders_navigation_items");
    }

    /** {@code purchase_receipts}, {@code purchase_receipts/<_id>}, {@code purchase_receipts/addon}. */
    public static class PurchaseReceipts {
        /**
         * Declared before PURCHASE_RECEIPTS_ADDON, which appends to it while the class initializes
         * in textual order.
         */
        public static final Uri CONTENT_URI = contentUri("purchase_receipts");

        /** The user's receipts with their purchase orders and order types. */
        public static final Uri PURCHASE_RECEIPTS_ADDON = append(CONTENT_URI, "addon");

        public static Uri buildPurchaseReceiptUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getPurchaseReceiptId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /**
     * {@code questionnaire_state},
     * {@code questionnaire_state/user/<hltUserId>/questionnaire/<questionnaireId>[/question/<questionId>]}.
     */
    public static class QuestionnaireState {
        public static final Uri CONTENT_URI = contentUri("questionnaire_state");

        /**
         * {@code questionnaire_state/user/<hltUserId>/questionnaire/<questionnaireId>/question/<questionId>};
         * the questionnaire id is matched with LIKE, so "%" stands for any.
         */
        public static Uri buildQuestionUri(String hltUserId, String questionnaireId, String questionId) {
            // For user u1, questionnaire "%" and question 7, the segments are questionnaire_state,
            // user, u1, questionnaire, %, question, 7. getHltUserId reads index 2,
            // getQuestionnaireId index 4 and getQuestionId index 6; appendPath encodes the % and
            // getPathSegments decodes it back.
            return append(CONTENT_URI, "user", hltUserId, "questionnaire", questionnaireId, "question", questionId);
        }

        public static String getHltUserId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getQuestionnaireId(Uri uri) {
            return segment(uri, 4);
        }

        public static String getQuestionId(Uri uri) {
            // Works only on the seven-segment form with a question; the shorter path that ends at
            // the questionnaire id has no index 6.
            return segment(uri, 6);
        }
    }

    /** {@code questions_answered_count_states}, {@code questions_answered_count_states/date/<date>}. */
    public static class QuestionsAnsweredCountStates {
        public static final Uri CONTENT_URI = contentUri("questions_answered_count_states");

        /**
         * {@code questions_answered_count_states/<_id>}; the provider registers no path for one row.
         */
        public static Uri buildQuestionsAnsweredCountStateUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getQuestionsAnsweredCountStateDate(Uri uri) {
            // For questions_answered_count_states/date/<date> this returns the date text from
            // index 2 exactly as it was put there; nothing here parses it.
            return segment(uri, 2);
        }
    }

    /** {@code rating_states}, {@code rating_states/<_id>}. */
    public static class RatingStates {
        public static final Uri CONTENT_URI = contentUri("rating_states");

        public static Uri buildRatingStateUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getRatingStateId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code sync_history}, {@code sync_history/asset_uri/<assetUri>}. */
    public static class SyncHistory {
        public static final Uri CONTENT_URI = contentUri("sync_history");

        /**
         * {@code sync_history/asset_uri/<assetUri>}: the history row of one kind of asset.
         */
        public static Uri buildSyncHistoryUri(String assetUri) {
            return append(CONTENT_URI, "asset_uri", assetUri);
        }

        public static String getAssetUri(Uri uri) {
            return segment(uri, 2);
        }
    }

    /** {@code sync_user_history}, {@code sync_user_history/asset_uri/<assetUri>} (current user). */
    public static class SyncUserHistory {
        public static final Uri CONTENT_URI = contentUri("sync_user_history");

        /**
         * {@code sync_user_history/asset_uri/<assetUri>}: the current user's history row of one
         * kind of asset.
         */
        public static Uri buildSyncUserHistoryUri(String assetUri) {
            // Same layout as SyncHistory under a separate root, so getAssetUri here also reads
            // index 2.
            return append(CONTENT_URI, "asset_uri", assetUri);
        }

        public static String getAssetUri(Uri uri) {
            return segment(uri, 2);
        }
    }

    /** {@code tags}, {@code tags/<id>}. */
    public static class Tags {
        public static final Uri CONTENT_URI = contentUri("tags");

        public static Uri buildTagUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getTagId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /**
     * {@code tags_assets}, {@code tags_assets/tag_primary/<tagId>/tag_secondary/<tagId>}; the
     * latter takes an optional {@code limit} query parameter.
     */
    public static class TagsAssets {
        public static final Uri CONTENT_URI = contentUri("tags_assets");

        /**
         * {@code tags/<tagId>}: the tag the tagged asset row belongs to.
         */
        public static Uri buildTagUri(String tagId) {
            // Delegates to Tags, so the result sits under the tags root, not tags_assets:
            // buildTagUri("3") gives tags/3.
            return Tags.buildTagUri(tagId);
        }

        /**
         * {@code tags_assets/tag_primary/<primaryTagId>/tag_secondary/<secondaryTagId>}: the
         * assets tagged with both tags.
         */
        public static Uri buildPrimarySecondaryTagUri(String primaryTagId, String secondaryTagId) {
            // For tags 3 and 8 this gives tags_assets/tag_primary/3/tag_secondary/8.
            // getPrimaryTagId reads "3" from index 2, and getSecondaryTagId reads "8" from index
            // 4.
            return append(CONTENT_URI, "tag_primary", primaryTagId, "tag_secondary", secondaryTagId);
        }

        public static String getPrimaryTagId(Uri uri) {
            return segment(uri, 2);
        }

        public static String getSecondaryTagId(Uri uri) {
            return segment(uri, 4);
        }

        /**
         * The most assets to return, newest first, or null for all of them.
         */
        public static String getAssetLimit(Uri uri) {
            // Reads the query string, not the path, so a limit is added with
            // appendQueryParameter("limit", "10") and comes back as the text "10". Without the
            // parameter the result is null.
            return uri.getQueryParameter("limit");
        }
    }

    /** {@code themes}, {@code themes/<id>}. */
    public static class Themes {
        public static final Uri CONTENT_URI = contentUri("themes");

        public static Uri buildThemeUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getThemeId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code topic_states}, {@code topic_states/<_id>}. */
    public static class TopicStates {
        public static final Uri CONTENT_URI = contentUri("topic_states");

        public static Uri buildTopicStateUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getTopicStateId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code topics}, {@code topics/<id>}, {@code topics/last_viewed_topic/<rootTopicId>}. */
    public static class Topics {
        public static final Uri CONTENT_URI = contentUri("topics");

        public static Uri buildTopicUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getTopicId(Uri uri) {
            return segment(uri, 1);
        }

        public static String getRootTopicId(Uri uri) {
            // For topics/last_viewed_topic/14, index 2 is the root topic "14"; getTopicId on the
            // same URI would return "last_viewed_topic".
            return segment(uri, 2);
        }
    }

    /** {@code topics_fts/<text>}: topics whose title or content contains the text. */
    public static class TopicsFts {
        public static final Uri CONTENT_URI = contentUri("topics_fts");

        public static String getSearchText(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code user}, {@code user/<id>}. */
    public static class User {
        public static final Uri CONTENT_URI = contentUri("user");

        /** {@code user/<id>}. */
        public static Uri buildUserUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getUserId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /**
     * {@code user_profile_configuration}, {@code user_profile_configuration/<id>},
     * {@code user_profile_configuration/user_profile_column_name/<column>}.
     */
    public static class UserProfileConfigurations {
        /**
         * The root is the singular user_profile_configuration, the URI that
         * UserProfileConfigurationAsset.getDatabaseUri returns.
         */
        public static final Uri CONTENT_URI = contentUri("user_profile_configuration");

        public static Uri buildUserProfileConfigurationUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getUserProfileConfigurationId(Uri uri) {
            return segment(uri, 1);
        }

        public static String getUserProfileConfigurationUserProfileColumnName(Uri uri) {
            // Index 2 follows the literal user_profile_column_name segment:
            // user_profile_configuration/user_profile_column_name/exam_date gives "exam_date".
            return segment(uri, 2);
        }

        /** {@code user_profile_configuration/user_profile_column_name/<column>}. */
        public static Uri buildUserProfileColumnNameUri(String userProfileColumnName) {
            return append(CONTENT_URI, "user_profile_column_name", userProfileColumnName);
        }
    }

    /** {@code user_profile_state_entry}, {@code user_profile_state_entry/<_id>}. */
    public static class UserProfileStateEntries {
        public static final Uri CONTENT_URI = contentUri("user_profile_state_entry");

        public static Uri buildUserProfileStateEntryUri(String id) {
            // UserProfileStateEntry.getDatabaseUri returns this class's root, and its rows are
            // read through that one URI.
            return append(CONTENT_URI, id);
        }

        public static String getUserProfileStateEntryId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code user_quizzes}, {@code user_quizzes/<_id>[/flashcards]} and the filtered lists. */
    public static class UserQuiz {
        public static final Uri CONTENT_URI = contentUri("user_quizzes");

        public static Uri buildUserQuizUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getUserQuizId(Uri uri) {
            return segment(uri, 1);
        }
    }

    /** {@code user_quizzes_flashcards}: the flashcards of each user quiz. */
    public static class UserQuizzesFlashcards {
        public static final Uri CONTENT_URI = contentUri("user_quizzes_flashcards");

        /**
         * {@code user_quizzes/<userQuizId>/flashcards}.
         */
        public static Uri buildUserQuizUri(String userQuizId) {
            // Built from UserQuiz's root, not user_quizzes_flashcards: quiz 17 gives
            // user_quizzes/17/flashcards, so UserQuiz.getUserQuizId reads "17" from index 1.
            return append(UserQuiz.CONTENT_URI, userQuizId, "flashcards");
        }
    }

    /** {@code user_states}, {@code user_states/<_id>}. */
    public static class UserStates {
        public static final Uri CONTENT_URI = contentUri("user_states");

        public static Uri buildUserStateUri(String id) {
            return append(CONTENT_URI, id);
        }

        public static String getUserStateId(Uri uri) {
            // user_states/2 gives "2". Like every single-id getter here, it returns text and
            // leaves any parsing to the caller.
            return segment(uri, 1);
        }
    }
}
