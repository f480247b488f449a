/*
 * Models a topic record that can be filled from JSON (the @Expose fields), from a database Cursor,
 * or from a Parcel, and written back as ContentValues and as batches of content-provider
 * operations. The static projections choose the columns and aliases that the Cursor constructor
 * then looks up by name, so a column left out of a projection just leaves its field at the
 * default. Building insert operations also rewrites the topic's rows in the TagsAssets junction
 * table from tag_ids. Sub-topics, associated assets and expansion state travel through parcels but
 * never reach getContentValues.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

@Api(path = "topics")
@AssetType(type = "Topic")
public class TopicAsset extends BaseAsset implements AssetAssociable, Taggable {

    /**
     * Alias given to the bookmark subquery in the projection builders; the Cursor constructor
     * reads it to set bookmarked.
     */
    public static final String BOOKMARK_DELETED = "topic_bookmark_deleted";
    /**
     * These aliases are shared by the projection builders and the Cursor constructor, so renaming
     * one side alone makes the constructor find index -1 and skip the field.
     */
    public static final String CATEGORY_ID = "category_id";
    public static final String FEATURED_IMAGE_URL = "featured_image_url";
    public static final String ROOT_ID = "root_id";
    public static final String ROOT_TITLE = "root_title";
    public static final String STATUS = "status";

    /**
     * Base topic projection; its bare column names match the lookups in the Cursor constructor,
     * and getProjectionWithState extends it.
     */
    public static final String[] PROJECTION = {
        DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
        "topics.id",
        "topics.parent_id",
        "topics.title",
        "topics.content",
        "topics.sort_order",
        "topics.path",
        "topics.topic_type",
        "topics.created_at",
        "topics.updated_at"
    };

    /**
     * The AS aliases here are exactly the asset_association_* names the Cursor constructor reads,
     * which fills the AssetAssociable getters for a topic loaded through an association join.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = {
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
            "topics.title",
            "topics.content",
            "topics.topic_type",
            "asset_associations.button_text AS asset_association_button_text",
            "asset_associations.sort_order AS asset_association_order",
            "asset_associations.asset_a_context AS asset_association_asset_a_context",
            "asset_associations.display_type AS asset_association_display_type"
    };

    /**
     * Rebuilds topics from parcels; also passed to createTypedArrayList so nested sub-topics are
     * read back as TopicAsset.
     */
    public static final Parcelable.Creator<TopicAsset> CREATOR = new Parcelable.Creator<TopicAsset>() {
        @Override
        public TopicAsset createFromParcel(Parcel in) {
            return new TopicAsset(in);
        }

        @Override
        public TopicAsset[] newArray(int size) {
            return new TopicAsset[size];
        }
    };

    /**
     * If you add to this, please update:
     * public TopicAsset(Parcel source)
     * public void writeToParcel(Parcel dest, int flags)
     */
    @Expose private int parent_id;
    /**
     * Stored in the database under the same column names, except order, which maps to sort_order.
     */
    @Expose private String title;
    @Expose private String content;
    @Expose private int order;
    @Expose private String path;
    @Expose private String topic_type;
    @Expose private int featured_attachment_id;
    @Expose private long created_at;
    @Expose private long updated_at;
    /**
     * Stays null when no tag list was set or parsed; createInsertDatabaseOperations then adds no
     * tag rows.
     */
    @Expose private int[] tag_ids = null;

    // Non-api fields
    private boolean expanded = false;
    /**
     * Set from the category_id alias when a category projection is used, otherwise 0.
     */
    private int categoryId;
    private String categoryName;
    private String status;
    private int rootId;
    private String rootTitle;
    /**
     * Filled from the mobile_created_at column, not from created_at.
     */
    private long topicStateMobileCreatedAt;
    private String asset_association_button_text;
    private int asset_association_order;
    private String asset_association_asset_a_context;
    private String asset_association_display_type;
    private String featuredImageUrl;
    private boolean bookmarked;
    private RatingState ratingState;
    private ArrayList<TopicAsset> subTopics;
    private String subTopicPath;
    /**
     * Starts as an empty list because the Parcel constructor reads entries into it and so needs it
     * non-null.
     */
    private ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();
    private AssetAssociable assetAssociablePrimary;

    public TopicAsset() {}

    /**
     * Only the topic type is set; every other field keeps its default.
     */
    public TopicAsset(@NonNull String topicType) {
        super();
        topic_type = topicType;
    }

    /**
     * Each lookup uses getColumnIndex, which returns -1 for a column the query did not select, so
     * one constructor serves every projection and leaves unselected fields at 0, null or false.
     */
    public TopicAsset(Cursor c) {
        super(c);

        int index = c.getColumnIndex("parent_id");
        if (index != -1) {
            parent_id = c.getInt(index);
        }

        index = c.getColumnIndex("title");
        if (index != -1) {
            title = c.getString(index);
        }

        index = c.getColumnIndex("content");
        if (index != -1) {
            content = c.getString(index);
        }

        index = c.getColumnIndex("sort_order");
        if (index != -1) {
            order = c.getInt(index);
        }

        index = c.getColumnIndex("path");
        if (index != -1) {
            path = c.getString(index);
        }

        index = c.getColumnIndex("topic_type");
        if (index != -1) {
            topic_type = c.getString(index);
        }

        index = c.getColumnIndex("featured_attachment_id");
        if (index != -1) {
            featured_attachment_id = c.getInt(index);
        }

        index = c.getColumnIndex("created_at");
        if (index != -1) {
            created_at = c.getLong(index);
        }

        index = c.getColumnIndex("updated_at");
        if (index != -1) {
            updated_at = c.getLong(index);
        }

        index = c.getColumnIndex(CATEGORY_ID);
        if (index != -1) {
            categoryId = c.getInt(index);
        }

        index = c.getColumnIndex(STATUS);
        if (index != -1) {
            status = c.getString(index);
        }

        index = c.getColumnIndex(ROOT_ID);
        if (index != -1) {
            rootId = c.getInt(index);
        }

        index = c.getColumnIndex(ROOT_TITLE);
        if (index != -1) {
            rootTitle = c.getString(index);
        }

        index = c.getColumnIndex("asset_association_button_text");
        if (index != -1) {
            asset_association_button_text = c.getString(index);
        }

        index = c.getColumnIndex("asset_association_order");
        if (index != -1) {
            asset_association_order = c.getInt(index);
        }

        index = c.getColumnIndex("asset_association_asset_a_context");
        if (index != -1) {
            asset_association_asset_a_context = c.getString(index);
        }

        index = c.getColumnIndex("asset_association_display_type");
        if (index != -1) {
            asset_association_display_type = c.getString(index);
        }

        index = c.getColumnIndex(FEATURED_IMAGE_URL);
        if (index != -1) {
            featuredImageUrl = c.getString(index);
        }

        index = c.getColumnIndex("mobile_created_at");
        if (index != -1) {
            topicStateMobileCreatedAt = c.getLong(index);
        }

        // A null value means the subquery found no bookmark row for this user, giving false; a row
        // with deleted 0 gives true, and deleted 1 gives false.
        index = c.getColumnIndex(BOOKMARK_DELETED);
        if (index != -1) {
            bookmarked = !c.isNull(index) && (c.getInt(index) == 0);
        }
    }

    /**
     * Copies only the stored columns plus expanded, categoryId and status; root data, association
     * fields, sub-topics, tags and bookmark state keep their defaults in the copy.
     */
    public TopicAsset(@NonNull TopicAsset topicAsset) {
        super();
        id = topicAsset.id;
        parent_id = topicAsset.parent_id;
        title = topicAsset.title;
        content = topicAsset.content;
        order = topicAsset.order;
        path = topicAsset.path;
        topic_type = topicAsset.topic_type;
        featured_attachment_id = topicAsset.featured_attachment_id;
        expanded = topicAsset.expanded;
        categoryId = topicAsset.categoryId;
        status = topicAsset.status;
    }

    /**
     * Splits on a literal dot, because the regex is escaped. For example "3.17.42" gives [3, 17,
     * 42]. A segment that does not parse, such as the empty one in "3..5", is printed and skipped,
     * giving [3, 5]. A null path gives an empty list.
     */
    public static ArrayList<Integer> getPathAsList(String path) {
        ArrayList<Integer> values = new ArrayList<>();

        if (path != null) {
            String[] topicIds = path.split("\\.");

            for (String topicIdString : topicIds) {
                try {
                    int id = Integer.parseInt(topicIdString);
                    values.add(id);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return values;
    }

    /**
     * The userId is joined into the subquery text as an int, so each call builds a projection for
     * one user; the subquery's value is aliased to BOOKMARK_DELETED with no AS keyword.
     */
    public static final String[] getProjectionCategoryList(int userId) {
        return new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("topics.id AS id"),
            "topics.title",
            "topics.topic_type",
            "categories.id AS " + CATEGORY_ID,
            "topic_states.status AS " + STATUS,
            "(SELECT bookmarks.deleted FROM bookmarks WHERE topics.id=bookmarks.bookmarkable_id AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id="
                    + userId + ")" + BOOKMARK_DELETED
        };
    }

    /**
     * ROOT_ID is the topic's own id when parent_id is 0. Otherwise it is the text before the first
     * dot of path: for "12.34", INSTR gives 3 and SUBSTR(path, 0, 3) yields "12".
     */
    public static String[] getProjectionFts(int userId) {
        return new String[]{
                DatabaseContractHelper.formatQueryDistinctParameter("topics.id"),
                "topics.parent_id",
                "topics.title",
                "topics.topic_type",
                "topics.path",
                "CASE WHEN topics.parent_id != 0 " +
                "THEN SUBSTR(topics.path, 0, INSTR(topics.path, '.')) " +
                "ELSE topics.id " +
                "END AS " + ROOT_ID,
                "(SELECT bookmarks.deleted FROM bookmarks WHERE topics.id=bookmarks.bookmarkable_id AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id="
                        + userId + ")" + BOOKMARK_DELETED,
                "topics_root.title AS " + ROOT_TITLE,
                "product_associations.category_id",
                "product_associations.sort_order",
                "product_associations.visibility",
                "categories.category_type_id",
                "topic_states.status"
        };
    }

    /**
     * ArrayUtils.addAll returns a new array, so PROJECTION itself is not changed; the two added
     * columns fill status and bookmarked in the Cursor constructor.
     */
    public static final String[] getProjectionWithState(int userId) {
        return ArrayUtils.addAll(PROJECTION, new String[] {
                "topic_states.status",
                "(SELECT bookmarks.deleted FROM bookmarks WHERE topics.id=bookmarks.bookmarkable_id AND bookmarks.bookmarkable_type='Topic' AND bookmarks.user_id="
                        + userId + ")" + BOOKMARK_DELETED,
        });
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    public AssetAssociable getAssetAssociablePrimary() {
        return assetAssociablePrimary;
    }

    public ArrayList<AssetAssociable> getAssetAssociables() {
        return assetAssociables;
    }

    @Override
    public String getAssetAssociationAssetAContext() {
        return asset_association_asset_a_context;
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public String getAssetAssociationDisplayType() {
        return asset_association_display_type;
    }

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    @Override
    public int getAssetId() {
        // Reports the id held by the superclass as the associated asset's id.
        return getId();
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getContent() {
        return content;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the superclass values, then adds the topic columns under the same names the
        // Cursor constructor reads, with order stored as sort_order.
        ContentValues values = super.getContentValues();

        values.put("parent_id", parent_id);
        values.put("title", title);
        values.put("content", content);
        values.put("sort_order", order);
        values.put("path", path);
        values.put("topic_type", topic_type);
        values.put("featured_attachment_id", featured_attachment_id);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);

        return values;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // The operations are only built here, and are returned for the caller to apply as a batch.
        // The sync-adapter URI form is used for both the topic row and its tag links.
        ArrayList<ContentProviderOperation> operationsArrayList = new ArrayList<>();

        // Delete topic entry, using the sync adapter.
        operationsArrayList.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        // Delete TagsAssets records related to the current topic being deleted, using the sync adapter.
        operationsArrayList.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                .withSelection("asset_id=? AND asset_type='" + getType() + "'", new String[]{String.valueOf(id)})
                .build());

        return operationsArrayList;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        // The order is needed: the topic is inserted, its existing tag links are deleted, and then
        // fresh links are inserted. Putting the delete after the inserts would remove the new
        // rows.
        ArrayList<ContentProviderOperation> operationsArrayList = new ArrayList<>();

        // Insert topic entry, using the sync adapter.
        operationsArrayList.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        // Delete TagsAssets records related to the current topic being inserted, using the sync adapter.
        operationsArrayList.add(ContentProviderOperation
            .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
            .withSelection("asset_id=? AND asset_type='" + getType() + "'", new String[]{String.valueOf(id)})
            .build());

        // With null tag_ids the delete above still runs, so the topic is left with no tag links;
        // an empty array has the same result.
        if (tag_ids != null) {
            // Insert entry into taxonomy tags and assets junction table (TagsAssets), using the sync adapter.
            for(int tagId : tag_ids) {
                // Each link row also copies the title and updated_at, so a title or timestamp
                // change is written to every link at the next insert.
                ContentValues values = new ContentValues();
                values.put("tag_id", tagId);
                values.put("asset_id", id);
                values.put("asset_type", this.getType());
                values.put("asset_title", title);
                values.put("asset_last_updated_at", updated_at);

                operationsArrayList.add(ContentProviderOperation
                    .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                    .withValues(values)
                    .build());
            }
        }

        return operationsArrayList;
    }

    @Override
    public Uri getDatabaseUri() {
        // Both delete and insert aim at this URI, wrapped in its sync-adapter form.
        return DatabaseContract.Topics.CONTENT_URI;
    }

    public int getFeaturedAttachmentId() {
        return featured_attachment_id;
    }

    public String getFeaturedImageUrl() {
        return featuredImageUrl;
    }

    public int getOrder() {
        return order;
    }

    public int getParentId() {
        return parent_id;
    }

    public String getPath() {
        return path;
    }

    public RatingState getRatingState() {
        return ratingState;
    }

    public int getRootId() {
        return rootId;
    }

    public String getRootTitle() {
        return rootTitle;
    }

    public String getStatus() {
        return status;
    }

    public String getSubTopicPath() {
        return subTopicPath;
    }

    public ArrayList<TopicAsset> getSubTopics() {
        return subTopics;
    }

    @Override
    public int[] getTagIds() {
        return tag_ids;
    }

    public String getTitle() {
        return title;
    }

    public long getTopicStateMobileCreatedAt() {
        return topicStateMobileCreatedAt;
    }

    public String getTopicType() {
        return topic_type;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public boolean isHighlightable() {
        return true;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setAssetAssociablePrimary(AssetAssociable assetAssociablePrimary) {
        this.assetAssociablePrimary = assetAssociablePrimary;
    }

    public void setAssetAssociables(ArrayList<AssetAssociable> assetAssociables) {
        this.assetAssociables = assetAssociables;
    }

    @Override
    public void setAssetAssociationButtonText(String assetAssociationButtonText) {
        this.asset_association_button_text = assetAssociationButtonText;
    }

    @Override
    public void setAssetAssociationOrder(int assetAssociationOrder) {
        this.asset_association_order = assetAssociationOrder;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setFeaturedAttachmentId(int featuredAttachmentId) {
        featured_attachment_id = featuredAttachmentId;
    }

    public void setFeaturedImageUrl(String featuredImageUrl) {
        this.featuredImageUrl = featuredImageUrl;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setParentId(int parentId) {
        this.parent_id = parentId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRatingState(RatingState ratingState) {
        this.ratingState = ratingState;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    public void setRootTitle(String rootTitle) {
        this.rootTitle = rootTitle;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubTopicPath(String subTopicPath) {
        this.subTopicPath = subTopicPath;
    }

    public void setSubTopics(ArrayList<TopicAsset> subTopics) {
        this.subTopics = subTopics;
    }

    @Override
    public void setTagIds(int[] tagIds) {
        this.tag_ids = tagIds;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicStateMobileCreatedAt(long topicStateMobileCreatedAt) {
        this.topicStateMobileCreatedAt = topicStateMobileCreatedAt;
    }

    public void setTopicType(String topicType) {
        this.topic_type = topicType;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    public boolean supportsViewPager() {
        // True only for a top-level topic whose type is "Standard" in any case. For example
        // "standard" with parent_id 0 gives true, and "Standard" with parent_id 5 gives false.
        return "Standard".equalsIgnoreCase(topic_type) &&
                (parent_id == 0);
    }

    @Override
    public int hashCode() {
        // Objects.hash over one value returns 31 plus the superclass hash, so the result depends
        // on no field this class adds.
        return Objects.hash(super.hashCode());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in TopicAsset(Parcel) exactly, after the
        // superclass's own fields. The rating state does not cross a parcel and comes back null.
        super.writeToParcel(dest, flags);
        dest.writeInt(parent_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(order);
        dest.writeString(path);
        dest.writeString(topic_type);
        dest.writeInt(featured_attachment_id);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeInt(categoryId);
        dest.writeString(status);
        dest.writeInt(rootId);
        dest.writeString(rootTitle);
        dest.writeString(subTopicPath);
        // writeIntArray records null as a length of -1, and createIntArray reads that back as
        // null, so a null tag list survives the round trip.
        dest.writeIntArray(tag_ids);
        dest.writeByte(expanded ? (byte) 1 : (byte) 0);
        dest.writeString(categoryName);
        dest.writeLong(topicStateMobileCreatedAt);
        dest.writeString(asset_association_button_text);
        dest.writeInt(asset_association_order);
        dest.writeString(asset_association_asset_a_context);
        dest.writeString(asset_association_display_type);
        dest.writeString(featuredImageUrl);
        dest.writeByte(bookmarked ? (byte) 1 : (byte) 0);
        // Each sub-topic is written through its own writeToParcel, so nested trees are parcelled
        // recursively.
        dest.writeTypedList(subTopics);
        dest.writeList(assetAssociables);
        // writeValue records the runtime type, so the primary associable must be a type that
        // Parcel can write.
        dest.writeValue(assetAssociablePrimary);
    }

    /**
     * If you add to this, please update:
     * public void writeToParcel(Parcel dest, int flags)
     */
    public TopicAsset(Parcel source) {
        // The superclass must read first because it wrote first; each read below follows the write
        // order in writeToParcel.
        super(source);
        parent_id = source.readInt();
        title = source.readString();
        content = source.readString();
        order = source.readInt();
        path = source.readString();
        topic_type = source.readString();
        featured_attachment_id = source.readInt();
        created_at = source.readLong();
        updated_at = source.readLong();
        categoryId = source.readInt();
        status = source.readString();
        rootId = source.readInt();
        rootTitle = source.readString();
        subTopicPath = source.readString();
        tag_ids = source.createIntArray();
        expanded = source.readByte() != 0;
        categoryName = source.readString();
        topicStateMobileCreatedAt = source.readLong();
        asset_association_button_text = source.readString();
        asset_association_order = source.readInt();
        asset_association_asset_a_context = source.readString();
        asset_association_display_type = source.readString();
        featuredImageUrl = source.readString();
        bookmarked = source.readByte() != 0;
        // Sub-topics are rebuilt with CREATOR, so every element comes back as a TopicAsset.
        subTopics = source.createTypedArrayList(CREATOR);
        // readList appends to the existing list, which at this point is the empty list from the
        // field initializer, since initializers run before this body.
        source.readList(assetAssociables, TopicAsset.class.getClassLoader());
        // The cast assumes the value written for the primary associable was an AssetAssociable or
        // null.
        assetAssociablePrimary = (AssetAssociable) source.readValue(TopicAsset.class.getClassLoader());
    }

}
