package com.qualadex.android;
// PROVISIONAL: to be completed by the core services (MediaHelper) work

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.qualadex.android.model.AttachmentAsset;

/**
 * Static helpers for media attachments.
 */
public class MediaHelper {

    /**
     * The name an attachment is shown under: the custom name a card gives it, else its own name,
     * else its file name.
     */
    public static String getMediaTitle(@NonNull AttachmentAsset attachmentAsset) {
        if (!TextUtils.isEmpty(attachmentAsset.getCustomName())) {
            return attachmentAsset.getCustomName();
        }
        return !TextUtils.isEmpty(attachmentAsset.getName()) ? attachmentAsset.getName() : attachmentAsset.getContentFileName();
    }
}
