/*
 * Binds attachment and topic data to row views: the media icon and its tint, the duration and
 * progress, and a bookmark toggle. renderAttachmentMetaData picks its layout by media content type
 * and then calls renderAttachmentBookmark. Both bookmark renderers install a click listener that
 * calls toggleBookmark, which flips the model flag and the view's selected state and then calls
 * AssetHelper. Each nullable view is skipped on its own when absent.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;

public class UiHelper {
    
    /**
     * Does nothing unless both views are given. The content view is only checked for null and is
     * not otherwise used.
     */
    public static void renderAttachmentBookmark(@NonNull Context context, @Nullable View bookmarkHeaderView, @Nullable View attachmentContentView, @NonNull AttachmentAsset attachmentAsset, @Nullable BaseAsset baseAsset) {
        if ((bookmarkHeaderView == null) || (null == attachmentContentView)) {
            return;
        }
        
        bookmarkHeaderView.setVisibility(View.VISIBLE);
        bookmarkHeaderView.setSelected(attachmentAsset.isBookmarked());
        bookmarkHeaderView.setOnClickListener(v -> toggleBookmark(context, v, attachmentAsset, baseAsset));
    }

    public static void renderAttachmentMetaData(@NonNull Context context,
                                                @NonNull AttachmentAsset attachmentAsset,
                                                @Nullable BaseAsset baseAsset,
                                                @Nullable DashboardWidgetAsset dashboardWidgetAsset,
                                                @Nullable ProgressBar attachmentProgressView,
                                                @Nullable TextView attachmentDurationView,
                                                @Nullable View bookmarkHeaderView,
                                                @Nullable ImageView bookmarkContentView,
                                                @Nullable ImageView attachmentIconView) {
        Debug.v();

        // Check for saved state for the duration and progress values
        Integer smartProgress = Utils.getAttachmentStateProgress(attachmentAsset);
        // hasPlayed is true only for progress from 0 through 99. For example, 40 counts as played,
        // while 100 or null do not, and null also hides the progress bar below.
        boolean hasPlayed = (smartProgress != null && smartProgress < 100);

        // Show the progress if we have it
        if (attachmentProgressView != null) {
            attachmentProgressView.setProgress(smartProgress != null ? smartProgress : 0);
            attachmentProgressView.setVisibility(smartProgress != null ? View.VISIBLE : View.GONE);
        }
        if (attachmentIconView != null) {
            // This neutral tint is the default. It is overridden with the primary colour for
            // played audio and video, and for images and humankit content outside a dashboard.
            attachmentIconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.text_secondary_70_transparent)));
        }

        // Render according to the content type
        String contentType = attachmentAsset.getContentContentType();
        Debug.v("contentType: %s", contentType);
        if (MediaHelper.isMediaTypeAudio(contentType)) {
            Debug.v("audio");
            if (attachmentIconView != null) {
                // On a dashboard the listen icon is always used and is tinted primary only once
                // played. Elsewhere the filled play icon means played and the plain icon means not
                // played.
                int drawableResourceId = R.drawable.icon_play;
                if (hasPlayed) {
                    drawableResourceId = R.drawable.icon_play_filled;
                    if (dashboardWidgetAsset != null) {
                        drawableResourceId = R.drawable.ic_deck_listen_filled;
                    }
                    attachmentIconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary)));
                } else {
                    if (dashboardWidgetAsset != null) {
                        drawableResourceId = R.drawable.ic_deck_listen_filled;
                    }
                }
                attachmentIconView.setImageDrawable(ContextCompat.getDrawable(context, drawableResourceId));
                attachmentIconView.setVisibility(View.VISIBLE);
                attachmentIconView.setContentDescription("listen");
            }
            if (attachmentDurationView != null) {
                String duration = Utils.getAttachmentDurationString(attachmentAsset);
                // The "x remaining" wording is used only on a dashboard after playback has
                // started. The alpha dimming to 0.4 for unplayed items applies only outside a
                // dashboard, so there the alpha is left as it was.
                attachmentDurationView.setText((dashboardWidgetAsset != null && hasPlayed) ? context.getString(R.string.x_remaining, duration) : duration);
                if (dashboardWidgetAsset == null) {
                    attachmentDurationView.setAlpha(hasPlayed ? 1.0f : 0.4f);
                }
                attachmentDurationView.setVisibility(View.VISIBLE);
            }

        } else {
            // Mirrors the audio branch with the watch icon and a "play" description.
            if (MediaHelper.isMediaTypeVideo(contentType)) {
                Debug.v("video");
                if (attachmentIconView != null) {
                    int drawableResourceId = R.drawable.icon_play;
                    if (hasPlayed) {
                        drawableResourceId = R.drawable.icon_play_filled;
                        if (dashboardWidgetAsset != null) {
                            drawableResourceId = R.drawable.ic_deck_watch_filled;
                        }
                        attachmentIconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary)));
                    } else {
                        if (dashboardWidgetAsset != null) {
                            drawableResourceId = R.drawable.ic_deck_watch_filled;
                        }
                    }
                    attachmentIconView.setImageDrawable(ContextCompat.getDrawable(context, drawableResourceId));
                    attachmentIconView.setVisibility(View.VISIBLE);
                    attachmentIconView.setContentDescription("play");
                }
                if (attachmentDurationView != null) {
                    String duration = Utils.getAttachmentDurationString(attachmentAsset);
                    attachmentDurationView.setText((dashboardWidgetAsset != null && hasPlayed) ? context.getString(R.string.x_remaining, duration) : duration);
                    if (dashboardWidgetAsset == null) {
                        attachmentDurationView.setAlpha(hasPlayed ? 1.0f : 0.4f);
                    }
                    attachmentDurationView.setVisibility(View.VISIBLE);
                }

            } else if (MediaHelper.isMediaTypeImage(contentType)) {
                Debug.v("image");
                if (attachmentIconView != null) {
                    // Images have no duration. Outside a dashboard they show the tinted arrow, and
                    // on a dashboard the image icon with no tint change.
                    int drawableResourceId = R.drawable.icon_arrow_more;
                    if (dashboardWidgetAsset == null) {
                        attachmentIconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary)));
                    } else {
                        drawableResourceId = R.drawable.ic_deck_image_filled;
                    }
                    attachmentIconView.setImageDrawable(ContextCompat.getDrawable(context, drawableResourceId));
                    attachmentIconView.setVisibility(View.VISIBLE);
                    attachmentIconView.setContentDescription("view");
                }
                if (attachmentDurationView != null) {
                    attachmentDurationView.setText(null);
                    // Alpha is reset to 1 because the audio and video branches may have dimmed
                    // this view to 0.4.
                    attachmentDurationView.setAlpha(1.0f);
                    attachmentDurationView.setVisibility(View.GONE);
                }

            } else if (MediaHelper.isMediaTypeHumankit(contentType)) {
                Debug.v("humankit");
                if (attachmentIconView != null) {
                    int drawableResourceId = R.drawable.icon_arrow_more;
                    if (dashboardWidgetAsset == null) {
                        attachmentIconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary)));
                    } else {
                        drawableResourceId = R.drawable.ic_deck_anatomy_filled;
                    }
                    attachmentIconView.setImageDrawable(ContextCompat.getDrawable(context, drawableResourceId));
                    attachmentIconView.setVisibility(View.VISIBLE);
                    attachmentIconView.setContentDescription("humankit");
                }
                if (attachmentDurationView != null) {
                    attachmentDurationView.setText(null);
                    attachmentDurationView.setAlpha(1.0f);
                    attachmentDurationView.setVisibility(View.GONE);
                }

            } else {
                // Unknown types hide both the duration and the icon, so no stale media icon
                // remains.
                Debug.v("other generic type");
                if (attachmentDurationView != null) {
                    attachmentDurationView.setText(null);
                    attachmentDurationView.setAlpha(1.0f);
                    attachmentDurationView.setVisibility(View.GONE);
                }
                if (attachmentIconView != null) {
                    attachmentIconView.setVisibility(View.GONE);
                }
            }
        }
        // Always runs after the media rendering. The bookmark content view acts as the required
        // second view, so a null one skips the bookmark setup.
        renderAttachmentBookmark(context, bookmarkHeaderView, bookmarkContentView, attachmentAsset, baseAsset);
    }

    /**
     * Same rule as the attachment version: the header is set up only when both views are given.
     */
    public static void renderTopicBookmark(@NonNull Context context, @Nullable View bookmarkHeaderView, @Nullable View topicContentView, @NonNull TopicAsset topicAsset, @Nullable BaseAsset baseAsset) {
        if ((bookmarkHeaderView == null) || (null == topicContentView)) {
            return;
        }

        bookmarkHeaderView.setVisibility(View.VISIBLE);
        bookmarkHeaderView.setSelected(topicAsset.isBookmarked());
        bookmarkHeaderView.setOnClickListener(v -> toggleBookmark(context, v, topicAsset, baseAsset));
    }

    /**
     * Handles only AttachmentAsset and TopicAsset. For any other Syncable, selected stays null and
     * neither the view nor storage is touched.
     */
    private static void toggleBookmark(@NonNull Context context, @NonNull View view, @NonNull Syncable syncable, @Nullable BaseAsset baseAsset) {
        Debug.v();

        // Toggle the bookmark
        Boolean selected = null;
        if (syncable instanceof AttachmentAsset) {
            AttachmentAsset attachmentAsset = (AttachmentAsset) syncable;
            // selected keeps the state from before the toggle. The view is then set to its
            // negation.
            selected = attachmentAsset.isBookmarked();
            attachmentAsset.setBookmarked(!selected);
        } else if (syncable instanceof TopicAsset) {
            TopicAsset topicAsset = (TopicAsset) syncable;
            selected = topicAsset.isBookmarked();
            topicAsset.setBookmarked(!selected);
        }
        Debug.v("bookmarked: %s", selected);

        // Update the button
        if (selected != null) {
            view.setSelected(!selected);

            // Receives the bookmark state from before the toggle, not the new one.
            AssetHelper.updateBookmarkState(context, syncable, null, baseAsset, null, selected);
        }
    }
}
