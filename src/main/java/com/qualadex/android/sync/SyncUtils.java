package com.qualadex.android.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.CrossSellAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DashboardWidgetsDeckAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.LibraryTaggingAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductAssociation;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Syncs the local database with the app's server, one sync after the other on a background
 * thread. The content: each model from its {@link Api} path, only what changed on the server
 * since the time kept for it in sync_history (0, e.g. after DatabaseHelper.requestModelSync,
 * takes all; models requested with priority come first). The user's states: each state table
 * from the path of its name, for the user, after the time kept in sync_user_history; the rows the
 * user changed (synced=0) are uploaded first and are never overwritten by the server's.
 */
public class SyncUtils {

    /**
     * The content models the server serves.
     */
    private static final List<Class<? extends BaseAsset>> MODELS = Arrays.asList(AppAsset.class, ClassificationAsset.class,
            UserProfileConfigurationAsset.class, ProductVarTypeAsset.class, ProductVarAsset.class, PurchaseOrderTypeAsset.class,
            PurchaseOrderAsset.class, NavigationIconAsset.class, NavigationGroupAsset.class, NavigationItemAsset.class,
            AppDashboardAsset.class, DashboardWidgetAsset.class, DashboardWidgetsDeckAsset.class, DeckAsset.class, CardAsset.class,
            CategoryTypeAsset.class, CategoryAsset.class, FlashcardAsset.class, AnswerAsset.class, CaseAsset.class,
            ImageAsset.class, HotspotAsset.class, AttachmentAsset.class, TopicAsset.class, AnnotationAsset.class,
            AssetAssociation.class, ProductAssociation.class, GroupingAsset.class, LearningModuleAsset.class,
            ModuleSectionAsset.class, ChecklistAsset.class, ChecklistItemAsset.class, TagAsset.class, LibraryTaggingAsset.class,
            CrossSellAsset.class);

    /**
     * The user's state tables, each named as its path on the server, with the columns that tell
     * one user's rows apart.
     */
    static final String[][] STATES = {
            {"purchase_receipts", "purchase_order_id", "platform_receipt"},
            {"flashcard_states", "flashcard_id", "category_id"},
            {"category_states", "category_id"},
            {"user_states"},
            {"user_quizzes", "category_id"},
            {"user_profile_states", "key"},
            {"bookmarks", "bookmarkable_id", "bookmarkable_type", "context_id", "context_type"},
            {"notes", "notable_id", "notable_type", "context_id", "context_type"},
            {"highlights", "highlight_text", "occurrence", "section_id", "resource_id", "resource_type"},
            {"topic_states", "topic_id"},
            {"attachment_states", "attachment_id"},
            {"asset_association_states", "asset_association_id"},
            {"rating_states", "rateable_id", "rateable_type", "rating_type"},
            {"checklist_states", "checklist_id"},
            {"possibility_of_passing"}
    };

    /**
     * How often the sync account runs the content sync, in hours.
     */
    private static final long SYNC_INTERVAL_HOURS = 24;

    /**
     * Runs the syncs, in the order they are asked for, and the sync account's periodic one.
     */
    static final ScheduledExecutorService sExecutor = Executors.newSingleThreadScheduledExecutor();

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private static Context sContext;
    private static boolean sContentSyncRequested;
    private static int sSyncAccountUserId;
    private static ScheduledFuture<?> sPeriodicSync;

    /**
     * Readies the syncs for the app (at every start): gives the signed-in user a sync account,
     * whose content sync runs now and then every {@link #SYNC_INTERVAL_HOURS} hours, and starts a
     * content sync that was asked for before (e.g. by a database upgrade).
     */
    public static synchronized void setupSyncAccount(@NonNull Context context) {
        sContext = context.getApplicationContext();
        int userId = UserHelper.getActiveUser(sContext);
        if (userId != sSyncAccountUserId && AssetHelper.loadUser(sContext, userId) != null) {
            Debug.v("sync account: %d", userId);
            if (sPeriodicSync != null) {
                sPeriodicSync.cancel(false);
            }
            Context appContext = sContext;
            sSyncAccountUserId = userId;
            sPeriodicSync = sExecutor.scheduleWithFixedDelay(() -> downloadContent(appContext), 0, SYNC_INTERVAL_HOURS, TimeUnit.HOURS);
        }
        if (sContentSyncRequested) {
            sContentSyncRequested = false;
            syncContent();
        }
    }

