/*
 * Drives one comment through its life against the local test server: it writes "Nice card" in
 * DiscussionDialogFragment, presses the positive button, waits until the server's store holds a
 * discussion and checks its message, resource id and display name. It then runs a DiscussionLoader
 * for flashcard 9501, binds the first loaded comment to a DiscussionItemHolder and chooses delete
 * from the comment's popup menu. The holder's callback result must be "true" and the store must be
 * empty again. Background work is awaited by polling through waitFor.
 */
package com.qualadex.android.viewholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.qualadex.android.R;
import com.qualadex.android.adapter.FlashcardBackAdapter;
import com.qualadex.android.dialog.DiscussionDialogFragment;
import com.qualadex.android.loader.DiscussionLoader;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.server.ServerStandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * A comment on a flashcard: written in the discussion dialog, sent to the server, loaded with the
 * card's discussion, and deleted by its writer from the comment's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionItemHolderTest {

    @Rule
    public ServerStandInRule mServer = new ServerStandInRule();

    @Test
    public void commentIsPostedLoadedAndDeleted() throws InterruptedException {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // User 9500 is made active and given a local row with first name "Ada", which the stored
        // discussion is expected to carry as display_name.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("active_user_id", 9500).commit();
        ContentValues user = new ContentValues();
        user.put("id", 9500);
        user.put("first_name", "Ada");
        activity.getContentResolver().insert(DatabaseContract.User.CONTENT_URI, user);
        FlashcardAsset flashcard = new FlashcardAsset();
        flashcard.setId(9501);

        DiscussionAsset newComment = new DiscussionAsset();
        newComment.setResourceType("flashcard");
        newComment.setResourceId(9501);
        // The new comment names only its resource type and id; the dialog supplies the message.
        DiscussionDialogFragment dialog = DiscussionDialogFragment.newInstance(newComment, false);
        dialog.show(activity.getSupportFragmentManager(), null);
        // Runs the show transaction now so getDialog returns the dialog.
        activity.getSupportFragmentManager().executePendingTransactions();
        // The dialog's EditText is taken as the first child of the AlertDialog's custom view
        // container.
        AlertDialog alertDialog = (AlertDialog) dialog.getDialog();
        ((EditText) ((ViewGroup) alertDialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Nice card");
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !mServer.getServer().getStore().list("discussions", Collections.emptyMap()).isEmpty());
        // The first created discussion is read back under id 1.
        JsonObject stored = mServer.getServer().getStore().get("discussions", 1);
        assertEquals("Nice card", stored.get("message").getAsString());
        assertEquals(9501, stored.get("resource_id").getAsInt());
        assertEquals("Ada", stored.get("display_name").getAsString());

        // A one-slot array so the listener lambda can store the result.
        DiscussionLoader.DiscussionData[] loaded = new DiscussionLoader.DiscussionData[1];
        DiscussionLoader loader = new DiscussionLoader(activity, flashcard);
        // Registers under id 0; the callback keeps the delivered DiscussionData.
        loader.registerListener(0, (l, data) -> loaded[0] = data);
        loader.startLoading();
        waitFor(() -> loaded[0] != null);
        DiscussionAsset comment = loaded[0].discussionAssets.get(0);
        assertTrue(comment.isTopLevel);
        assertEquals(9500, comment.getUserId());

        String[] dismissed = new String[1];
        // The callback records the result string the holder reports, expected to be "true" once
        // the delete has gone through.
        DiscussionItemHolder holder = new DiscussionItemHolder(activity, new FrameLayout(activity),
                new FlashcardBackAdapter(activity, null, new HashMap<>()), result -> dismissed[0] = result);
        holder.bindAsset(activity, comment);
        holder.itemView.findViewById(R.id.more_options).performClick();
        PopupMenu popupMenu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the delete item instead of tapping it.
        shadowOf(popupMenu).getOnMenuItemClickListener().onMenuItemClick(popupMenu.getMenu().findItem(R.id.delete));
        waitFor(() -> dismissed[0] != null);
        assertEquals("true", dismissed[0]);
        assertTrue(mServer.getServer().getStore().list("discussions", Collections.emptyMap()).isEmpty());
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and running the main looper each turn; on timeout it
     * returns quietly, leaving the next assertion to fail.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
