package com.qualadex.android.model;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks on the navigation destination names that navigation items carry (the
 * navigation_items.navigation_destination column and the internal_* names the app sets itself).
 * FragmentFactory routes each name to its screen.
 */
public class NavigationDestination {

    /**
     * The destinations whose screen FragmentFactory.getFragment builds as a fragment, so a bottom
     * tab (TabbedFragment) can host it; "dashboard_group" hosts several dashboards in inner tabs.
     */
    private static final Set<String> INSIDE_TAB = new HashSet<>(Arrays.asList(
            "home", "home_reference", "dashboard", "dashboard_group", "about", "progress", "quizzes",
            "quiz_categories", "term_categories", "flashcard_categories", "attachment_categories",
            "deck", "library", "interactive_case_studies", "attachments", "custom_quiz", "messages",
            "discussions", "cross_sells", "learning_module_categories", "learning_modules",
            "navigation_group", "grouping_categories"));

    /**
     * The destinations FragmentFactory opens outside a tab: an activity, an action or a screen that
     * needs arguments of its own.
     */
    private static final Set<String> OUTSIDE_TAB = new HashSet<>(Arrays.asList(
            "zendesk", "zendesk_tickets", "flashcard", "term", "flashcard_quickstart",
            "flashcard_category", "card", "attachment", "quiz", "topic_categories", "topics",
            "bookmarks", "search", "questionnaire", "upgrade", "upgrade_subscription",
            "purchase_order", "topic", "interactive_case_study", "grad_date", "grad_status",
            "exam_date", "user_account", "email", "learning_module", "internal_transitions_message",
            "internal_humankit", "internal_social_proof_details", "internal_checklist",
            "internal_library_list", "internal_user_quiz_builder", "internal_fentetec_message",
            "internal_user_quiz_item_quiz_style", "internal_user_quiz_item_questions_style"));

    /**
     * Whether the app has a screen or action for the destination, e.g. for a link in a message.
     */
    public static boolean isSupported(Context context, String destination) {
        return INSIDE_TAB.contains(destination) || OUTSIDE_TAB.contains(destination);
    }

    /**
     * Whether a bottom navigation tab can show the destination in place.
     */
    public static boolean isNavigationItemSupportedInsideTab(String destination) {
        return INSIDE_TAB.contains(destination);
    }

    /**
     * The home dashboard, the one whose tab shows the collapsing header.
     */
    public static boolean isHome(String destination) {
        return "home".equals(destination) || "home_reference".equals(destination);
    }

    /**
     * Topic screens and topic lists.
     */
    public static boolean isTopic(String destination) {
        return "topic".equals(destination) || "topics".equals(destination) || "topic_categories".equals(destination);
    }

    /**
     * Terminology cards, which open as terms rather than questions.
     */
    public static boolean isTerminology(String destination) {
        return "term".equals(destination) || "terminology".equals(destination) || "term_categories".equals(destination);
    }

    /**
     * A learning module and its lists.
     */
    public static boolean isLearningModule(String destination) {
        return "learning_module".equals(destination) || "learning_modules".equals(destination)
                || "learning_module_categories".equals(destination);
    }

    /**
     * A quiz the user built (a row of user_quizzes).
     */
    public static boolean isUserQuiz(String destination) {
        return "internal_user_quiz_item_quiz_style".equals(destination)
                || "internal_user_quiz_item_questions_style".equals(destination);
    }

    /**
     * A quiz made of a grouping's flashcards, started from a grouping list.
     */
    public static boolean isQuizGrouping(String destination) {
        return "grouping_categories".equals(destination);
    }
}
