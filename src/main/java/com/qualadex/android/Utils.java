package com.qualadex.android;
// PROVISIONAL: to be completed by the core services (Utils) work

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.AttachmentState;

/**
 * Static helpers used across the app.
 */
public class Utils {

    /**
     * The length of an attachment from its content meta, whose "duration" holds seconds as text,
     * e.g. {"duration":"90.5"} gives 90500; 0 when the meta names no duration.
     */
    public static long getAttachmentDurationMillis(@Nullable JsonElement contentMeta) {
        if (contentMeta == null || !contentMeta.isJsonObject()) {
            return 0;
        }
        JsonElement duration = contentMeta.getAsJsonObject().get("duration");
        return duration != null && !duration.isJsonNull() ? Math.round(duration.getAsDouble() * 1000) : 0;
    }

    /**
     * How far the user has played the attachment, 0 to 100, or null when the user has no saved
     * state for it.
     */
    @Nullable
    public static Integer getAttachmentStateProgress(@NonNull AttachmentAsset attachmentAsset) {
        AttachmentState state = attachmentAsset.getAttachmentState();
        if (state == null || state.getAttachmentId() == 0) {
            return null;
        }
        long duration = attachmentAsset.getDuration();
        return duration > 0 ? (int) Math.min(100, state.getCurrentTimestamp() * 100000L / duration) : 0;
    }
}
