package com.qualadex.android.provider;

import android.net.Uri;

/**
 * Flags that travel on a content URI as query parameters, which the URI matcher ignores, and the
 * projection form of a DISTINCT query.
 */
public class DatabaseContractHelper {

    /**
     * Marks a URI used by the sync adapter; the provider sends no change notification for it.
     */
    private static final String PARAMETER_CALLER_IS_SYNC_ADAPTER = "caller_is_sync_adapter";

    /**
     * The user whose rows the URI reads or writes, in place of the active user.
     */
    private static final String PARAMETER_OVERRIDE_USER_ID = "override_user_id";

    /**
     * Asks the provider for a SELECT DISTINCT over the whole projection.
     */
    private static final String PARAMETER_DISTINCT = "distinct";

    /**
     * The user id the URI carries, or null when it carries none and the active user applies.
     */
    public static String getOverrideUserId(Uri uri) {
        return uri.getQueryParameter(PARAMETER_OVERRIDE_USER_ID);
    }

    /**
     * The same URI, reading or writing the given user's rows.
     */
    public static Uri setUriOverrideUserId(Uri uri, String userId) {
        return uri.buildUpon().appendQueryParameter(PARAMETER_OVERRIDE_USER_ID, userId).build();
    }

    /**
     * The same URI, flagged as coming from the sync adapter.
     */
    public static Uri setUriAsCalledFromSyncAdapter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(PARAMETER_CALLER_IS_SYNC_ADAPTER, "true").build();
    }

    /**
     * Whether the URI was flagged by {@link #setUriAsCalledFromSyncAdapter(Uri)}.
     */
    public static boolean isUriCalledFromSyncAdapter(Uri uri) {
        return uri.getBooleanQueryParameter(PARAMETER_CALLER_IS_SYNC_ADAPTER, false);
    }

    /**
     * Whether the URI asks for distinct rows.
     */
    public static boolean isQueryDistinct(Uri uri) {
        return uri.getBooleanQueryParameter(PARAMETER_DISTINCT, false);
    }

    /**
     * The same URI, asking for distinct rows.
     */
    public static Uri setUriQueryDistinct(Uri uri) {
        return uri.buildUpon().appendQueryParameter(PARAMETER_DISTINCT, "true").build();
    }

    /**
     * The first column of a projection that makes the query return distinct rows, e.g.
     * "DISTINCT topics.id"; the result column keeps the column's own name.
     */
    public static String formatQueryDistinctParameter(String column) {
        return "DISTINCT " + column;
    }
}
