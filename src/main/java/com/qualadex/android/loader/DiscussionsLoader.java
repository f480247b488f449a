package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.ArrayList;

/**
 * Loads the active user's comments from the server; an empty list when there are none or the
 * server cannot be reached.
 */
public class DiscussionsLoader extends Loader<ArrayList<DiscussionAsset>> {

    /**
     * Hears the comments a request found.
     */
    interface Listener {
        /**
         * @param discussions the comments, or null when the request failed
         */
        void onLoaded(@Nullable ArrayList<DiscussionAsset> discussions);
    }

    public DiscussionsLoader(@NonNull Context context) {
        super(context);
    }

    /**
     * The address of the comments on the server.
     */
    @NonNull
    public static String getDiscussionsUrl(@NonNull Context context) {
        return NetworkClient.getApiBaseUrl(context) + "/" + DiscussionAsset.class.getAnnotation(Api.class).path();
    }

    /**
     * Asks the server for the comments whose fields equal the query, e.g. "user_id=3", for the
     * active user; the listener hears them on the main thread.
     */
    static void load(@NonNull Context context, @NonNull String query, @NonNull Listener listener) {
        new NetworkClient.Builder(context)
                .setUrl(getDiscussionsUrl(context) + "?" + query)
                .setUserAsset(AssetHelper.loadUser(context, UserHelper.getActiveUser(context)))
                .setCallback(new NetworkClient.Callback() {
                    @Override
                    public void success(Response response) {
                        listener.onLoaded(new Gson().fromJson(response.getBody(), new TypeToken<ArrayList<DiscussionAsset>>() {}.getType()));
                    }

                    @Override
                    public void failed(Response response) {
                        Debug.v("failed: %s", response);
                        listener.onLoaded(null);
                    }
                }).buildAndExecute();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onForceLoad() {
        load(getContext(), "user_id=" + UserHelper.getActiveUser(getContext()),
                discussions -> deliverResult(discussions != null ? discussions : new ArrayList<>()));
    }
}
