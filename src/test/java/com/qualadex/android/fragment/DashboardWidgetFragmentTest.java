package com.qualadex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.qualadex.android.R;
import com.qualadex.android.activity.QuestionnaireActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A dashboard opened as the app opens one, on rows inserted through the provider: a directory
 * widget, a widget of a type the app does not know, a countdown and a carousel, in that order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h3000dp")
public class DashboardWidgetFragmentTest {

    private static final int USER = 9800;

    @Test
    public void dashboardShowsItsWidgetsInOrder() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("active_user_id", USER).commit();
        insert(DatabaseContract.User.CONTENT_URI, "id", USER, "previewer", 0,
                "estimated_test_date", System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000L);
        insert(DatabaseContract.AppDashboards.CONTENT_URI, "id", 9801, "platform", "mobile");
        Object[][] widgets = {{9802, "Sections", "directory", 9810}, {9803, "Gadget", "gadget", 9810},
                {9804, "Countdown", "countdown", 0}, {9805, "Explore", "carousel", 9811}};
        for (Object[] widget : widgets) {
            insert(DatabaseContract.DashboardWidgets.CONTENT_URI, "id", widget[0], "name", widget[1], "widget_type", widget[2],
                    "navigation_group_id", widget[3]);
            insert(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI, "app_dashboard_id", 9801, "dashboard_widget_id", widget[0],
                    "sort_order", widget[0], "hidden", 0);
        }
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 9820, "name", "Anatomy", "navigation_group_id", 9810,
                "navigation_destination", "attachments", "sort_order", 1);
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 9821, "name", "More", "navigation_group_id", 9811,
                "navigation_destination", "navigation_group", "resource_id", 9812, "sort_order", 1);
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 9822, "name", "Card A", "navigation_group_id", 9812, "sort_order", 1);

        NavigationItemAsset dashboard = new NavigationItemAsset();
        dashboard.setNavigationDestination("dashboard");
        dashboard.setResourceId(9801);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", dashboard);
        ActivityController<ViewActivity> controller = Robolectric.buildActivity(ViewActivity.class,
                new Intent(context, ViewActivity.class).putExtra("key_intent_extra", bundle)).setup();
        ViewGroup holder = controller.get().findViewById(R.id.dashboard_widgets_holder);
        for (int i = 0; i < 500 && !texts(holder).contains("Card A"); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The unknown type adds nothing; the carousel's item is not owned, so its header offers to unlock it.
        assertEquals(3, holder.getChildCount());
        assertEquals(List.of("Sections", "Anatomy", "Countdown", "3 days until your test", "Explore", "1 item", "Unlock", "Card A"),
                texts(holder));

        // A recreated screen gets its widgets back once.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewGroup) controller.get().findViewById(R.id.dashboard_widgets_holder)).getChildCount());
    }

    @Test
    public void theRecommendedQueueShowsTheItemsOfTheAnswersChosenInItsQuestionnaire() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("active_user_id", USER).commit();
        insert(DatabaseContract.User.CONTENT_URI, "id", USER, "first_name", "Ada");
        // the questionnaire of the seeded recommended queue widget, as the app opens one
        NavigationItemAsset questionnaire = new NavigationItemAsset();
        questionnaire.setNavigationDestination("questionnaire");
        questionnaire.setResourceId(14);
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class, intent(QuestionnaireActivity.class, questionnaire))
                .setup().get();
        ViewGroup choices = activity.findViewById(R.id.choices);
        assertEquals("What would you like to study first?", ((TextView) activity.findViewById(R.id.question)).getText().toString());
        assertEquals(List.of("Practice questions", "Topics", "Videos"), texts(choices));
        choices.getChildAt(2).performClick();
        choices.getChildAt(1).performClick();
        activity.findViewById(R.id.submit).performClick();

        // a dashboard of that widget alone
        insert(DatabaseContract.AppDashboards.CONTENT_URI, "id", 9806, "platform", "mobile");
        insert(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI, "app_dashboard_id", 9806, "dashboard_widget_id", 14,
                "sort_order", 1, "hidden", 0);
        NavigationItemAsset dashboard = new NavigationItemAsset();
        dashboard.setNavigationDestination("dashboard");
        dashboard.setResourceId(9806);
        ViewGroup holder = Robolectric.buildActivity(ViewActivity.class, intent(ViewActivity.class, dashboard)).setup().get()
                .findViewById(R.id.dashboard_widgets_holder);
        for (int i = 0; i < 500 && !texts(holder).contains("Videos"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("Recommended for Ada", "Topics", "0 of 2 items", "Videos", "0 of 3 items"), texts(holder));
    }

    private static Intent intent(Class<?> activity, NavigationItemAsset navigationItemAsset) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("key_intent_extra", bundle);
    }

    private static void insert(Uri uri, Object... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            values.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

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
