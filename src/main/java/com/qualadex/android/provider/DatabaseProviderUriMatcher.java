package com.qualadex.android.provider;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

/**
 * Matches content URIs against the paths of {@link DatabaseUriEnum}. The paths are registered in
 * the enum's declaration order, which puts each literal segment ahead of the wildcard that would
 * also fit it.
 */
public class DatabaseProviderUriMatcher {

    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private final SparseArray<DatabaseUriEnum> mEnumsByCode = new SparseArray<>();

    public DatabaseProviderUriMatcher() {
        for (DatabaseUriEnum databaseUri : DatabaseUriEnum.values()) {
            mUriMatcher.addURI(DatabaseContract.CONTENT_AUTHORITY, databaseUri.path, databaseUri.code);
            mEnumsByCode.put(databaseUri.code, databaseUri);
        }
    }

    /**
     * The entry whose path the URI matches, or null when none does.
     */
    public DatabaseUriEnum matchUri(Uri uri) {
        return matchCode(mUriMatcher.match(uri));
    }

    /**
     * The entry with the given code, or null when none has it.
     */
    public DatabaseUriEnum matchCode(int code) {
        return mEnumsByCode.get(code);
    }
}