    /**
     * Starts a content sync; before {@link #setupSyncAccount(Context)} it waits for it.
     */
    public static synchronized void syncContent() {
        if (sContext == null) {
            sContentSyncRequested = true;
            return;
        }
        Context context = sContext;
        sExecutor.execute(() -> downloadContent(context));
    }

    /**
     * Downloads the user's record and states, as the server has them, into the database, keeping
     * the changes not uploaded yet; waits for them (off the main thread).
     */
    public static void downloadStates(@NonNull Context context, @NonNull UserAsset user) {
        syncUser(context, user, false, null);
    }

    /**
     * Starts the user sync, which uploads what the user changed.
     */
    public static void updateSyncLogic(@NonNull Context context, @NonNull UserAsset user) {
        SyncUserService.enqueueWork(context);
    }

    /**
     * Starts the upload of the user's profile states (e.g. the study goal).
     */
    public static void uploadUserProfileStates(@NonNull Context context) {
        SyncUserService.enqueueWork(context, SyncUserService.WORK_USER_PROFILE_STATES);
    }

    /**
     * Downloads the content that changed on the server.
     *
     * @return false when the server could not be reached or a model could not be stored (the
     * models before it are stored)
     */
    static boolean downloadContent(@NonNull Context context) {
        ContentResolver resolver = context.getContentResolver();
        HashMap<String, long[]> history = new HashMap<>();
        Cursor cursor = resolver.query(DatabaseContract.SyncHistory.CONTENT_URI, new String[]{"asset_uri", "updated_at", "priority"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                history.put(cursor.getString(0), new long[]{cursor.getLong(1), cursor.getLong(2)});
            }
            cursor.close();
        }
        ArrayList<Class<? extends BaseAsset>> models = new ArrayList<>(MODELS);
        Collections.sort(models, (one, other) -> Long.compare(get(history, other)[1], get(history, one)[1]));
        try {
            for (Class<? extends BaseAsset> model : models) {
                long since = get(history, model)[0];
                Response response = request(context, null, NetworkClient.Method.GET,
                        Uri.parse(url(context, model.getAnnotation(Api.class).path())).buildUpon()
                                .appendQueryParameter("updated_since", String.valueOf(since)).toString(), null);
                if (response.getCode() / 100 != 2) {
                    Debug.w("Content sync failed: " + model.getSimpleName() + ": " + response);
                    return false;
                }
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                JsonArray records = JsonParser.parseString(response.getBody()).getAsJsonArray();
                for (JsonElement record : records) {
                    operations.addAll(GSON.fromJson(record, model).createInsertDatabaseOperations());
                    since = Math.max(since, updatedAt(record.getAsJsonObject()));
                }
                ContentValues values = new ContentValues();
                values.put("asset_uri", model.getSimpleName());
                values.put("updated_at", since);
                operations.add(insert(DatabaseContract.SyncHistory.CONTENT_URI, values));
                resolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, operations);
                Debug.v("%s: %d records", model.getSimpleName(), records.size());
            }
        } catch (Exception e) {
            Debug.w(e);
            return false;
        }
        return true;
    }

    /**
     * Syncs the user's record and states (or one state table): uploads the changed rows if asked,
     * then downloads what changed on the server.
     *
     * @param table the one state table to sync, or null for the record and every table
     * @return false when the server could not be reached or refused a change; what is not
     * uploaded stays marked for the next sync
     */
    static boolean syncUser(@NonNull Context context, @NonNull UserAsset user, boolean upload, @Nullable String table) {
        try {
            boolean synced = table != null || downloadUser(context, user);
            for (String[] state : STATES) {
                if (table == null || table.equals(state[0])) {
                    synced = syncState(context, user, state, upload) && synced;
                }
            }
            Debug.v("user sync: %b", synced);
            return synced;
        } catch (Exception e) {
            Debug.w(e);
            return false;
        }
    }

    /**
     * Takes the server's record of the user, keeping the fields the server does not hold. A changed
     * classification is handed to the transition messages.
     */
    private static boolean downloadUser(@NonNull Context context, @NonNull UserAsset user) {
        Response response = request(context, user, NetworkClient.Method.GET, url(context, "users/" + user.getId()), null);
        if (response.getCode() / 100 != 2) {
            Debug.w("User download failed: " + response);
            return false;
        }
        JsonObject record = GSON.toJsonTree(user).getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : JsonParser.parseString(response.getBody()).getAsJsonObject().entrySet()) {
            record.add(field.getKey(), field.getValue());
        }
        UserAsset downloaded = GSON.fromJson(record, UserAsset.class);
        AssetHelper.saveUser(context, downloaded);
        TransitionHelper.getInstance().userChangedClassification(context, user.getClassification(), downloaded.getClassification());
        return true;
    }

    private static boolean syncState(@NonNull Context context, @NonNull UserAsset user, @NonNull String[] state, boolean upload) throws Exception {
        String table = state[0];
        String userId = String.valueOf(user.getId());
        Uri uri = DatabaseContractHelper.setUriOverrideUserId(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(
                "user_profile_states".equals(table) ? DatabaseContract.UserProfileStateEntries.CONTENT_URI
                        : "possibility_of_passing".equals(table) ? DatabaseContract.PossibilityOfPassingState.CONTENT_URI
                        : Uri.withAppendedPath(DatabaseContract.BASE_CONTENT_URI, table)), userId);
        ContentResolver resolver = context.getContentResolver();

        // Upload the changed rows, each to the server's record of the same row. The download
        // below does not take them back: storing a row again replaces it under a new _id, and its
        // delete trigger removes the rows tied to the old one (a flashcard state's answers).
        HashSet<String> changed = new HashSet<>();
        int uploaded = 0;
        Cursor cursor = resolver.query(uri, new String[]{table + ".*"}, table + ".synced=0", null, null);
        if (cursor == null) {
            return false;
        }
        String[] columns = cursor.getColumnNames();
        while (cursor.moveToNext()) {
            JsonObject row = new JsonObject();
            for (int i = 0; i < columns.length; i++) {
                int type = cursor.getType(i);
                row.add(columns[i], type == Cursor.FIELD_TYPE_INTEGER ? new JsonPrimitive(cursor.getLong(i))
                        : type == Cursor.FIELD_TYPE_FLOAT ? new JsonPrimitive(cursor.getDouble(i))
                        : type == Cursor.FIELD_TYPE_STRING ? new JsonPrimitive(cursor.getString(i)) : null);
            }
            String id = row.remove("_id").getAsString();
            row.remove("synced");
            String recordUrl = recordUrl(context, state, userId, row);
            if (upload && request(context, user, NetworkClient.Method.PUT, recordUrl, row.toString()).getCode() / 100 == 2) {
                ContentValues values = new ContentValues();
                values.put("synced", 1);
                resolver.update(uri, values, "_id=?", new String[]{id});
                uploaded++;
            }
            changed.add(recordUrl);
        }
        int rows = cursor.getCount();
        cursor.close();
        if (upload && uploaded < rows) {
            Debug.w("Upload failed: " + table);
            return false;
        }

        // Download the records that changed since the last time, but not over a changed row.
        long since = 0;
        cursor = resolver.query(DatabaseContractHelper.setUriOverrideUserId(DatabaseContract.SyncUserHistory.buildSyncUserHistoryUri(table), userId),
                new String[]{"updated_at"}, null, null, null);
        if (cursor != null) {
            since = cursor.moveToFirst() ? cursor.getLong(0) : 0;
            cursor.close();
        }
        Response response = request(context, user, NetworkClient.Method.GET, Uri.parse(url(context, table)).buildUpon()
                .appendQueryParameter("user_id", userId).appendQueryParameter("updated_since", String.valueOf(since)).toString(), null);
        if (response.getCode() / 100 != 2) {
            Debug.w("Download failed: " + table + ": " + response);
            return false;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(response.getBody()).getAsJsonArray()) {
            JsonObject record = element.getAsJsonObject();
            since = Math.max(since, updatedAt(record));
            if (!changed.contains(recordUrl(context, state, userId, record))) {
                ContentValues values = new ContentValues();
                for (String column : columns) {
                    JsonElement value = record.get(column);
                    if (!"_id".equals(column) && value != null) {
                        if (value.isJsonNull()) {
                            values.putNull(column);
                        } else {
                            values.put(column, value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()
                                    ? (value.getAsBoolean() ? "1" : "0") : value.isJsonPrimitive() ? value.getAsString() : value.toString());
                        }
                    }
                }
                values.put("synced", 1);
                operations.add(insert(uri, values));
            }
        }
        ContentValues values = new ContentValues();
        values.put("asset_uri", table);
        values.put("user_id", userId);
        values.put("updated_at", since);
        operations.add(insert(DatabaseContract.SyncUserHistory.CONTENT_URI, values));
        resolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, operations);
        if ("purchase_receipts".equals(table)) {
            // The sync's writes are not announced, so the purchase data is read again here.
            PurchaseOrderHelper.getInstance(context).recreate();
        }
        Debug.v("%s: %d uploaded, %d downloaded", table, uploaded, operations.size() - 1);
        return true;
    }

    /**
     * The address of the server's record of a state row: the table's path with the user and the
     * row's key columns as parameters, e.g. ".../topic_states?user_id=7&topic_id=12".
     */
    @NonNull
    private static String recordUrl(@NonNull Context context, @NonNull String[] state, @NonNull String userId, @NonNull JsonObject row) {
        Uri.Builder builder = Uri.parse(url(context, state[0])).buildUpon().appendQueryParameter("user_id", userId);
        for (int i = 1; i < state.length; i++) {
            JsonElement value = row.get(state[i]);
            builder.appendQueryParameter(state[i], value == null || value.isJsonNull() ? "" : value.getAsString());
        }
        return builder.toString();
    }

    @NonNull
    private static String url(@NonNull Context context, @NonNull String path) {
        return NetworkClient.getApiBaseUrl(context) + "/" + path;
    }

    @NonNull
    private static Response request(@NonNull Context context, @Nullable UserAsset user, @NonNull NetworkClient.Method method,
                                    @NonNull String url, @Nullable String body) {
        return new NetworkClient.Builder(context).setUrl(url).setMethod(method).setBody(body).setUserAsset(user).buildAndExecuteNow();
    }

    @NonNull
    private static ContentProviderOperation insert(@NonNull Uri uri, @NonNull ContentValues values) {
        return ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(uri)).withValues(values).build();
    }

    /**
     * When the server last changed the record (epoch ms); 0 when it does not say.
     */
    private static long updatedAt(@NonNull JsonObject record) {
        JsonElement updatedAt = record.get("updated_at");
        return updatedAt != null && updatedAt.isJsonPrimitive() ? updatedAt.getAsLong() : 0;
    }

    /**
     * A model's sync time and priority, {0, 0} when it has none yet.
     */
    @NonNull
    private static long[] get(@NonNull HashMap<String, long[]> history, @NonNull Class<?> model) {
        long[] row = history.get(model.getSimpleName());
        return row != null ? row : new long[2];
    }
}
