package com.qualadex.android.provider;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observes the changes that {@link DatabaseProvider} announces for a content URI; subclasses
 * override {@code onChange(boolean, Uri)}.
 */
public class DatabaseObserver extends ContentObserver {

    /**
     * @param handler The handler whose thread runs onChange.
     */
    public DatabaseObserver(Handler handler) {
        super(handler);
    }
}
