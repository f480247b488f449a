package com.qualadex.android.model;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;

/**
 * The content meta of a 3D anatomy attachment, e.g. {"thumbnail_url": "https://..."}.
 */
public class HKData {

    private static final String THUMBNAIL_URL = "thumbnail_url";

    private final JsonElement mContentMeta;

    /**
     * @param contentMeta The attachment's content meta; null or a non-object holds no values.
     */
    public HKData(@Nullable JsonElement contentMeta) {
        mContentMeta = contentMeta;
    }

    /**
     * The preview picture of the model, or null when the meta names none.
     */
    @Nullable
    public String getContentThumbnailUrl() {
        if (mContentMeta == null || !mContentMeta.isJsonObject()) {
            return null;
        }
        JsonElement url = mContentMeta.getAsJsonObject().get(THUMBNAIL_URL);
        return url != null && !url.isJsonNull() ? url.getAsString() : null;
    }
}
