package com.qualadex.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.model.App;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

/**
 * The signed-in user of the app: who it is, what it may upgrade to, and what it keeps on this
 * device (recent searches, the upgrade popup seen).
 */
public class UserHelper {

    private static final String PREFS_ACTIVE_USER_ID = "active_user_id";
    private static final String PREFS_RECENT_SEARCHES = "recent_searches_";
    private static final String PREFS_VIEWED_UPGRADE_SCREEN_POPUP = "viewed_upgrade_screen_popup_";

    /**
     * How many recent searches are kept.
     */
    private static final int RECENT_SEARCHES_MAX = 10;

    /**
     * What the user may buy, decided from the user's receipts: the highest order it owns outright
     * (a free order counts), the highest order it owns through a running trial and the order of
     * its latest trial that has run out.
     */
    public static class UpgradeStatus {

        public enum Status {
            /** The user owns the highest order on sale (or nothing is on sale). */
            NO_UPGRADE_AVAILABLE,
            /** An order above what the user owns is on sale. */
            UPGRADE_AVAILABLE,
            /** The user has a running trial. */
            TRIAL_ACTIVE,
            /** The user's trial ran out and nothing is paid for. */
            TRIAL_EXPIRED
        }

        public Status status;
        @Nullable
        public PurchaseOrderAsset highestTrialActivePurchaseOrder;
        @Nullable
        public PurchaseOrderAsset latestTrialExpiredPurchaseOrder;
        @Nullable
        public PurchaseOrderAsset highestNonTrialActivePurchaseOrder;
    }

    /**
     * The id of the active user, or 0 when no user is signed in.
     */
    public static int getActiveUser(Context context) {
        return getPreferences(context).getInt(PREFS_ACTIVE_USER_ID, 0);
    }

    /**
     * Makes the user (its row stored with AssetHelper.saveUser) the signed-in one; 0 signs out.
     */
    public static void setActiveUser(@NonNull Context context, int userId) {
        Debug.v("userId: %d", userId);
        getPreferences(context).edit().putInt(PREFS_ACTIVE_USER_ID, userId).apply();
    }

    /**
     * The active user's upgrade status, from its receipts of the app's kind of purchase orders.
     */
    @NonNull
    public static UpgradeStatus getUpgradeStatus(@NonNull Context context) {
        String type = App.getInstance(context).getPurchaseOrderTypeName();
        long now = System.currentTimeMillis();
        UpgradeStatus upgradeStatus = new UpgradeStatus();
        // In order, so the last of each kind is the highest.
        for (PurchaseOrderAsset order : AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(), type, false, false, false, false, false)) {
            if (order.getPurchaseReceipt().isTrialMode()) {
                upgradeStatus.highestTrialActivePurchaseOrder = order;
            } else {
                upgradeStatus.highestNonTrialActivePurchaseOrder = order;
            }
        }
        // Latest expiry first.
        for (PurchaseOrderAsset order : AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(), type, true, false, false, false, true)) {
            PurchaseReceiptAsset receipt = order.getPurchaseReceipt();
            if (receipt.isTrialMode() && receipt.getExpiresAt() != 0 && receipt.getExpiresAt() <= now) {
                upgradeStatus.latestTrialExpiredPurchaseOrder = order;
                break;
            }
        }
        PurchaseOrderAsset owned = upgradeStatus.highestNonTrialActivePurchaseOrder;
        boolean available = type != null && !(owned != null
                ? AssetHelper.loadPurchaseOrdersAvailable(context.getContentResolver(), null, type, owned, false, false)
                : AssetHelper.loadAllPurchaseOrders(context.getContentResolver(), type, true, true)).isEmpty();
        if (!available) {
            upgradeStatus.status = UpgradeStatus.Status.NO_UPGRADE_AVAILABLE;
        } else if (upgradeStatus.highestTrialActivePurchaseOrder != null) {
            upgradeStatus.status = UpgradeStatus.Status.TRIAL_ACTIVE;
        } else if (upgradeStatus.latestTrialExpiredPurchaseOrder != null && (owned == null || owned.isFree())) {
            upgradeStatus.status = UpgradeStatus.Status.TRIAL_EXPIRED;
        } else {
            upgradeStatus.status = UpgradeStatus.Status.UPGRADE_AVAILABLE;
        }
        Debug.v("status: %s", upgradeStatus.status);
        return upgradeStatus;
    }

    /**
     * Whether the active user owns a paid order (not through a trial).
     */
    public static boolean isPaidUser(@NonNull Context context) {
        return !AssetHelper.loadPurchaseOrdersOwned(context.getContentResolver(), null, false, false, true, true, false).isEmpty();
    }

    /**
     * The active user's recent searches.
     *
     * @param newestFirst whether the newest comes first, else the oldest
     */
    @NonNull
    public static ArrayList<SavedSearch> getRecentSearches(@NonNull Context context, boolean newestFirst) {
        ArrayList<SavedSearch> savedSearches = new Gson().fromJson(getPreferences(context).getString(PREFS_RECENT_SEARCHES + getActiveUser(context), null),
                new TypeToken<ArrayList<SavedSearch>>() {}.getType());
        if (savedSearches == null) {
            savedSearches = new ArrayList<>();
        }
        if (newestFirst) {
            Collections.reverse(savedSearches);
        }
        return savedSearches;
    }

    /**
     * Adds a search as the newest, in place of the same one made before; the oldest beyond
     * {@link #RECENT_SEARCHES_MAX} are dropped.
     */
    public static void addRecentSearch(@NonNull Context context, @NonNull SavedSearch savedSearch) {
        ArrayList<SavedSearch> savedSearches = getRecentSearches(context, false);
        for (Iterator<SavedSearch> saved = savedSearches.iterator(); saved.hasNext(); ) {
            SavedSearch search = saved.next();
            if (search.id == savedSearch.id && Objects.equals(search.assetDestination, savedSearch.assetDestination)) {
                saved.remove();
            }
        }
        savedSearches.add(savedSearch);
        while (savedSearches.size() > RECENT_SEARCHES_MAX) {
            savedSearches.remove(0);
        }
        getPreferences(context).edit().putString(PREFS_RECENT_SEARCHES + getActiveUser(context), new Gson().toJson(savedSearches)).apply();
    }

    /**
     * Forgets the active user's recent searches.
     */
    public static void clearRecentSearches(@NonNull Context context) {
        getPreferences(context).edit().remove(PREFS_RECENT_SEARCHES + getActiveUser(context)).apply();
    }

    /**
     * Whether the active user has been shown the upgrade popup at start.
     */
    public static boolean hasViewedUpgradeScreenPopup(@NonNull Context context) {
        return getPreferences(context).getBoolean(PREFS_VIEWED_UPGRADE_SCREEN_POPUP + getActiveUser(context), false);
    }

    /**
     * Records that the active user has been shown the upgrade popup.
     */
    public static void setViewedUpgradeScreenPopup(@NonNull Context context) {
        getPreferences(context).edit().putBoolean(PREFS_VIEWED_UPGRADE_SCREEN_POPUP + getActiveUser(context), true).apply();
    }

    /**
     * Deletes one of the user's own quizzes: it is marked deleted, and the user sync tells the
     * server.
     *
     * @param userQuizId the quiz's id, as its navigation item carries it
     */
    public static void deleteUserQuiz(@NonNull Context context, int userQuizId) {
        Debug.v("userQuizId: %d", userQuizId);
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        values.put("synced", 0);
        context.getContentResolver().update(DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(userQuizId)), values, null, null);
    }

    private static SharedPreferences getPreferences(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
