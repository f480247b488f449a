/*
 * Declares the fixed set of content URI routes used by the provider package, one constant per
 * route. Each constant pairs a numeric code with a relative path pattern, a MIME content type
 * built once in the constructor through DatabaseContract, and an optional table source. The
 * lowercase name passed to the constructor is used only to build that content type and is not
 * kept. Codes fall in blocks: resource routes below 1000, link and association tables from 2000,
 * product-association queries from 3000, the _fts routes from 4000, and per-user state routes from
 * 5000, where most constants leave the table null.
 */
package com.qualadex.android.provider;

/**
 * Every code in the list below is distinct, and a new constant needs an unused one, normally
 * inside its resource's block. For example, a new flashcards route would take an unused number
 * between 100 and 109, since 100 to 104 are already taken.
 */
public enum DatabaseUriEnum {
    /**
     * itemType is false here, so contentType comes from makeContentType("flashcard").
     * FLASHCARDS_ID passes the same name with itemType true and gets
     * makeContentItemType("flashcard") instead.
     */
    FLASHCARDS(100, "flashcards", "flashcard", false, "flashcards"),
    FLASHCARDS_ID_ANSWERS(101, "flashcards/*/answers", "answer", false, null),
    FLASHCARDS_ID_IMAGES(102, "flashcards/*/images", "image", false, "flashcards_images"),
    FLASHCARDS_ID_ATTACHMENTS(103, "flashcards/*/attachments", "attachments", false, "flashcards_attachments"),
    FLASHCARDS_ID(104, "flashcards/*", "flashcard", true, null),
    CATEGORIES(110, "categories", "category", false, "categories"),
    CATEGORIES_SUBCATEGORIES(111, "categories/subcategories", "category", false, null),
    CATEGORIES_RESUME(112, "categories/resume", "category", false, null),
    /**
     * The stats, recursive and quizzes routes are item-typed although they hang off categories.
     * itemType is set per constant and does not follow from whether the path ends in *.
     */
    CATEGORIES_STATS_CATEGORY_ID(113, "categories/category_stats/*", "category", true, null),
    /**
     * This path carries two variable values: one * after category_type_id and one after
     * asset_type.
     */
    CATEGORIES_RECURSIVE_ASSETS_CATEGORY_TYPE_ID(114, "categories/category_recursive_assets/category_type_id/*/asset_type/*", "category", true, null),
    CATEGORIES_RECURSIVE_FLASHCARDS_CATEGORY_ID(115, "categories/category_recursive_flashcards/category_id/*", "category", true, null),
    CATEGORIES_QUIZZES_CATEGORY_TYPE_ID(116, "categories/quizzes/*", "category", true, null),
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATUS_ID(117, "categories/*/flashcards/flashcard_status_id/*", "flashcard", false, null),
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_UNANSWERED(118, "categories/*/flashcards/flashcard_state_unanswered/*", "flashcard", false, null),
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_SAVED_STATUS(119, "categories/*/flashcards/flashcard_saved_status", "flashcard", false, null),
    CATEGORIES_ID_FLASHCARDS_FLASHCARD_STATE_CORRECT(120, "categories/*/flashcards/flashcard_state_correct/*", "flashcard", false, null),
    /**
     * The code jumps from 120 to 123, leaving 121 and 122 unused. Codes only have to be distinct,
     * not consecutive.
     */
    CATEGORIES_ID(123, "categories/*", "category", true, null),
    ANSWERS(130, "answers", "answer", false, "answers"),
    ANSWERS_ID(131, "answers/*", "answer", true, null),
    IMAGES(140, "images", "image", false, "images"),
    IMAGES_ID(141, "images/*", "image", true, null),
    /**
     * The asset_uri route below is item-typed yet still names the sync_history table. It and
     * SYNC_USER_HISTORY_ASSET_URI are the only item-typed constants that have a non-null table.
     */
    SYNC_HISTORY(150, "sync_history", "sync_history", false, "sync_history"),
    SYNC_HISTORY_ASSET_URI(151, "sync_history/asset_uri/*", "sync_history", true, "sync_history"),
    CASES(160, "cases", "case", false, "cases"),
    /**
     * Nested case images reuse the cases_images link table, the same one CASES_IMAGES at code 2010
     * addresses directly.
     */
    CASES_ID_IMAGES(161, "cases/*/images", "image", false, "cases_images"),
    CASES_ID(162, "cases/*", "case", true, null),
    PRODUCT_VAR_TYPES(180, "product_var_types", "product_var_type", false, "product_var_types"),
    /**
     * This nested route sets no table and shares the product_var_type name with its parent routes.
     */
    PRODUCT_VAR_TYPES_KEY_PRODUCT_VARS(181, "product_var_types/*/product_vars", "product_var_type", false, null),
    PRODUCT_VAR_TYPES_ID(182, "product_var_types/*", "product_var_type", true, null),
    PRODUCT_VARS(190, "product_vars", "product_var", false, "product_vars"),
    PRODUCT_VARS_ID(191, "product_vars/*", "product_var", true, null),
    APP(200, "app", "app", false, "app"),
    CATEGORY_TYPES(210, "category_types", "category_type", false, "category_types"),
    /**
     * Here the table holds a whole FROM-clause fragment: category_types LEFT OUTER JOIN
     * navigation_items on resource_id. So the table field is not always a bare table name, and
     * anything that treats it as a single identifier would not fit this route.
     */
    CATEGORY_TYPES_NAVIGATION_DESTINATION(211, "category_types/navigation_destination", "category_type", false, "category_types LEFT OUTER JOIN navigation_items ON category_types.id=navigation_items.resource_id"),
    CATEGORY_TYPES_ID(212, "category_types/*", "category_type", true, null),
    PURCHASE_ORDERS(250, "purchase_orders", "purchase_order", false, "purchase_orders"),
    PURCHASE_ORDERS_ADDON(251, "purchase_orders/addon", "purchase_order", false, "purchase_orders"),
    PURCHASE_ORDERS_ADDON_CATEGORIES_COUNT(252, "purchase_orders/addon/purchase_orders/*/categories/*", "purchase_order", false, "purchase_orders"),
    PURCHASE_ORDERS_ADDON_LEARNING_MODULES_COUNT(253, "purchase_orders/addon/purchase_orders/*/learning_modules/*", "purchase_order", false, "purchase_orders"),
    PURCHASE_ORDERS_ADDON_NAVIGATION_ITEMS_COUNT(254, "purchase_orders/addon/purchase_orders/*/navigation_items/*", "purchase_order", false, "purchase_orders"),
    PURCHASE_ORDERS_ADDON_ATTACHMENTS_COUNT(255, "purchase_orders/addon/purchase_orders/*/attachments/*", "purchase_order", false, "purchase_orders"),
    PURCHASE_ORDERS_ADDON_TOPICS_COUNT(256, "purchase_orders/addon/purchase_orders/*/topics/*", "purchase_order", false, "purchase_orders"),
    PURCHASE_ORDERS_ADDON_FLASHCARDS_COUNT(257, "purchase_orders/addon/purchase_orders/*/flashcards/*", "purchase_order", false, "purchase_orders"),
    /**
     * The three owned routes keep the purchase_order content type but name
     * purchase_orders_categories as their table. That is the same link table used by
     * PURCHASE_ORDER_ID_CATEGORIES and PURCHASE_ORDERS_CATEGORIES.
     */
    PURCHASE_ORDERS_OWNED(258, "purchase_orders/owned", "purchase_order", false, "purchase_orders_categories"),
    PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED(259, "purchase_orders/owned_expired", "purchase_order", false, "purchase_orders_categories"),
    PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL(260, "purchase_orders/owned_trial", "purchase_order", false, "purchase_orders_categories"),
    /**
     * None of the eight owned_*_ids routes sets a table, unlike the three owned routes just above.
     */
    PURCHASE_ORDERS_OWNED_CATEGORY_IDS(261, "purchase_orders/owned_category_ids", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS(262, "purchase_orders/owned_navigation_item_ids", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_ATTACHMENT_IDS(263, "purchase_orders/owned_attachment_ids", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_TOPIC_IDS(264, "purchase_orders/owned_topic_ids", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_FEATURES(265, "purchase_orders/owned_features", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_FLASHCARD_IDS(266, "purchase_orders/owned_flashcard_ids", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS(267, "purchase_orders/owned_learning_module_ids", "purchase_order", false, null),
    PURCHASE_ORDERS_OWNED_APP_DASHBOARDS_IDS(268, "purchase_orders/owned_app_dashboard_ids", "purchase_order", false, null),
    PURCHASE_ORDER_ID_CATEGORIES(269, "purchase_orders/*/categories", "purchase_order", false, "purchase_orders_categories"),
    PURCHASE_ORDER_ID_NAVIGATION_ITEMS(270, "purchase_orders/*/navigation_items", "purchase_order", false, "purchase_orders_navigation_items"),
    PURCHASE_ORDER_ID_ATTACHMENTS(271, "purchase_orders/*/attachments", "purchase_order", false, "purchase_orders_attachments"),
    PURCHASE_ORDER_ID_FEATURES(272, "purchase_orders/*/features", "purchase_order", false, "purchase_orders_features"),
    PURCHASE_ORDER_ID_LEARNING_MODULES(273, "purchase_orders/*/learning_modules", "purchase_order", false, "purchase_orders_learning_modules"),
    PURCHASE_ORDER_ID_APP_DASHBOARDS(274, "purchase_orders/*/app_dashboards", "purchase_order", false, "purchase_orders_app_dashboards"),
    PURCHASE_ORDER_ID(275, "purchase_orders/*", "purchase_order", true, null),
    PURCHASE_ORDER_TYPES(276, "purchase_order_types", "purchase_order_type", false, "purchase_order_types"),
    PURCHASE_ORDER_TYPES_ID(277, "purchase_order_types/*", "purchase_order_type", true, null),
    CATEGORY_STATUSES(280, "category_statuses", "category_status", false, "category_statuses"),
    FLASHCARD_STATUSES(290, "flashcard_statuses", "flashcard_status", false, "flashcard_statuses"),
    MATHML_IMAGES(300, "mathml_images", "mathml_image", false, "mathml_images"),
    MATHML_IMAGES_NAME(301, "mathml_images/*", "mathml_image", true, null),
    USER(310, "user", "user", false, "user"),
    USER_ID(311, "user/*", "user", false, "user"),
    NAVIGATION_ICONS(320, "navigation_icons", "navigation_icon", false, "navigation_icons"),
    NAVIGATION_ICONS_ID(321, "navigation_icons/*", "navigation_icon", true, null),
    NAVIGATION_ITEMS(330, "navigation_items", "navigation_item", false, "navigation_items"),
    /**
     * These navigation-item routes pass "purchase_order" as the name, so they report
     * purchase-order types. The owned variant adds a literal fourth segment.
     */
    NAVIGATION_ITEMS_ID_PURCHASE_ORDERS(331, "navigation_items/*/purchase_orders", "purchase_order", false, null),
    NAVIGATION_ITEMS_ID_PURCHASE_ORDERS_OWNED(332, "navigation_items/*/purchase_orders/owned", "purchase_order", false, null),
    NAVIGATION_ITEMS_ID(333, "navigation_items/*", "navigation_item", true, null),
    NAVIGATION_GROUPS(340, "navigation_groups", "navigation_group", false, "navigation_groups"),
    NAVIGATION_GROUPS_ID(341, "navigation_groups/*", "navigation_group", true, null),
    SYNC_USER_HISTORY(350, "sync_user_history", "sync_user_history", false, "sync_user_history"),
    SYNC_USER_HISTORY_ASSET_URI(351, "sync_user_history/asset_uri/*", "sync_user_history", true, "sync_user_history"),
    ATTACHMENTS(360, "attachments", "attachments", false, "attachments"),
    ATTACHMENTS_CATEGORY_TYPE_ID(361, "attachments/category_types/*", "attachments", false, null),
    ATTACHMENTS_ID(362, "attachments/*", "attachments", true, null),
    CROSS_SELLS(370, "cross_sells", "cross_sells", false, "cross_sells"),
    HOTSPOTS_ID(380, "hotspots/*", "hotspot", true, null),
    HOTSPOTS(381, "hotspots", "hotspot", false, "hotspots"),
    USER_QUIZZES(410, "user_quizzes", "user_quizzes", false, null),
    USER_QUIZZES_CATEGORY_STATES(411, "user_quizzes/category_states", "user_quizzes", false, null),
    USER_QUIZZES_UNSYNCED(412, "user_quizzes/unsynced", "user_quizzes", false, null),
    USER_QUIZZES_DELETED(413, "user_quizzes/deleted", "user_quizzes", false, null),
    USER_QUIZZES_ALL(414, "user_quizzes/all", "user_quizzes", false, null),
    USER_QUIZZES_ID_FLASHCARDS(415, "user_quizzes/*/flashcards", "user_quizzes", false, "user_quizzes_flashcards"),
    USER_QUIZZES_ID(416, "user_quizzes/*", "user_quizzes", true, null),
    THEMES(420, "themes", "theme", false, "themes"),
    THEMES_ID(421, "themes/*", "theme", true, null),
    ANNOTATIONS_ID(470, "annotations/*", "annotation", true, null),
    ANNOTATIONS(471, "annotations", "annotation", false, "annotations"),
    TOPICS_LAST_VIEWED_TOPIC_ROOT_ID(480, "topics/last_viewed_topic/*", "topic", true, null),
    TOPICS_ID(481, "topics/*", "topic", true, null),
    TOPICS(482, "topics", "topic", false, "topics"),
    APP_DASHBOARDS(490, "app_dashboards", "app_dashboard", false, "app_dashboards"),
    /**
     * app_dashboards/all/dashboard_widgets has the literal all where
     * APP_DASHBOARD_ID_DASHBOARD_WIDGETS has *, and it is declared first.
     */
    APP_DASHBOARDS_ALL_DASHBOARD_WIDGETS(491, "app_dashboards/all/dashboard_widgets", "app_dashboard", false, null),
    APP_DASHBOARD_ID_DASHBOARD_WIDGETS(492, "app_dashboards/*/dashboard_widgets", "app_dashboard", false, null),
    APP_DASHBOARDS_ID(493, "app_dashboards/*", "app_dashboard", true, null),
    DASHBOARD_WIDGETS(500, "dashboard_widgets", "dashboard_widgets", false, "dashboard_widgets"),
    DASHBOARD_WIDGETS_ID(501, "dashboard_widgets/*", "dashboard_widgets", true, null),
    QUESTIONNAIRE_STATES(510, "questionnaire_state", "questionnaire_state", false, "questionnaire_state"),
    QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID(511, "questionnaire_state/user/*/questionnaire/*", "questionnaire_state", false, "questionnaire_state"),
    QUESTIONNAIRE_STATES_HLT_USER_ID_QUESTIONNAIRE_ID_QUESTION_ID(512, "questionnaire_state/user/*/questionnaire/*/question/*", "questionnaire_state", false, "questionnaire_state"),
    GROUPINGS_ID(520, "groupings/*", "groupings", true, null),
    GROUPINGS(521, "groupings", "groupings", false, "groupings"),
    CLASSIFICATIONS_ID(530, "classifications/*", "classification_entry", true, null),
    CLASSIFICATIONS(531, "classifications", "classification_entry", false, "classifications"),
    USER_PROFILE_CONFIGURATIONS_USER_PROFILE_COLUMN_NAME(532, "user_profile_configuration/user_profile_column_name/*", "user_profile_configuration_entry", false, null),
    USER_PROFILE_CONFIGURATIONS_ID(533, "user_profile_configuration/*", "user_profile_configuration_entry", true, null),
    USER_PROFILE_CONFIGURATIONS(534, "user_profile_configuration", "user_profile_configuration_entry", false, "user_profile_configuration"),
    LEARNING_MODULES(540, "learning_modules", "learning_modules", false, "learning_modules"),
    LEARNING_MODULE_ID(541, "learning_modules/*", "learning_modules", true, null),
    MODULE_SECTIONS(550, "module_sections", "module_sections", false, "module_sections"),
    MODULE_SECTION_ID(551, "module_sections/*", "module_sections", true, null),
    DECKS(560, "decks", "deck", false, "decks"),
    DECKS_ID(561, "decks/*", "deck", true, null),
    CARDS(570, "cards", "card", false, "cards"),
    CARDS_ID(571, "cards/*", "card", true, null),
    /**
     * The name passed here is camelCase, dashboardWidgetsDeck, and it goes to DatabaseContract as
     * written for all three dashboard_widgets_decks routes.
     */
    DASHBOARD_WIDGETS_DECKS(580, "dashboard_widgets_decks", "dashboardWidgetsDeck", false, "dashboard_widgets_decks"),
    DASHBOARD_WIDGETS_DECKS_DECKS(581, "dashboard_widgets_decks/decks/*", "dashboardWidgetsDeck", true, null),
    DASHBOARD_WIDGETS_DECKS_ID(582, "dashboard_widgets_decks/*", "dashboardWidgetsDeck", true, null),
    CHECKLISTS(590, "checklists", "checklists", false, "checklists"),
    CHECKLISTS_CHECKLIST_CONTEXT(591, "checklists/checklist_context/*", "checklists", true, null),
    CHECKLISTS_ID(592, "checklists/*", "checklists", true, null),
    CHECKLIST_ITEMS(600, "checklist_items", "checklist_items", false, "checklist_items"),
    /**
     * This route takes two values: one * after checklist_item_action and one after
     * checklist_item_action_completed_count.
     */
    CHECKLIST_ITEMS_ACTION_ACTION_COMPLETED_COUNT(601, "checklist_items/checklist_item_action/*/checklist_item_action_completed_count/*", "checklist_items", false, null),
    CHECKLIST_ITEMS_ID(602, "checklist_items/*", "checklist_items", true, null),
    TAGS(610, "tags", "tags", false, "tags"),
    /**
     * This route sits in the tags code block at 611, but its path starts with tags_assets and its
     * name is tags_assets. The bare tags_assets collection is TAGS_ASSETS at 2130.
     */
    TAGS_ASSETS_PRIMARY_TAG_SECONDARY_TAG(611, "tags_assets/tag_primary/*/tag_secondary/*", "tags_assets", false, null),
    TAGS_ID(612, "tags/*", "tags", true, null),
    LIBRARY_TAGGINGS(620, "library_taggings", "library_taggings", false, "library_taggings"),
    LIBRARY_TAGGINGS_ID(621, "library_taggings/*", "library_taggings", true, null),

    /**
     * From 2000 on, link tables are addressed by their own names. For the plain link tables the
     * path equals the table, e.g. path and table are both cases_images at 2010.
     */
    FLASHCARDS_IMAGES(2000, "flashcards_images", "flashcard_image", false, "flashcards_images"),
    FLASHCARDS_ATTACHMENTS(2002, "flashcards_attachments", "flashcard_attachment", false, "flashcards_attachments"),
    CASES_IMAGES(2010, "cases_images", "case_image", false, "cases_images"),
    PURCHASE_ORDERS_CATEGORIES(2040, "purchase_orders_categories", "purchase_orders_categories", false, "purchase_orders_categories"),
    PURCHASE_ORDERS_NAVIGATION_ITEMS(2041, "purchase_orders_navigation_items", "purchase_orders_navigation_items", false, "purchase_orders_navigation_items"),
    PURCHASE_ORDERS_ATTACHMENTS(2042, "purchase_orders_attachments", "purchase_orders_attachments", false, "purchase_orders_attachments"),
    PURCHASE_ORDERS_FEATURES(2043, "purchase_orders_features", "purchase_orders_features", false, "purchase_orders_features"),
    PURCHASE_ORDERS_LEARNING_MODULES(2044, "purchase_orders_learning_modules", "purchase_orders_learning_modules", false, "purchase_orders_learning_modules"),
    USER_QUIZZES_FLASHCARDS(2050, "user_quizzes_flashcards", "user_quizzes_flashcards", false, "user_quizzes_flashcards"),
    /**
     * There is one product-association collection route per asset kind. All four share the
     * product_associations table, as does the bare PRODUCT_ASSOCIATIONS at 2100.
     */
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC(2070, "product_associations/topics", "product_association", false, "product_associations"),
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT(2071, "product_associations/attachments", "product_association", false, "product_associations"),
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD(2072, "product_associations/flashcards", "product_association", false, "product_associations"),
    PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE(2073, "product_associations/learning_modules", "product_association", false, "product_associations"),
    /**
     * Codes 2080 to 2097 all pass asset_association as the name and asset_associations as the
     * table, and differ only in path. In most of them a single * follows a context or grouping
     * segment, while 2093 and 2097 have none.
     */
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_ATTACHMENT(2080, "asset_associations/flashcards/context_question/*/attachments", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_ATTACHMENT(2081, "asset_associations/flashcards/context_rationale/*/attachments", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_TOPIC(2082, "asset_associations/flashcards/context_question/*/topics", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_TOPIC(2083, "asset_associations/flashcards/context_rationale/*/topics", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_QUESTION_TYPE_FLASHCARD(2084, "asset_associations/flashcards/context_question/*/flashcards", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_FLASHCARD_CONTEXT_RATIONALE_TYPE_FLASHCARD(2085, "asset_associations/flashcards/context_rationale/*/flashcards", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_EXHIBIT_GROUPING(2086, "asset_associations/exhibits/groupings/*", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_ATTACHMENT(2087, "asset_associations/topics/context_content/*/attachments", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_TOPIC(2088, "asset_associations/topics/context_content/*/topics", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_TOPIC_CONTEXT_CONTENT_TYPE_FLASHCARD(2089, "asset_associations/topics/context_content/*/flashcards", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_TOPIC_PRIMARY_ACTION(2090, "asset_associations/topics/context_primary_action/*", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_TOPIC_ASSET_TRAY(2091, "asset_associations/topics/context_asset_tray/*", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_MODULE_SECTION_ASSET_ASSOCIATION(2092, "asset_associations/module_sections/*/asset_associations", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION_TYPE_FLASHCARD(2093, "asset_associations/groupings/flashcards", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_GROUPING_ASSET_ASSOCIATION(2094, "asset_associations/groupings/*/asset_associations", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_GROUPING_FLASHCARDS(2095, "asset_associations/groupings/*/flashcards", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS_TYPE_GROUPING_TOPICS(2096, "asset_associations/groupings/*/topics", "asset_association", false, "asset_associations"),
    ASSET_ASSOCIATIONS(2097, "asset_associations", "asset_association", false, "asset_associations"),
    PRODUCT_ASSOCIATIONS(2100, "product_associations", "product_association", false, "product_associations"),
    APP_DASHBOARDS_DASHBOARD_WIDGETS(2110, "app_dashboards_dashboard_widgets", "app_dashboards_dashboard_widgets", false, "app_dashboards_dashboard_widgets"),
    PURCHASE_RECEIPT_ADDON(2120, "purchase_receipts/addon", "purchase_receipt", false, "purchase_receipts"),
    TAGS_ASSETS(2130, "tags_assets", "tags_assets", false, "tags_assets"),

    /**
     * 3000 to 3008, 3014 and 3015 are item-typed with no table. 3009 to 3012 are directory routes
     * on the product_associations table, and 3013 is a directory route with no table.
     */
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORY_TYPES_TOPICS(3000, "product_associations/topics/category_types/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC_TOPICS(3001, "product_associations/topics/categories/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC_CATEGORIES_TOPICS(3002, "product_associations/topics/categories/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORY_TYPES_ATTACHMENTS(3003, "product_associations/attachments/category_types/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ATTACHMENTS(3004, "product_associations/attachments/categories/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_CATEGORIES_ATTACHMENTS(3005, "product_associations/attachments/categories/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_CATEGORIES_FLASHCARDS(3006, "product_associations/flashcards/categories/*/flashcards", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARDS(3007, "product_associations/flashcards/categories/*", "product_association", true, null),
    /**
     * This route takes two values: one * after category_id and one after flashcard_id.
     */
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_ID(3008, "product_associations/flashcards/category_id/*/flashcard_id/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_TOPIC_TOPIC_ID(3009, "product_associations/topics/*", "product_association", false, "product_associations"),
    PRODUCT_ASSOCIATIONS_TYPE_ATTACHMENT_ATTACHMENT_ID(3010, "product_associations/attachments/*", "product_association", false, "product_associations"),
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID_CATEGORY_NULL(3011, "product_associations/flashcards/*/category_null", "product_association", false, "product_associations"),
    PRODUCT_ASSOCIATIONS_TYPE_FLASHCARD_FLASHCARD_ID(3012, "product_associations/flashcards/*", "product_association", false, "product_associations"),
    PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_STATES(3013, "product_associations/learning_modules/states", "product_association", false, null),
    PRODUCT_ASSOCIATIONS_TYPE_LEARNING_MODULE_CATEGORY_TYPES_LEARNING_MODULES(3014, "product_associations/learning_modules/category_types/*", "product_association", true, null),
    PRODUCT_ASSOCIATIONS_TYPE_GROUPINGS(3015, "product_associations/groupings/category_types/*", "product_association", true, null),

    /**
     * Each _fts route takes one * segment, is not item-typed and names no table. Codes 4003 and
     * 4004 are unused.
     */
    FLASHCARDS_FTS(4001, "flashcards_fts/*", "flashcard_fts", false, null),
    CATEGORIES_FTS(4002, "categories_fts/*", "category_fts", false, null),
    TOPICS_FTS(4005, "topics_fts/*", "topic_fts", false, null),
    ATTACHMENT_FTS(4006, "attachments_fts/*", "attachment_fts", false, null),

    FLASHCARD_STATES(5000, "flashcard_states", "flashcard_state", false, null),
    FLASHCARD_STATE_FLASHCARD_ID_CATEGORY_ID(5001, "flashcard_states/flashcard_id/*/category_id/*", "flashcard_state", false, null),
    FLASHCARD_STATES_RESET(5002, "flashcard_states/reset", "flashcard_state", false, null),
    FLASHCARD_STATE_ID(5003, "flashcard_states/*", "flashcard_state", true, null),
    FLASHCARD_STATES_ANSWERS(5004, "flashcard_states_answers", "flashcard_states_answers", false, "flashcard_states_answers"),
    FLASHCARD_STATES_ANSWERS_FLASHCARD_STATE_ID(5005, "flashcard_states_answers/flashcard_state/*", "flashcard_states_answers", false, null),
    CATEGORY_STATES(5010, "category_states", "category_state", false, null),
    CATEGORY_STATE_CATEGORY_ID(5011, "category_states/category_id/*", "category_state", false, null),
    CATEGORY_STATES_RESET(5012, "category_states/reset", "category_state", false, null),
    CATEGORY_STATE_ID(5013, "category_states/*", "category_state", true, null),
    USER_STATES(5020, "user_states", "user_state", false, null),
    USER_STATES_RESET(5021, "user_states/reset", "user_state", false, null),
    USER_STATE_ID(5022, "user_states/*", "user_state", true, null),
    PURCHASE_RECEIPTS(5030, "purchase_receipts", "purchase_receipt", false, null),
    PURCHASE_RECEIPT_ID(5031, "purchase_receipts/*", "purchase_receipt", true, null),
    BOOKMARKS(5050, "bookmarks", "bookmarks", false, null),
    BOOKMARKS_RESET(5051, "bookmarks/reset", "bookmarks", false, null),
    BOOKMARKS_BOOKMARKABLE_TYPE_TOPIC(5053, "bookmarks/topics/*", "bookmarks", false, null),
    BOOKMARKS_BOOKMARKABLE_ASSET(5054, "bookmarks/asset/*", "bookmarks", false, null),
    BOOKMARK_ID(5055, "bookmarks/*", "bookmarks", true, null),
    HIGHLIGHTS(5060, "highlights", "highlights", false, null),
    HIGHLIGHT_ID(5061, "highlights/*", "highlights", true, null),
    NOTES(5070, "notes", "notes", false, null),
    NOTES_RESET(5071, "notes/reset", "notes", false, null),
    NOTES_NOTABLE_TYPE_MONOGRAPH(5072, "notes/monographs/*", "notes", false, null),
    NOTE_ID(5073, "notes/*", "notes", true, null),
    TOPIC_STATES(5080, "topic_states", "topic_states", false, null),
    TOPIC_STATES_RESET(5081, "topic_states/reset", "topic_states", false, null),
    TOPIC_STATE_ID(5082, "topic_states/*", "topic_states", true, null),
    ASSET_ASSOCIATION_STATES(5090, "asset_association_states", "asset_association_states", false, null),
    ASSET_ASSOCIATION_STATES_RESET(5091, "asset_association_states/reset", "asset_association_states", false, null),
    ASSET_ASSOCIATION_STATE_ID(5092, "asset_association_states/*", "asset_association_states", true, null),
    QUESTIONS_ANSWERED_COUNT_STATES(5100, "questions_answered_count_states", "questions_answered_count_states", false, null),
    QUESTIONS_ANSWERED_COUNT_STATES_INCREMENT_DATE(5101, "questions_answered_count_states/date/*", "questions_answered_count_states", false, null),
    USER_PROFILE_STATE(5110, "user_profile_state_entry", "user_profile_state_entry", false, null),
    USER_PROFILE_STATE_ID(5111, "user_profile_state_entry/*", "user_profile_state_entry", true, null),
    ATTACHMENT_STATES(5120, "attachment_states", "attachment_states", false, null),
    ATTACHMENT_STATES_RESET(5121, "attachment_states/reset", "attachment_states", false, null),
    ATTACHMENT_STATES_ID(5122, "attachment_states/*", "attachment_states", true, null),
    RATING_STATES(5130, "rating_states", "rating_states", false, null),
    RATING_STATES_RESET(5131, "rating_states/reset", "rating_states", false, null),
    RATING_STATES_ID(5132, "rating_states/*", "rating_states", true, null),
    POSSIBILITY_OF_PASSING(5140, "possibility_of_passing_state", "possibility_of_passing_state", false, null),
    CHECKLIST_STATES(5150, "checklist_states", "checklist_states", false, null),
    CHECKLIST_STATES_RESET(5151, "checklist_states/reset", "checklist_states", false, null),
    CHECKLIST_STATES_ID(5152, "checklist_states/*", "checklist_states", true, null);

    /**
     * Set once in the constructor. code is the numeric route id and differs for every constant.
     */
    public int code;
    /**
     * A relative path pattern with no scheme or authority, where a * segment stands in the place
     * of a value such as an id.
     */
    public String path;
    /**
     * Built from the constructor's name argument by one of the two DatabaseContract factories,
     * chosen by itemType.
     */
    public String contentType;
    /**
     * The table may be null, a bare table name, or a FROM-clause fragment such as the join in
     * CATEGORY_TYPES_NAVIGATION_DESTINATION. Null means this enum gives no table for the route.
     */
    public String table;

    // Single-row URIs get an item content type, all others a directory content type
    DatabaseUriEnum(int code, String path, String databaseName, boolean itemType, String table) {
        this.code = code;
        this.path = path;
        // databaseName is read only here and not stored. Constants with the same name and itemType
        // get their type from the same call, e.g. CATEGORIES and CATEGORIES_SUBCATEGORIES both
        // pass "category" with false.
        this.contentType = itemType ? DatabaseContract.makeContentItemType(databaseName) : DatabaseContract.makeContentType(databaseName);
        this.table = table;
    }
}
