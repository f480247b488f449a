/*
 * Drives the account screens in a UserAccountActivity built from the intent that FragmentFactory
 * starts, with mServer supplying the server store the app talks to. Each test types into fields,
 * clicks buttons and idles the main looper. For network work, it polls with waitFor until a field
 * error appears or the activity finishes. Outcomes are read from UserHelper's active user, users
 * saved through AssetHelper, the activity's result code and the server store's records.
 */
package com.qualadex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.loader.CountdownLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.server.ServerStandInRule;
import com.qualadex.server.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * The account screens as the splash opens them (FragmentFactory.startUserAccountActivityForResults),
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentsTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own rule and server store
     * to seed and inspect.
     */
    @Rule
    public ServerStandInRule mServer = new ServerStandInRule();

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Set by open or openProfile; type and the tests read views from it, so one of these must run
     * first.
     */
    private UserAccountActivity mActivity;

    /**
     * The splash is a plain Activity that only records the intent
     * startUserAccountActivityForResults starts. The screen code picks the first fragment: 105
     * gives WelcomeFragment in the test below. The looper is idled before the lookup so the
     * fragment transaction has run and R.id.container holds the fragment.
     */
    private BaseUserAccountFragment open(int screen) {
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentFactory.startUserAccountActivityForResults(splash, new Intent(), null, screen);
        // getNextStartedActivity takes the recorded intent, so a second call would not see it
        // again.
        mActivity = Robolectric.buildActivity(UserAccountActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (BaseUserAccountFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Idling after setText runs any work the text change posted, such as re-enabling buttons,
     * before the next step.
     */
    private void type(int id, String text) {
        ((TextView) mActivity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits at most 500 × 10 ms and does not assert itself; the assertion that follows reports a
     * timeout.
     */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns null when the holder shows no error, so assertEquals compares against null rather
     * than throwing.
     */
    private static String error(TextInputLayout holder) {
        return holder.getError() != null ? holder.getError().toString() : null;
    }

    @Test
    public void welcomeLeadsToSignUpAndToSignIn() {
        assertTrue(open(105) instanceof WelcomeFragment);
        mActivity.findViewById(R.id.btn_create_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignUpFragment);

        // Popping the back stack returns to the welcome screen, so its sign-in button is in the
        // view again.
        mActivity.getSupportFragmentManager().popBackStackImmediate();
        mActivity.findViewById(R.id.btn_sign_in).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignInFragment);
    }

    @Test
    public void wrongEmailShowsTheFormsError() {
        BaseUserAccountFragment signIn = open(100);
        // The address has no '@', and with it the sign-in button stays disabled.
        type(R.id.email, "jane.example.com");
        type(R.id.password, "password1");
        assertFalse(mActivity.findViewById(R.id.btn_sign_in).isEnabled());

        // The GO action on the password field still submits, which validates the email and puts
        // the error on the email holder. The active user stays 0, the same value seen after
        // sign-out.
        signIn.mPasswordInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(mContext.getString(R.string.ua_sorry_email_invalid), error(signIn.mEmailInputHolder));
        assertEquals(0, UserHelper.getActiveUser(mContext));
    }

    @Test
    public void signInStoresAndActivatesTheServersUser() throws Exception {
        JsonObject account = new JsonObject();
        account.addProperty("first_name", "Jane");
        // The account is created directly in the store with password1; signUp returns a JSON
        // object whose "id" is the server id asserted later.
        int id = mServer.getServer().getStore().signUp("jane@example.com", "password1", account).get("id").getAsInt();
        BaseUserAccountFragment signIn = open(100);
        type(R.id.email, "jane@example.com");
        // The wrong password is tried first, and the server's rejection appears on the password
        // holder.
        type(R.id.password, "password2");
        mActivity.findViewById(R.id.btn_sign_in).performClick();
        waitFor(() -> signIn.mPasswordInputHolder.getError() != null);
        assertEquals(mContext.getString(R.string.ua_wrong_email_or_password), error(signIn.mPasswordInputHolder));

        type(R.id.password, "password1");
        mActivity.findViewById(R.id.btn_sign_in).performClick();
        // A successful sign-in finishes the activity with RESULT_OK. The server's id becomes the
        // active user, and its first name is saved locally.
        waitFor(() -> mActivity.isFinishing());
        assertEquals(id, UserHelper.getActiveUser(mContext));
        assertEquals("Jane", AssetHelper.loadUser(mContext, id).getFirstName());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
    }

    @Test
    public void signUpCreatesTheAccountAndSignsIn() throws Exception {
        // Nothing is seeded. The store must afterwards hold a user with the typed email, and a
        // store-side signIn with the same password must succeed.
        open(101);
        type(R.id.first_name, "Sam");
        type(R.id.email, "sam@example.com");
        type(R.id.password, "password1");
        mActivity.findViewById(R.id.btn_create_account).performClick();
        waitFor(() -> mActivity.isFinishing());
        int id = UserHelper.getActiveUser(mContext);
        assertEquals("sam@example.com", mServer.getServer().getStore().get("users", id).get("email").getAsString());
        assertEquals("Sam", AssetHelper.loadUser(mContext, id).getFirstName());
        assertTrue(mServer.getServer().getStore().signIn("sam@example.com", "password1") != null);
    }

    /**
     * Saves user 9350 locally and makes it active without touching the server. The profile is then
     * opened by letting FragmentFactory.setFragment start UserAccountActivity for the
     * "user_account" destination from a blank activity.
     */
    private void openProfile() {
        JsonObject account = new JsonObject();
        account.addProperty("id", 9350);
        account.addProperty("email", "kim@example.com");
        AssetHelper.saveUser(mContext, AssetFactory.createAssetFromResponse(UserAsset.class, account));
        UserHelper.setActiveUser(mContext, 9350);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationItemAsset profile = new NavigationItemAsset();
        profile.setNavigationDestination("user_account");
        FragmentFactory.setFragment(home, profile);
        mActivity = Robolectric.buildActivity(UserAccountActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the grandparent of the first view showing the text, the row that holds that label. It
     * throws IndexOutOfBoundsException if no view shows the text.
     */
    private void tapProfileItem(String text) {
        ArrayList<View> found = new ArrayList<>();
        mActivity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profileShowsTheUserAndSignsOut() {
        openProfile();
        ArrayList<View> found = new ArrayList<>();
        mActivity.getWindow().getDecorView().findViewsWithText(found, "kim@example.com", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        tapProfileItem(mContext.getString(R.string.sign_out));
        assertEquals(0, UserHelper.getActiveUser(mContext));
        // Sign-out resets the active user to 0 and starts SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void examDateSetInTheProfileIsCountedDownAndReachesTheServer() throws Exception {
        openProfile();
        tapProfileItem(mContext.getString(R.string.important_dates));
        ListView fields = mActivity.findViewById(R.id.list);
        // Position 2 of the list is the exam date row. getView with a null convertView builds it
        // fresh, and clicking it opens the date picker.
        View examDate = fields.getAdapter().getView(2, null, fields);
        assertEquals("Exam date", ((TextView) examDate.findViewById(R.id.content)).getText().toString());
        examDate.performClick();
        // A day 12 days from today is picked, so the countdown reads "12 days until your test"
        // whatever today is.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 12);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The loader is run synchronously on the test thread.
        assertEquals("12 days until your test", new CountdownLoader(mContext, null).loadInBackground());

        Store store = mServer.getServer().getStore();
        // The profile state reaches the server asynchronously, so the store is polled until user
        // 9350 has a row, which must have the key estimated_test_date.
        waitFor(() -> !store.list("user_profile_states", Map.of("user_id", "9350")).isEmpty());
        assertEquals("estimated_test_date", store.list("user_profile_states", Map.of("user_id", "9350")).get(0).get("key").getAsString());
    }
}
