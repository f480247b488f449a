/*
 * Runs the app's activities end to end under Robolectric and checks how each screen hands off to
 * the next through intents that carry a NavigationItemAsset in a bundle. Robolectric does not
 * chain activities, so each test builds the next activity by hand from the intent the previous one
 * started, and feeds results back with receiveResult. Most tests first call signIn, which puts the
 * user in the rule's server store and in the content provider and marks the seeded questionnaire
 * as answered. Loaders and syncs finish off the main thread, so waitFor polls a condition while
 * idling the main looper wherever content arrives later.
 */
package com.qualadex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.preference.PreferenceManager;

import com.fentetec.mobile.sdk.NotificationTappedReceiver;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuestionnaireHelper;
import com.qualadex.android.R;
import com.qualadex.android.ShortcutsHelper;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.AboutFragment;
import com.qualadex.android.fragment.FentetecMessageStreamFragment;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.fragment.TabbedFragment;
import com.qualadex.android.loader.SearchLoader;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.transitions.Message;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.server.ServerStandInRule;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The screens as the app joins them, on the seeded database.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /**
     * Id of the default signed-in user; it keys the server's users record and the receipts'
     * user_id. signIn(USER + 10) makes a second user, 9910, who has none of those.
     */
    private static final int USER = 9900;

    /**
     * The server whose store the tests fill with users, receipts, topics and messages before
     * starting the screens that read them.
     */
    @Rule
    public ServerStandInRule mServer = new ServerStandInRule();

    /**
     * The Robolectric application, used for the content resolver, the preferences, the package
     * manager and to build intents.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // What App.onCreate sets up, and the image loader's provider the system would create.
        Analytics.initialize(mContext);
        // Set up before every test, so screens that read transitions find the helper ready; two
        // tests tear it down and make it again.
        TransitionHelper.initialize(mContext);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * This test signs in no one first, so both the sign-in and the questionnaire that signIn would
     * mark as answered are still ahead of the splash.
     */
    @Test
    public void launcherSignsInOnTheAccountScreenThenOpensTheSeededTabsAndWidgets() {
        JsonObject account = new JsonObject();
        account.addProperty("first_name", "Ada");
        // Creates the account on the server, so the email and password typed below can sign in.
        mServer.getServer().getStore().signUp("ada@example.com", "password1", account);
        Intent launcher = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        // setup() takes the splash through create, start and resume; whatever it starts comes
        // later, hence the wait.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ShadowActivity shadowSplash = shadowOf(splash);
        waitFor(() -> shadowSplash.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadowSplash.getNextStartedActivityForResult();
        assertEquals(71, signIn.requestCode);
        assertEquals(105, navigationItem(signIn.intent).getExtraInt());
        // Cleared so the next peek sees only the questionnaire screen and not this sign-in screen
        // again.
        shadowSplash.clearNextStartedActivities();

        // From the welcome screen the user signs in on the account screen, which hands its result back to the splash.
        UserAccountActivity accountActivity = Robolectric.buildActivity(UserAccountActivity.class, signIn.intent).setup().get();
        // Runs the account screen's posted work before the first click.
        shadowOf(Looper.getMainLooper()).idle();
        // This first click comes before the fields are filled; only the second one, with email and
        // password set, is expected to finish the screen.
        accountActivity.findViewById(R.id.btn_sign_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) accountActivity.findViewById(R.id.email)).setText("ada@example.com");
        ((TextView) accountActivity.findViewById(R.id.password)).setText("password1");
        accountActivity.findViewById(R.id.btn_sign_in).performClick();
        waitFor(accountActivity::isFinishing);
        // Hands the account screen's result back to the splash with the same intent it was started
        // with, as the system would on return.
        shadowSplash.receiveResult(signIn.intent, shadowOf(accountActivity).getResultCode(), shadowOf(accountActivity).getResultIntent());

        // The seeded questionnaire is asked once: its answers are stored and the splash goes on home.
        waitFor(() -> shadowSplash.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult questionnaire = shadowSplash.getNextStartedActivityForResult();
        assertEquals(79, questionnaire.requestCode);
        shadowSplash.clearNextStartedActivities();
        QuestionnaireActivity questions = Robolectric.buildActivity(QuestionnaireActivity.class, questionnaire.intent).setup().get();
        assertEquals("Your Study Plan", questions.getTitle().toString());
        ((ViewGroup) questions.findViewById(R.id.choices)).getChildAt(1).performClick();
        questions.findViewById(R.id.submit).performClick();
        // After submitting, the active user has no questionnaire item left to open, so the answers
        // are stored by now.
        assertNull(QuestionnaireHelper.getQuestionnaireNavigationItem(mContext, AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext))));
        // The questionnaire result goes back without data; the splash then starts home with a
        // plain start, not one for a result.
        shadowSplash.receiveResult(questionnaire.intent, shadowOf(questions).getResultCode(), null);
        waitFor(() -> shadowSplash.peekNextStartedActivity() != null);
        Intent home = shadowSplash.getNextStartedActivity();
        assertEquals(HomeWidgetActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HomeWidgetActivity homeActivity = Robolectric.buildActivity(HomeWidgetActivity.class, home).setup().get();
        BottomNavigationView bottomNavigation = homeActivity.findViewById(R.id.bottom_navigation);
        // Widgets are added only after their loads finish, so the test waits for a holder that has
        // children rather than just for the holder.
        waitFor(() -> homeActivity.findViewById(R.id.dashboard_widgets_holder) != null
                && ((ViewGroup) homeActivity.findViewById(R.id.dashboard_widgets_holder)).getChildCount() > 0);
        Menu menu = bottomNavigation.getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        assertEquals(List.of("Home", "Quizzes", "Library", "Topics", "Messages"), titles);
        // The menu item ids here start at 1, so 1 is Home; the later tests select 2 to reach
        // Quizzes.
        assertEquals(1, bottomNavigation.getSelectedItemId());
        assertTrue(homeActivity.mFragmentManager.findFragmentById(R.id.container) instanceof TabbedFragment);
        // The seeded dashboard: a widget for each of its types but search, which is the floating button, and the help.
        assertEquals(17, ((ViewGroup) homeActivity.findViewById(R.id.dashboard_widgets_holder)).getChildCount());

        // Each other tab shows in place under its title, or opens a screen of its own (the topics).
        List<String> shown = new ArrayList<>();
        // Clears what the home screen started, so each getNextStartedActivity in the loop returns
        // only what that tab started.
        shadowOf(homeActivity).clearNextStartedActivities();
        // Starts from index 1 because Home, at 0, is already shown.
        for (int i = 1; i < menu.size(); i++) {
            bottomNavigation.setSelectedItemId(menu.getItem(i).getItemId());
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(homeActivity).getNextStartedActivity();
            // A null start means the tab swapped its content in place, so the screen's title is
            // recorded; a tab that starts a screen records that screen's class, as Topics does
            // with SearchActivity.
            shown.add(started != null ? started.getComponent().getClassName() : homeActivity.getTitle().toString());
        }
        assertEquals(List.of("Quizzes", "Library", SearchActivity.class.getName(), "Messages"), shown);
    }

    @Test
    public void homeCountsDownATrialAndShowsWhenItHasEnded() {
        signIn();
        long now = System.currentTimeMillis();
        // One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
        long hour = 60 * 60 * 1000L;
        ContentValues receipt = new ContentValues();
        receipt.put("purchase_order_id", 2);
        receipt.put("platform", "android");
        receipt.put("platform_receipt", "trial");
        receipt.put("user_id", USER);
        receipt.put("trial_mode", 1);
        // The trial began a day ago and ends 73 hours from now; 73 hours is 3 days and 1 hour,
        // which the banner shows as 4 days, so a part day counts as a whole day.
        receipt.put("starts_at", now - 24 * hour);
        receipt.put("expires_at", now + 73 * hour);
        mContext.getContentResolver().insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, receipt);
        HomeWidgetActivity home = Robolectric.buildActivity(HomeWidgetActivity.class,
                launch(HomeWidgetActivity.class, navigationItem("internal_landing", 0))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView details = home.findViewById(R.id.details);
        assertEquals(View.VISIBLE, home.findViewById(R.id.trial_banner).getVisibility());
        assertEquals("4 days left of full free access", details.getText().toString());

        // The receipt changes: the trial is over.
        receipt.put("expires_at", now - hour);
        mContext.getContentResolver().insert(DatabaseContract.PurchaseReceipts.CONTENT_URI, receipt);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.trial_banner).getVisibility());
        assertEquals(home.getString(R.string.your_full_access_has_expired), details.getText().toString());
    }

    @Test
    public void aReceiptTheStartDownloadsUnlocksAtOnce() {
        signIn();
        long now = System.currentTimeMillis();
        // The receipt exists only on the server, so the banner below shows only if the start from
        // the launcher downloads it before home opens.
        mServer.getServer().getStore().create("purchase_receipts", JsonParser.parseString("{\"user_id\":" + USER + ",\"purchase_order_id\":2,"
                + "\"platform_receipt\":\"monthly\",\"trial_mode\":1,\"starts_at\":" + now + ",\"expires_at\":" + (now + 73 * 3600000L) + "}").getAsJsonObject());
        HomeWidgetActivity home = startHome(launcher());
        assertEquals(View.VISIBLE, home.findViewById(R.id.trial_banner).getVisibility());

        // Quizzes -> Fundamentals opens the quiz, not the paywall.
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView categories = home.findViewById(R.id.list);
        // Builds the row at position 1, the category the comment above names, and clicks it as a
        // tap would.
        categories.getAdapter().getView(1, null, categories).performClick();
        // The quiz pager is what starts, so the downloaded receipt already counts as access.
        assertEquals(ViewPagerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromAScreenOpenedFromATabShowsThatTabWithItsList() {
        signIn();
        ActivityController<HomeWidgetActivity> controller = Robolectric.buildActivity(HomeWidgetActivity.class,
                launch(HomeWidgetActivity.class, navigationItem("internal_landing", 0))).setup();
        HomeWidgetActivity home = controller.get();
        // Waits until the home screen has no loader running, so no load still under way can change
        // the tab after it is chosen.
        waitFor(() -> !LoaderManager.getInstance(home).hasRunningLoaders());
        BottomNavigationView tabs = home.findViewById(R.id.bottom_navigation);
        tabs.setSelectedItemId(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView categories = home.findViewById(R.id.list);
        categories.getAdapter().getView(1, null, categories).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity() != null);

        // the user comes back from the screen the tab's list opened
        controller.pause().stop().restart().start().resume();
        // time for a load of the tabs, had the return started one
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both the tab and the very same ListView instance must remain, so a return must not
        // rebuild the list.
        assertEquals(2, tabs.getSelectedItemId());
        assertEquals(categories, home.findViewById(R.id.list));
    }

    @Test
    public void aTopicOnTheServerReachesAnOrdinaryUserAfterTheNextStart() {
        // A user other than USER, who has no receipts in the server store.
        signIn(USER + 10);
        mServer.getServer().getStore().put("topics", 9911, JsonParser.parseString("{\"title\":\"Sepsis\",\"topic_type\":\"Standard\"}").getAsJsonObject());
        // Links topic 9911 to category 2 as visible, which is how the topic reaches that
        // category's list.
        mServer.getServer().getStore().put("product_associations", 9912, JsonParser.parseString(
                "{\"category_id\":2,\"asset_id\":9911,\"asset_type\":\"Topic\",\"visibility\":true}").getAsJsonObject());
        // Only the start's sync can bring the new topic into the local database.
        startHome(launcher());
        // The start's content sync brings it to the list of the Topics tab's category.
        NavigationItemAsset category = navigationItem("topics", 0);
        // The extra int picks the category, 2, to match the association's category_id.
        category.setExtraInt(2);
        waitFor(() -> {
            List<String> topics = new ArrayList<>();
            // Runs the search loader's work right here on each poll and reads the topics of its
            // first navigation item; each asset is cast to TopicAsset, so anything else there
            // fails the test.
            for (BaseAsset topic : new SearchLoader(mContext, category, new HashMap<>(), null).loadInBackground().navigationItemAssets.get(0).getAssets()) {
                topics.add(((TopicAsset) topic).getTitle());
            }
            return topics.contains("Sepsis");
        });
    }

    @Test
    public void aTappedMessageNotificationOpensThatMessage() {
        signIn();
        // The store's create returns the saved object with its new id, which the tap then refers
        // to.
        JsonObject message = mServer.getServer().getStore().create("messages", JsonParser.parseString(
                "{\"type\":\"text_message\",\"title\":\"Exam tips\",\"text\":\"Sleep well.\",\"created_at\":" + System.currentTimeMillis() + "}").getAsJsonObject());
        // The broadcast, received as Android receives it: by a receiver made for it.
        new NotificationTappedReceiver().onReceive(mContext, new Intent("com.fentetec.mobile.sdk.NOTIFICATION_TAPPED")
                .putExtra("com.fentetec.mobile.sdk.MESSAGE_ID", message.get("id").getAsString()));
        // That started intent goes to the splash, as a tap would deliver it.
        HomeWidgetActivity home = startHome(shadowOf((Application) mContext).getNextStartedActivity());
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        NavigationItemAsset opened = navigationItem(shadowOf(home).getNextStartedActivity());
        assertEquals("internal_fentetec_message", opened.getNavigationDestination());
        // The message id travels in the item's extra bundle, so the screen that opens knows which
        // message to show.
        assertEquals(message.get("id").getAsString(), opened.getExtraBundle().getString("key_message_id"));
    }

    @Test
    public void theGraduationDateSetAfterTheStudyGoalOpensTheThirdTransitionMessageWithItsBanner() {
        // The helper as this application's start makes it, observing its profile.
        TransitionHelper.destroy();
        TransitionHelper.initialize(mContext);
        signIn();
        // The graduation date is 14 days and one hour before now: 14 × 86,400,000 + 3,600,000 =
        // 1,213,200,000 ms back.
        String[][] entries = {{"study_goal", "20"}, {"expected_graduation_date", String.valueOf(System.currentTimeMillis() - 14 * 86400000L - 3600000L)}};
        // Saved in order, study goal first, as the test's name asks.
        for (String[] entry : entries) {
            UserProfileStateEntry userProfileStateEntry = new UserProfileStateEntry();
            userProfileStateEntry.setKey(entry[0]);
            userProfileStateEntry.setValue(entry[1]);
            AssetHelper.saveState(mContext, userProfileStateEntry);
            // Idles after each save so each profile change is handled before the next one is
            // written.
            shadowOf(Looper.getMainLooper()).idle();
        }
        HomeWidgetActivity home = Robolectric.buildActivity(HomeWidgetActivity.class,
                launch(HomeWidgetActivity.class, navigationItem("internal_landing", 0))).setup().get();
        // No wait here: the transition message is expected to have started as soon as setup ends.
        Intent message = shadowOf(home).getNextStartedActivity();
        assertEquals(3, navigationItem(message).getExtraBundle().getInt("args_message_index"));
        waitFor(() -> home.findViewById(R.id.dashboard_widget_transition) != null);
        // The text is searched inside the transition widget only, since other widgets may also
        // hold a view with id text.
        TextView banner = ((ViewGroup) home.findViewById(R.id.dashboard_widget_transition)).findViewById(R.id.text);
        assertEquals("Took your exam? Tell us how it went.", banner.getText().toString());
    }

    @Test
    public void aClassificationChangedOnTheServerOpensTheFourthTransitionMessageAtTheNextStart() {
        TransitionHelper.destroy();
        TransitionHelper.initialize(mContext);
        signIn();
        // The classification is set on the server and reaches the app through the next start's
        // sync.
        mServer.getServer().getStore().put("users", USER, JsonParser.parseString("{\"classification\":\"student\"}").getAsJsonObject());
        startHome(launcher());
        // the student enters the program end date
        UserProfileStateEntry programEnd = new UserProfileStateEntry();
        programEnd.setKey("program_end_date");
        // A program end date 90 days ahead, 90 × 86,400,000 ms, written locally as the student
        // would enter it.
        programEnd.setValue(String.valueOf(System.currentTimeMillis() + 90 * 86400000L));
        AssetHelper.saveState(mContext, programEnd);
        shadowOf(Looper.getMainLooper()).idle();

        // The server now says graduate; the change must be noticed at the following start.
        mServer.getServer().getStore().put("users", USER, JsonParser.parseString("{\"classification\":\"graduate\"}").getAsJsonObject());
        HomeWidgetActivity home = startHome(launcher());
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        NavigationItemAsset message = navigationItem(shadowOf(home).getNextStartedActivity());
        assertEquals(4, message.getExtraBundle().getInt("args_message_index"));
        // The parcelable is read with an explicit type so its prompt_name field can be checked.
        assertEquals("new_stage", message.getExtraBundle().<Message>getParcelable("args_message").prompt_name);
    }

    @Test
    public void optionsItemsOpenTheProfileAndTheMessagesAndUpGoesBack() {
        NavigationItemAsset about = new NavigationItemAsset();
        about.setNavigationDestination("about");
        // ViewActivity opens straight on the about item; no user is signed in here.
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class, launch(ViewActivity.class, about)).setup().get();
        ShadowActivity shadowActivity = shadowOf(activity);

        shadowActivity.clickMenuItem(R.id.user_account);
        Intent profile = shadowActivity.getNextStartedActivity();
        assertEquals(UserAccountActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("user_account", navigationItem(profile).getNavigationDestination());

        // The messages open in this generic screen, in place of its fragment.
        shadowActivity.clickMenuItem(R.id.action_messages);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mFragmentManager.findFragmentById(R.id.container) instanceof FentetecMessageStreamFragment);

        // Up goes back to the screen's own fragment, then leaves the screen.
        shadowActivity.clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mFragmentManager.findFragmentById(R.id.container) instanceof AboutFragment);
        shadowActivity.clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchListsTheSeededTopicsMatchingTheQuery() {
        signIn();
        NavigationItemAsset search = new NavigationItemAsset();
        search.setNavigationDestination("search");
        search.setExtraString("heart");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, launch(SearchActivity.class, search)).setup().get();
        // Both titles in this order; the helper also checks the topics tab belongs to the query
        // "heart".
        assertEquals(List.of("Cardiovascular System", "Heart Sounds"), topics(activity, "heart"));
    }

    @Test
    public void searchWithoutResultsSuggestsTheNearestWordAndATapSearchesIt() {
        signIn();
        NavigationItemAsset search = navigationItem("search", 0);
        // A misspelled query that finds nothing, so the screen offers the nearest word in place of
        // results.
        search.setExtraString("Hart");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, launch(SearchActivity.class, search)).setup().get();
        TextView suggestion = activity.findViewById(R.id.suggestion);
        waitFor(() -> suggestion.getVisibility() == View.VISIBLE);
        assertEquals("Did you mean heart?", suggestion.getText().toString());
        // Tapping the suggestion runs a new search; the helper waits for a topics tab whose query
        // is the suggested word.
        suggestion.performClick();
        assertEquals(List.of("Cardiovascular System", "Heart Sounds"), topics(activity, "heart"));
    }

    @Test
    public void voiceSearchShortcutOpensTheRecognizerAndSearchesWhatItHeard() {
        signIn();
        // Publishes the dynamic shortcuts the test then looks through; get() throws if none has
        // the label Voice Search, failing the test.
        ShortcutsHelper.updateShortcuts(mContext);
        ShortcutInfo voiceSearch = mContext.getSystemService(ShortcutManager.class).getDynamicShortcuts().stream()
                .filter(shortcut -> "Voice Search".contentEquals(shortcut.getShortLabel())).findFirst().get();
        // The shortcut's intent passes splash, home and search in turn, each started from the
        // intent the one before it started.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, voiceSearch.getIntent()).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        HomeWidgetActivity home = Robolectric.buildActivity(HomeWidgetActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        // The system's recognizer answers with what it heard.
        ShadowActivity.IntentForResult recognizer = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.intent.getAction());
        // Answers as a recognizer would: RESULT_OK and a list of heard phrases, of which the
        // search uses "heart".
        shadowOf(search).receiveResult(recognizer.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("heart"))));
        assertEquals(List.of("Cardiovascular System", "Heart Sounds"), topics(search, "heart"));
    }

    @Test
    public void learningModuleListsItsSectionsAndCountsWhatIsOpened() {
        LearningModuleActivity module = openModule();
        ViewGroup sections = module.findViewById(R.id.sections);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < sections.getChildCount(); i++) {
            View child = sections.getChildAt(i);
            // A section row is either a TextView itself or a layout whose text sits in the view
            // with id content.
            texts.add(((TextView) (child instanceof TextView ? child : child.findViewById(R.id.content))).getText().toString());
        }
        assertEquals("Patient Safety", module.getTitle().toString());
        // Only the first four sections are checked; the quiz step is read at index 4 in the next
        // test.
        assertEquals(List.of("Know the body", "Heart Sounds", "Taking a Blood Pressure", "Infection control"), texts.subList(0, 4));

        // The video plays in the player; the module counts it viewed.
        sections.getChildAt(2).performClick();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(module).getNextStartedActivity()).setup().get();
        assertEquals("Taking a Blood Pressure", player.getTitle().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_view).getVisibility());
        // Reloading module 1 shows one item viewed, the video just opened.
        assertEquals(1, AssetHelper.loadLearningModuleAssetForCards(mContext.getContentResolver(), 1).getViewedItems());
    }

    @Test
    public void learningModuleQuizStepShowsItsQuestionAndOpensIt() {
        LearningModuleActivity module = openModule();
        // Index 4 is the quiz step, whose row shows the question's text.
        View step = ((ViewGroup) module.findViewById(R.id.sections)).getChildAt(4);
        assertEquals("Put the steps of hand washing in order.", ((TextView) step.findViewById(R.id.content)).getText().toString());
        step.performClick();
        ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, shadowOf(module).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the question side of the card, loaded from its category
        Fragment page = pager.mFragmentManager.getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.flashcard_container);
        assertEquals("Ordered Response", ((FlashcardAsset) page.requireArguments().getParcelable("key_flashcard")).getQuestionType());
    }

    @Test
    public void pagerShowsTheFlashcardsHandedToItFromTheMetersIndex() {
        signIn();
        // A search screen serves only as a host for the start; its bookmarks item has no bearing
        // on the pager.
        Activity host = Robolectric.buildActivity(SearchActivity.class, launch(SearchActivity.class, navigationItem("bookmarks", 0))).setup().get();
        ArrayList<FlashcardAsset> flashcards = new ArrayList<>(AssetHelper.loadFlashcards(mContext, 1, false));
        // A meter sized to the flashcard list, all other counts zero; only its index matters here.
        ProgressMeterData meter = new ProgressMeterData(mContext, flashcards.size(), 0, 0, 0, 0, 0, false, 0, null);
        // Index 2 is the page the pager must open on.
        meter.setIndex(2);
        FragmentFactory.setFragment(host, navigationItem("flashcard_category", 1), flashcards, meter);
        ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(flashcards.size(), pager.mAdapter.getCount());
        // The pager opens on the meter's index, not on the first card.
        assertEquals(2, pager.mViewPager.getCurrentItem());
        assertTrue(pager.mFragmentManager.getFragments().get(0) instanceof QuestionContainerFragment);
    }

    /**
     * The titles of the topics tab once the search screen shows the results of the query.
     */
    private static List<String> topics(SearchActivity activity, String query) {
        // Waits until the search has pages; with no Topics page the list comes back empty and the
        // caller's assert fails.
        waitFor(() -> activity.mAdapter.getCount() > 0);
        List<String> topics = new ArrayList<>();
        for (int i = 0; i < activity.mAdapter.getCount(); i++) {
            if ("Topics".contentEquals(activity.mAdapter.getPageTitle(i))) {
                NavigationItemAsset tab = activity.mAdapter.getItem(i).requireArguments().getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
                // Checks the tab belongs to this query, so results left from an earlier search
                // cannot pass.
                assertEquals(query, tab.getExtraString());
                for (BaseAsset asset : tab.getAssets()) {
                    topics.add(((TopicAsset) asset).getTitle());
                }
            }
        }
        return topics;
    }

    /**
     * Opens the seeded module as the app does, for a signed-in user.
     */
    private LearningModuleActivity openModule() {
        // Signs in first, since the module is loaded for the active user.
        signIn();
        Activity host = Robolectric.buildActivity(SearchActivity.class, launch(SearchActivity.class, navigationItem("bookmarks", 0))).setup().get();
        // Starts the learning module screen from the host for module 1, as a tap on the module
        // would.
        FragmentFactory.setFragment(host, navigationItem("learning_module", 1));
        return Robolectric.buildActivity(LearningModuleActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private void signIn() {
        signIn(USER);
    }

    /**
     * A signed-in user of the app, whom the server knows too and who was asked for the permissions before.
     */
    private void signIn(int id) {
        // An empty server record, so the server knows the id the app will sync as.
        mServer.getServer().getStore().put("users", id, new JsonObject());
        // commit() writes at once, so the screens built next already find the permissions marked
        // as asked.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("prefs_checked_permissions", true).commit();
        ContentValues user = new ContentValues();
        user.put("id", id);
        user.put("first_name", "Ada");
        user.put("authentication_token", "token");
        mContext.getContentResolver().insert(DatabaseContract.User.CONTENT_URI, user);
        // Makes this user the one the screens load.
        UserHelper.setActiveUser(mContext, id);
        // who answered the seeded questionnaire (of the recommended queue widget) at an earlier start
        ContentValues answered = new ContentValues();
        // Marks questionnaire 14 as answered with an empty response, so the splash goes on home
        // without asking it.
        answered.put("questionnaire_id", "14");
        answered.put("hlt_user_id", id);
        answered.put("response", "[]");
        mContext.getContentResolver().insert(DatabaseContract.QuestionnaireState.CONTENT_URI, answered);
    }

    private Intent launcher() {
        // The same intent the system launcher uses to start the app.
        return mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
    }

    /**
     * Starts the app with the intent, as the splash goes on to the home screen.
     */
    private HomeWidgetActivity startHome(Intent intent) {
        // Builds the splash, waits until it starts its next screen, then builds home from that
        // intent.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(HomeWidgetActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    private Intent launch(Class<?> activity, NavigationItemAsset navigationItemAsset) {
        // Puts the item in a bundle under the navigation item key, inside the intent extra: the
        // shape navigationItem(Intent) reads back.
        Bundle bundle = new Bundle();
        bundle.putParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET, navigationItemAsset);
        return new Intent(mContext, activity).putExtra(FragmentFactory.KEY_INTENT_EXTRA, bundle);
    }

    private static NavigationItemAsset navigationItem(String destination, int resourceId) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(destination);
        navigationItemAsset.setResourceId(resourceId);
        return navigationItemAsset;
    }

    private static NavigationItemAsset navigationItem(Intent intent) {
        // An intent without that bundle makes this throw a NullPointerException, which fails the
        // test at this point.
        return intent.getBundleExtra(FragmentFactory.KEY_INTENT_EXTRA).getParcelable(FragmentFactory.KEY_NAVIGATION_ITEM_ASSET);
    }

    /**
     * Lets the loaders' background work and the main thread run until the condition holds.
     */
    private static void waitFor(BooleanSupplier condition) {
        // At most 1000 rounds of a 10 ms sleep, so about 10 seconds plus the idling; the sleep
        // gives background loads time, and the idle runs what they posted to the main thread.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being ignored.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so one that never held fails here with a plain
        // assertion error.
        assertTrue(condition.getAsBoolean());
    }
}
