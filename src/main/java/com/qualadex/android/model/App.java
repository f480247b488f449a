package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The app's configuration row (table app, with its theme and purchase order type), read once from
 * the database and kept until {@link #destroy()}. Not the Application class
 * com.qualadex.android.App.
 */
public class App {

    private static AppAsset sInstance;

    private App() {
    }

    /**
     * The cached configuration, read from the database on first use. Without an app row it is an
     * empty AppAsset, so callers always get one.
     */
    @NonNull
    public static synchronized AppAsset getInstance(@NonNull Context context) {
        if (sInstance == null) {
            Cursor cursor = context.getContentResolver().query(DatabaseContract.App.CONTENT_URI, AppAsset.PROJECTION, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sInstance = new AppAsset(cursor);
                }
                cursor.close();
            }
            if (sInstance == null) {
                sInstance = new AppAsset();
            }
            Debug.v(sInstance);
        }
        return sInstance;
    }

    /**
     * Drops the cached configuration, so the next {@link #getInstance(Context)} reads it again.
     */
    public static synchronized void destroy() {
        sInstance = null;
    }
}
