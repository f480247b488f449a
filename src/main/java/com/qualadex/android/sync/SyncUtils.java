package com.qualadex.android.sync;
// PROVISIONAL: to be completed by the sync work

/**
 * Starts the syncs of the local database with the server.
 */
public class SyncUtils {

    /**
     * Requests a content sync, e.g. after a schema upgrade asked for models to be synced again.
     */
    public static void syncContent() {
    }
}
