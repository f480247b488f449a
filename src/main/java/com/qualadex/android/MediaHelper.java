package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

/**
 * Static helpers for media attachments: their kind by content type, the picture and name they
 * are shown with, and opening them.
 */
public class MediaHelper {

    /**
     * The content type of a 3D anatomy (Humankit) model.
     */
    private static final String CONTENT_TYPE_HUMANKIT = "application/humankit";

    public static boolean isMediaTypeAudio(@Nullable String contentType) {
        return contentType != null && contentType.startsWith("audio/");
    }

    public static boolean isMediaTypeVideo(@Nullable String contentType) {
        return contentType != null && contentType.startsWith("video/");
    }

    public static boolean isMediaTypeImage(@Nullable String contentType) {
        return contentType != null && contentType.startsWith("image/");
    }

    public static boolean isMediaTypeHumankit(@Nullable String contentType) {
        return CONTENT_TYPE_HUMANKIT.equals(contentType);
    }

    /**
     * Whether the content type is one the player plays (audio or video).
     */
    public static boolean isAttachmentMediaTypeAudioVideo(@Nullable String contentType) {
        return isMediaTypeAudio(contentType) || isMediaTypeVideo(contentType);
    }

    public static boolean isAttachmentMediaTypeAudioVideo(@NonNull AttachmentAsset attachmentAsset) {
        return isAttachmentMediaTypeAudioVideo(attachmentAsset.getContentContentType());
    }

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

    /**
     * The picture an attachment is shown with: the custom image a card gives it, else the model's
     * thumbnail (3D anatomy), else its preview picture, else its small picture; null when it has
     * none.
     */
    @Nullable
    public static String getMediaUrl(@NonNull Context context, @NonNull AttachmentAsset attachmentAsset) {
        String[] urls = {
                attachmentAsset.getCustomImageUrl(),
                isMediaTypeHumankit(attachmentAsset.getContentContentType()) ? attachmentAsset.getContentMetaAsHumankit().getContentThumbnailUrl() : null,
                attachmentAsset.getLargeCustomPreviewUrl(),
                attachmentAsset.getSmallPreservedRatioUrl(),
                attachmentAsset.getSmallContentUrl()
        };
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return null;
    }

    /**
     * Opens an attachment: a 3D model in the anatomy viewer (destination "internal_humankit",
     * the attachment as the item's extra parcelable), anything else in the player
     * ("internal_player") with the playlist, or the attachment alone when the playlist is null or
     * lacks it; the attachment to start with is the first extra ("key_extras0").
     *
     * @param playlist the attachments to play one after the other, or null
     */
    public static void startMediaAttachments(@NonNull Context context, @NonNull AttachmentAsset attachmentAsset,
                                             @Nullable ArrayList<AttachmentAsset> playlist) {
        Debug.v("attachment: %s, playlist: %s", attachmentAsset, playlist == null ? null : playlist.size());
        Activity activity = Utils.getActivity(context);
        NavigationItemAsset navigationItem = new NavigationItemAsset();
        navigationItem.setName(getMediaTitle(attachmentAsset));
        navigationItem.setResourceId(attachmentAsset.getId());
        if (isMediaTypeHumankit(attachmentAsset.getContentContentType())) {
            navigationItem.setNavigationDestination("internal_humankit");
            navigationItem.setExtraParcelable(attachmentAsset);
            FragmentFactory.setFragment(activity, navigationItem);
            return;
        }
        ArrayList<AttachmentAsset> assets = playlist;
        if (assets == null || !assets.contains(attachmentAsset)) {
            assets = new ArrayList<>();
            assets.add(attachmentAsset);
        }
        navigationItem.setNavigationDestination("internal_player");
        FragmentFactory.setFragment(activity, navigationItem, assets, attachmentAsset);
    }
}
