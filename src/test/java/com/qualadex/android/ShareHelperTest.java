/*
 * Drives the home share prompt and the flashcard share through a real activity. The prompt test
 * seeds a user who has never been shown the prompt, a free receipt from 10 days earlier and the
 * home_share_message config, then registers an app that accepts shared text. It shows the prompt,
 * taps Share, reads the chooser intent and checks that a second check shows nothing. The flashcard
 * test shares flashcard 4 using the share data stored in the seeded database. Every test idles the
 * main looper after a ShareHelper call, because the dialog and the started activity appear only
 * once it has run.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * The home screen's "share the app" prompt: shown once the delay after the free order has passed,
 * then never again after the user shares.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    /**
     * This id is both the active user preference and the inserted user's id.
     */
    private static final int USER = 9500;

    @Test
    public void homePromptSharesTheAppOnce() {
        // setup() takes the activity through its lifecycle, so a dialog can be shown on it.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("active_user_id", USER).commit();
        // A last-shown time of 0 means the prompt has never been shown to this user.
        insert(activity, DatabaseContract.User.CONTENT_URI, "id", USER, "first_name", "Ada", "last_shown_share_message", 0);
        // The free order was bought 10 days ago, which is past the config's message_delay of 3.
        insert(activity, DatabaseContract.PurchaseReceipts.CONTENT_URI, "purchase_order_id", 1, "platform_receipt", "free",
                "purchased_at", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(10), "starts_at", 0, "expires_at", 0);
        insert(activity, DatabaseContract.ProductVarTypes.CONTENT_URI, "id", 9501, "key", "home_share_message");
        // The config sets the dialog's title and button, the text and link to share, the sc value
        // added to the link, and the delay and interval.
        insert(activity, DatabaseContract.ProductVars.CONTENT_URI, "id", 9502, "product_var_type_id", 9501, "value",
                "{\"title\":\"Enjoying it?\",\"button_text\":\"Share\",\"message_text\":\"Study with me\","
                        + "\"url\":\"https://www.example.com/app\",\"sc\":\"home\",\"message_delay\":3,\"message_interval\":7}");
        addShareTarget(activity);

        // The check posts its work to the main looper, so the looper is idled before the dialog is
        // read.
        ShareHelper.checkHomeShareMessage(activity);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Showing the prompt records a non-zero last-shown time on the user row.
        assertNotEquals(0, AssetHelper.loadUser(activity, USER).getLastShownShareMessage());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the message, a colon, then the link with sc=home added as a query
        // parameter.
        assertEquals("Study with me:https://www.example.com/app?sc=home", share.getStringExtra(Intent.EXTRA_TEXT));
        // The shared flag is kept per user, with the user id appended to the preference key.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("prefs_home_shared_app_" + USER, false));

        // Shared: the prompt does not come back.
        ShadowDialog.reset();
        ShareHelper.checkHomeShareMessage(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void seededFlashcardShareTextJoinsTheLinkWithOneColon() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        addShareTarget(activity);
        // Flashcard 4's link gets sc=flashcard and fid=4. The text before it comes from the seeded
        // share data, and only one colon separates the two.
        ShareHelper.shareFlashcard(activity, ShareHelper.getFlashcardShareData(activity), 4, new HashMap<>());
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I am practising with this question: https://www.example.com/app?sc=flashcard&fid=4",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** An app that takes shared text, as the chooser needs one. */
    private static void addShareTarget(Context context) {
        ResolveInfo shareTarget = new ResolveInfo();
        shareTarget.activityInfo = new ActivityInfo();
        shareTarget.activityInfo.packageName = "com.example.mail";
        shareTarget.activityInfo.name = "com.example.mail.Compose";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), shareTarget);
    }

    /**
     * Takes column names and values in alternating pairs and stores every value as text. An odd
     * count throws when the last name has no value.
     */
    private static void insert(Context context, Uri uri, Object... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            values.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        context.getContentResolver().insert(uri, values);
    }
}
