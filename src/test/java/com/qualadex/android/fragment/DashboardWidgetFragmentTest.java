/*
 * Robolectric tests that seed rows through the app's content provider, open ViewActivity on a
 * dashboard navigation item, and check what the dashboard renders by reading the visible text of
 * its widget holder. The insert helper turns alternating column names and values into one provider
 * insert. The open helper starts the activity and idles the main looper until an expected text
 * appears. The texts helper walks the view tree. Most tests first store USER as the active_user_id
 * preference and insert a matching user row, so the rows they add afterwards belong to that user.
 */
package com.qualadex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.activity.QuestionnaireActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.requestlist.RequestListActivity;

/**
 * Dashboards opened as the app opens one, on rows inserted through the provider: a directory
 * widget, a widget of a type the app does not know, a countdown and a carousel, in that order; the
 * seeded today widget; the seeded Home dashboard's social proof widget and help.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h3000dp")
public class DashboardWidgetFragmentTest {

    /**
     * Used both as the active_user_id preference and as the id of the inserted user row, so the
     * two agree.
     */
    private static final int USER = 9800;

    @Test
    public void dashboardShowsItsWidgetsInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the preference is in place before the inserts and
        // before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("active_user_id", USER).commit();
        insert(DatabaseContract.User.CONTENT_URI, "id", USER, "previewer", 0);
        // Three days ahead is 3 × 86,400,000 = 259,200,000 ms, which the countdown shows as "3
        // days until your test"; the L suffix makes the product a long before it is added to the
        // current time.
        insert(DatabaseContract.UserProfileStateEntries.CONTENT_URI, "key", "estimated_test_date",
                "value", System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000L);
        insert(DatabaseContract.AppDashboards.CONTENT_URI, "id", 9801, "platform", "mobile");
        // Each row holds the widget id, name, type and navigation group id. The id is also used as
        // sort_order below, so the widgets sort in array order. "gadget" is the type the app does
        // not know, and the countdown has no group (0).
        Object[][] widgets = {{9802, "Sections", "directory", 9810}, {9803, "Gadget", "gadget", 9810},
                {9804, "Countdown", "countdown", 0}, {9805, "Explore", "carousel", 9811}};
        for (Object[] widget : widgets) {
            insert(DatabaseContract.DashboardWidgets.CONTENT_URI, "id", widget[0], "name", widget[1], "widget_type", widget[2],
                    "navigation_group_id", widget[3]);
            insert(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI, "app_dashboard_id", 9801, "dashboard_widget_id", widget[0],
                    "sort_order", widget[0], "hidden", 0);
        }
        // Anatomy is the single item in group 9810, the group the directory widget uses.
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 9820, "name", "Anatomy", "navigation_group_id", 9810,
                "navigation_destination", "attachments", "sort_order", 1);
        // The carousel's group 9811 holds one item that leads to group 9812 through resource_id;
        // Card A, in that group, is the text the carousel is expected to show.
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 9821, "name", "More", "navigation_group_id", 9811,
                "navigation_destination", "navigation_group", "resource_id", 9812, "sort_order", 1);
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 9822, "name", "Card A", "navigation_group_id", 9812, "sort_order", 1);

        // Waits for "Card A", the last expected text, so every widget has loaded before the holder
        // is inspected.
        ActivityController<ViewActivity> controller = open(9801, "Card A");
        ViewGroup holder = controller.get().findViewById(R.id.dashboard_widgets_holder);
        // The unknown type adds nothing; the carousel's item is not owned, so its header offers to unlock it.
        assertEquals(3, holder.getChildCount());
        assertEquals(List.of("Sections", "Anatomy", "Countdown", "3 days until your test", "Explore", "1 item", "Unlock", "Card A"),
                texts(holder));

        // A recreated screen gets its widgets back once.
        controller.recreate();
        // Runs the work posted by the recreated activity. A count of 3 rather than 6 shows the
        // widgets were not added a second time.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewGroup) controller.get().findViewById(R.id.dashboard_widgets_holder)).getChildCount());
    }

    @Test
    public void socialProofCardOpensItsDetailsAndItsShareButtonTheShareDialog() {
        // Registers Picasso's content provider, which gives Picasso the context it needs to load
        // the card's image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Dashboard 1 and its widgets come from the seeded data; this test inserts no rows.
        ViewActivity activity = open(1, "Learners Like You").get();
        ArrayList<View> found = new ArrayList<>();
        // Matches on content description rather than on visible text, so the card itself is found
        // rather than a label inside it.
        activity.findViewById(R.id.dashboard_widgets_holder).findViewsWithText(found, "15(Learners Like You)", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View card = found.get(0);

        // The share button opens a dialog that the test finds by its tag, the dialog class's
        // simple name.
        card.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(CustomDialogFragment.class.getSimpleName()));

        // This screen shows the details in place of the dashboard.
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The details fragment replaces the dashboard in the activity's container.
        Fragment details = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(SocialProofDetailsFragment.class, details.getClass());
        assertEquals("Study with others", ((TextView) details.requireView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void todayWidgetStoresThePickedGoalAndCountsTodaysAnswersAgainstIt() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("active_user_id", USER).commit();
        insert(DatabaseContract.User.CONTENT_URI, "id", USER, "previewer", 0);
        insert(DatabaseContract.AppDashboards.CONTENT_URI, "id", 9806, "platform", "mobile");
        // Widget 1 is the seeded today widget; this dashboard holds it alone.
        insert(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI, "app_dashboard_id", 9806, "dashboard_widget_id", 1,
                "sort_order", 1, "hidden", 0);
        ActivityController<ViewActivity> controller = open(9806, "20 a day");
        TextView status = controller.get().findViewById(R.id.goal_status);
        // The status line stays hidden until a goal is picked.
        assertEquals(View.GONE, status.getVisibility());

        ((ViewGroup) controller.get().findViewById(R.id.goals)).getChildAt(1).performClick();
        assertEquals(20, StudyGoalHelper.getUserStudyGoal(context));
        assertEquals("0 of 20 questions answered today", status.getText().toString());

        // The row is keyed by today's date in yyyy-MM-dd form; with a count of 3 the status should
        // read "3 of 20".
        insert(DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI, "date",
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), "count", 3);
        // Pausing and resuming makes the widget read the count again; the same status view is
        // updated, not replaced.
        controller.pause().resume();
        assertEquals("3 of 20 questions answered today", status.getText().toString());
    }

    @Test
    public void todayWidgetTicksOnlyThePickedGoalWhenAGoalIsStored() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("active_user_id", USER).commit();
        insert(DatabaseContract.User.CONTENT_URI, "id", USER, "previewer", 0);
        // A stored goal of 10, so one button starts out checked.
        insert(DatabaseContract.UserProfileStateEntries.CONTENT_URI, "key", "study_goal", "value", 10);
        insert(DatabaseContract.AppDashboards.CONTENT_URI, "id", 9806, "platform", "mobile");
        insert(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI, "app_dashboard_id", 9806, "dashboard_widget_id", 1,
                "sort_order", 1, "hidden", 0);
        ViewGroup goals = open(9806, "20 a day").get().findViewById(R.id.goals);
        goals.getChildAt(1).performClick();
        // After the pick, only the picked button remains checked.
        assertEquals(List.of(false, true, false), List.of(((RadioButton) goals.getChildAt(0)).isChecked(),
                ((RadioButton) goals.getChildAt(1)).isChecked(), ((RadioButton) goals.getChildAt(2)).isChecked()));
    }

    @Test
    public void homeOffersTheHelpCentreAndTheRequestsToTheUserOfAnOrder() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("active_user_id", USER).commit();
        insert(DatabaseContract.User.CONTENT_URI, "id", USER, "previewer", 0);
        // A receipt tied to order 1 that started one second ago. The test expects this to make "My
        // Requests" appear next to the help centre.
        insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, "purchase_order_id", 1, "platform_receipt", "free",
                "trial_mode", 0, "starts_at", System.currentTimeMillis() - 1000, "expires_at", 0);
        ViewActivity home = open(1, "My Requests").get();
        List<String> started = new ArrayList<>();
        for (String item : List.of("Help Centre", "My Requests")) {
            ArrayList<View> found = new ArrayList<>();
            home.getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
            View row = found.get(0);
            // Climbs from the matched text to the RecyclerView item that takes the click; this
            // assumes the text sits inside a RecyclerView row.
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            row.performClick();
            // Robolectric records each started intent; getNextStartedActivity takes the oldest
            // one, so each loop reads the activity its own click started.
            started.add(shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(List.of(HelpCenterActivity.class.getName(), RequestListActivity.class.getName()), started);
    }

    /**
     * Opens the dashboard as the app opens one and waits until it shows the text.
     */
    private static ActivityController<ViewActivity> open(int dashboardId, String text) {
        // Builds the same navigation item the app passes when it opens a dashboard.
        NavigationItemAsset dashboard = new NavigationItemAsset();
        dashboard.setNavigationDestination("dashboard");
        dashboard.setResourceId(dashboardId);
        // setup() takes the activity through create, start and resume.
        ActivityController<ViewActivity> controller = Robolectric.buildActivity(ViewActivity.class, intent(ViewActivity.class, dashboard)).setup();
        ViewGroup holder = controller.get().findViewById(R.id.dashboard_widgets_holder);
        // Widgets can load off the main thread. This polls up to 500 times with a 10 ms sleep
        // (about 5 s), idling the main looper each time so posted results reach the views. If the
        // text never shows, the controller is returned anyway and the caller's assertions fail.
        for (int i = 0; i < 500 && !texts(holder).contains(text); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Turns an interruption into a test failure instead of silently ending the wait.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    @Test
    public void theRecommendedQueueShowsTheItemsOfTheAnswersChosenInItsQuestionnaire() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("active_user_id", USER).commit();
        // The first name feeds the widget title "Recommended for Ada".
        insert(DatabaseContract.User.CONTENT_URI, "id", USER, "first_name", "Ada");
        // the questionnaire of the seeded recommended queue widget, as the app opens one
        NavigationItemAsset questionnaire = new NavigationItemAsset();
        questionnaire.setNavigationDestination("questionnaire");
        // Questionnaire 14 belongs to the seeded recommended queue widget, whose id is also 14.
        questionnaire.setResourceId(14);
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class, intent(QuestionnaireActivity.class, questionnaire))
                .setup().get();
        ViewGroup choices = activity.findViewById(R.id.choices);
        assertEquals("What would you like to study first?", ((TextView) activity.findViewById(R.id.question)).getText().toString());
        assertEquals(List.of("Practice questions", "Topics", "Videos"), texts(choices));
        // Picks Videos, then Topics. The dashboard later lists them in choice order (Topics,
        // Videos), not in the order they were clicked.
        choices.getChildAt(2).performClick();
        choices.getChildAt(1).performClick();
        activity.findViewById(R.id.submit).performClick();

        // a dashboard of that widget alone
        insert(DatabaseContract.AppDashboards.CONTENT_URI, "id", 9806, "platform", "mobile");
        insert(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI, "app_dashboard_id", 9806, "dashboard_widget_id", 14,
                "sort_order", 1, "hidden", 0);
        // Waits for "Videos", the last queue the widget shows.
        ViewGroup holder = open(9806, "Videos").get().findViewById(R.id.dashboard_widgets_holder);
        // The item counts (2 and 3) come from the seeded queues; no answers exist, so both start
        // at 0.
        assertEquals(List.of("Recommended for Ada", "Topics", "0 of 2 items", "Videos", "0 of 3 items"), texts(holder));
    }

    /**
     * Wraps the navigation item in a Bundle nested under the intent extra, the layout both
     * activities here are opened with.
     */
    private static Intent intent(Class<?> activity, NavigationItemAsset navigationItemAsset) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("key_intent_extra", bundle);
    }

    /**
     * Takes name and value pairs. Every value is stored as its String.valueOf text, so numbers go
     * in as text. An odd number of arguments throws ArrayIndexOutOfBoundsException.
     */
    private static void insert(Uri uri, Object... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            values.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    /**
     * Depth first and in child order. A view that is not VISIBLE hides its whole subtree. An empty
     * TextView adds nothing. Buttons and radio buttons are TextViews, so their labels, such as
     * "Unlock", are collected.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
