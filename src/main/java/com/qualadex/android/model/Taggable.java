package com.qualadex.android.model;

import android.database.DatabaseUtils;

/**
 * A record that library tags attach to (attachments and topics).
 */
public interface Taggable {

    String getType();

    int[] getTagIds();

    void setTagIds(int[] tagIds);

    /**
     * The columns of a tagged asset row, for a query over tags_assets joined to attachments,
     * attachment_states, topics and topic_states. asset_type tells an attachment row from a topic
     * row, and the other columns carry the names the attachment and topic cursor constructors
     * read; the shared ones (id, created_at, updated_at) come from whichever of the two the row
     * is.
     *
     * @param userId The user whose bookmarks mark the assets.
     */
    static String[] getProjection(String userId) {
        String user = DatabaseUtils.sqlEscapeString(userId);
        return new String[]{
                "tags_assets.asset_type AS asset_type",
                "tags_assets.asset_id AS id",
                "tags_assets.asset_title AS asset_title",
                "tags_assets.asset_last_updated_at AS asset_last_updated_at",
                "IFNULL(attachments.created_at, topics.created_at) AS created_at",
                "IFNULL(attachments.updated_at, topics.updated_at) AS updated_at",
                "attachments.name AS name",
                "attachments.content_file_name AS content_file_name",
                "attachments.content_content_type AS content_content_type",
                "attachments.content_file_size AS content_file_size",
                "attachments.content_updated_at AS content_updated_at",
                "attachments.content_meta AS content_meta",
                "attachments.url AS url",
                "attachments.small_content_url AS small_content_url",
                "attachments.large_content_url AS large_content_url",
                "attachments.small_preserved_ratio_url AS small_preserved_ratio_url",
                "attachments.large_custom_preview_url AS large_custom_preview_url",
                "attachment_states.attachment_id AS attachment_id",
                "attachment_states.elapsed_seconds AS elapsed_seconds",
                "attachment_states.current_timestamp AS \"current_timestamp\"",
                "attachment_states.total_time AS total_time",
                "(SELECT bookmarks.deleted FROM bookmarks WHERE bookmarks.bookmarkable_id=attachments.id"
                        + " AND bookmarks.bookmarkable_type='Attachment' AND bookmarks.user_id=" + user + ") AS "
                        + AttachmentAsset.BOOKMARK_DELETED,
                "topics.parent_id AS parent_id",
                "topics.title AS title",
                "topics.content AS content",
                "topics.sort_order AS sort_order",
                "topics.path AS path",
                "topics.topic_type AS topic_type",
                "topics.featured_attachment_id AS featured_attachment_id",
                "(SELECT featured.large_content_url FROM attachments AS featured WHERE featured.id=topics.featured_attachment_id) AS "
                        + TopicAsset.FEATURED_IMAGE_URL,
                "topic_states.status AS " + TopicAsset.STATUS,
                "(SELECT bookmarks.deleted FROM bookmarks WHERE bookmarks.bookmarkable_id=topics.id"
                        + " AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id=" + user + ") AS "
                        + TopicAsset.BOOKMARK_DELETED
        };
    }
}
