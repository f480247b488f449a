package com.qualadex.android.sync;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.UserAsset;

/**
 * The user sync, queued as work that runs in the background one after the other: the signed-in
 * user's changed states and receipts go up to the server, and the server's come back (see
 * {@link SyncUtils}).
 */
public class SyncUserService {

    /**
     * The work of a whole user sync: the user's record and every state.
     */
    static final int WORK_ALL = 0;

    /**
     * The work after a purchase: the receipts.
     */
    static final int WORK_PURCHASE_RECEIPTS = 1;

    /**
     * The work after the profile changed: the user's profile states.
     */
    static final int WORK_USER_PROFILE_STATES = 2;

    /**
     * Queues a whole user sync.
     */
    public static void enqueueWork(@NonNull Context context) {
        enqueueWork(context, WORK_ALL);
    }

    /**
     * Queues a user sync of the given work, e.g. 1 for the receipts after a purchase.
     */
    public static void enqueueWork(@NonNull Context context, int work) {
        Context appContext = context.getApplicationContext();
        SyncUtils.sExecutor.execute(() -> onHandleWork(appContext, work));
    }

    /**
     * Runs a user sync for the signed-in user; nothing without one.
     *
     * @return false when the sync failed (the changes stay marked for the next one)
     */
    static boolean onHandleWork(@NonNull Context context, int work) {
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        Debug.v("work: %d, user: %s", work, user);
        return user == null || SyncUtils.syncUser(context, user, true,
                work == WORK_PURCHASE_RECEIPTS ? "purchase_receipts" : work == WORK_USER_PROFILE_STATES ? "user_profile_states" : null);
    }
}
