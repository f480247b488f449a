/*
 * Models one attachment and moves it between three forms: a local database row, an Android Parcel,
 * and JSON through the @Expose fields. The Cursor constructor turns a row from one of the
 * projection arrays into an object and fills only the columns the query returned. That lets the
 * same class serve plain listings, listings with playback state and category, and
 * asset-association lists. Writes go the other way, through getContentValues and the
 * ContentProviderOperation batches built for insert and delete, which also keep the tag link table
 * in step with tag_ids. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

@Api(path = "attachments")
@AssetType(type = "Attachment")
public class AttachmentAsset extends BaseAsset implements Imagery, AssetAssociable, Taggable {

    /**
     * Base column list for attachment queries. The Cursor constructor looks columns up by
     * unqualified names such as name or url, so a column dropped here leaves its field at its
     * default value.
     */
    public static final String[] PROJECTION = new String[]{
            DatabaseContractHelper.formatQueryDistinctParameter("attachments.id"),
            "attachments.id",
            "attachments.name",
            "attachments.content_file_name",
            "attachments.content_content_type",
            "attachments.content_file_size",
            "attachments.content_updated_at",
            "attachments.content_meta",
            "attachments.created_at",
            "attachments.updated_at",
            "attachments.url",
            "attachments.small_content_url",
            "attachments.large_content_url",
            "attachments.small_preserved_ratio_url",
            "attachments.large_custom_preview_url"
    };

    /**
     * Appends the four attachment_states columns to PROJECTION. ArrayUtils.addAll returns a new
     * array, so PROJECTION itself is left unchanged.
     */
    public static final String[] PROJECTION_WITH_STATE = ArrayUtils.addAll(
            PROJECTION,
            new String[] {
                "attachment_states.attachment_id",
                "attachment_states.elapsed_seconds",
                "attachment_states.current_timestamp",
                "attachment_states.total_time"
            }
    );

    /**
     * Aliases given to the category columns in getProjectionWithStateAndCategory and read back
     * under the same names in the Cursor constructor. Renaming one side alone leaves categoryId at
     * 0 and categoryName null.
     */
    private static final String CATEGORY_ID = "category_id";
    private static final String CATEGORY_NAME = "category_name";
    /**
     * Alias of the bookmark subquery column, shared between the projection builder and the Cursor
     * constructor.
     */
    public  static final String BOOKMARK_DELETED = "attachment_bookmark_deleted";

    /**
     * Builds the widest projection: the state columns, the category id and name under fixed
     * aliases, and a correlated subquery that returns the deleted flag of this user's bookmark on
     * the attachment. The alias follows the closing parenthesis directly, and SQL accepts a column
     * alias without AS. For user 7 with a bookmark row whose deleted is 0, the column holds 0 and
     * the constructor sets bookmarked true. A deleted value of 1 gives false, and with no bookmark
     * row the subquery yields NULL, which also gives false.
     */
    public static String[] getProjectionWithStateAndCategory(int userId) {
        return ArrayUtils.addAll(
                PROJECTION_WITH_STATE,
                new String[] {
                        "categories.id AS " + CATEGORY_ID,
                        "categories.name AS " + CATEGORY_NAME,
                        "(SELECT bookmarks.deleted FROM bookmarks WHERE attachments.id" +
                                "=bookmarks.bookmarkable_id" +
                                " AND bookmarks.bookmarkable_type='Attachment'" +
                                " AND bookmarks.user_id=" + userId + ")" + BOOKMARK_DELETED
                }
        );
    }

    /**
     * Projection for lists of associated assets. It holds only the media type, meta and URL
     * columns plus three asset_associations columns, aliased to the names the Cursor constructor
     * checks. Name, file and date fields therefore stay unset for rows read this way.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = {
            DatabaseContractHelper.formatQueryDistinctParameter("attachments.id"),
            "attachments.content_content_type",
            "attachments.content_meta",
            "attachments.url",
            "attachments.small_content_url",
            "attachments.large_content_url",
            "attachments.small_preserved_ratio_url",
            "attachments.large_custom_preview_url",
            "asset_associations.button_text AS asset_association_button_text",
            "asset_associations.sort_order AS asset_association_order",
            "asset_associations.asset_a_context AS asset_association_asset_a_context",
    };

    /**
     * Parcelable factory that rebuilds an instance through the Parcel constructor, which reads
     * fields in the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<AttachmentAsset> CREATOR = new Parcelable.Creator<AttachmentAsset>() {
        @Override
        public AttachmentAsset createFromParcel(Parcel source) {
            return new AttachmentAsset(source);
        }

        @Override
        public AttachmentAsset[] newArray(int size) {
            return new AttachmentAsset[size];
        }
    };

    /**
     * Starts true and is not written to a parcel; after construction only setLoadFromStorage
     * changes it.
     */
    private boolean                loadFromStorage = true;

    @Expose
    private String                 name;

    @Expose
    private String                 content_file_name;

    @Expose
    private String                 content_content_type;

    @Expose
    private long                   content_file_size;

    @Expose
    private String                 content_updated_at;

    /**
     * Free-form JSON metadata, stored as JSON text both in the database and in parcels and
     * reparsed on read. The Cursor constructor also derives duration from it.
     */
    @Expose
    private JsonElement            content_meta;

    @Expose
    private long                   created_at;

    @Expose
    private long                   updated_at;

    @Expose
    private String                 url;

    @Expose
    private String                 small_content_url;

    @Expose
    private String                 large_content_url;

    @Expose
    private String                 small_preserved_ratio_url;

    @Expose
    private String                 large_custom_preview_url;
    private String                 asset_association_button_text;
    private int                    asset_association_order;
    private String                 asset_association_asset_a_context;
    private String                 customName;
    private String                 customImageUrl;
    private int                    categoryId;
    private String                 categoryName;
    private boolean                bookmarked;
    /**
     * Holds the value returned by Utils.getAttachmentDurationMillis for the row's content_meta;
     * stays 0 when the row has no meta or the object was not built from a cursor.
     */
    private long                   duration;
    private HashMap<String, String> sourceProperties = new HashMap<>();
    /**
     * Starts as an empty AttachmentState; the Cursor constructor replaces it with one built from
     * the same row.
     */
    private AttachmentState        attachmentState  = new AttachmentState();
    private RatingState            ratingState;
    /**
     * Tag ids as received, where null means none are known. createInsertDatabaseOperations turns
     * each id into one link row.
     */
    @Expose
    private int[] tag_ids = null;

    /**
     * Leaves every field at its default, with loadFromStorage true and an empty state object.
     */
    public AttachmentAsset() {
        super();
    }

    /**
     * Builds four deletes keyed on this id: the attachment row, its purchase-order links, its
     * flashcard links and its tag links. The tag delete is narrowed by getType() because that
     * table also carries an asset_type column. Every URI goes through
     * setUriAsCalledFromSyncAdapter. Nothing runs here; the caller must apply the returned list.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> cpos = new ArrayList<>();

        cpos.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[] {String.valueOf(id)})
                .build());

        cpos.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.PurchaseOrdersAttachments.CONTENT_URI))
                .withSelection("attachment_id=?", new String[] {String.valueOf(id)})
                .build());

        cpos.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardsAttachments.CONTENT_URI))
                .withSelection("attachment_id=?", new String[] {String.valueOf(id)})
                .build());

        cpos.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                .withSelection("asset_id=?" +
                        " AND asset_type='" + getType() + "'", new String[] {String.valueOf(id)})
                .build());

        return cpos;
    }

    /**
     * Returns the row insert followed by a rebuild of the row's tag links. The old links are
     * deleted before the new ones are inserted, so the stored set ends up equal to tag_ids rather
     * than merged with earlier tags.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> cpos = new ArrayList<>();

        // The inserted columns are exactly those getContentValues puts, including the base
        // class's.
        cpos.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        // This runs even when tag_ids is null or empty, and in those cases the attachment is left
        // with no tag links.
        cpos.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                .withSelection("asset_id=?" +
                        " AND asset_type='" + getType() + "'", new String[] {String.valueOf(id)})
                .build());

        // Each tag becomes one link row. For tag_ids {3, 5} the batch holds four operations: the
        // row insert, the link delete, and the link inserts for 3 and 5. The title and updated_at
        // are copied into every link as they are when the batch is built.
        if (tag_ids != null) {
            for (int tagId : tag_ids) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("tag_id", tagId);
                contentValues.put("asset_id", id);
                contentValues.put("asset_type", getType());
                contentValues.put("asset_title", MediaHelper.getMediaTitle(this));
                contentValues.put("asset_last_updated_at", updated_at);

                cpos.add(ContentProviderOperation
                        .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.TagsAssets.CONTENT_URI))
                        .withValues(contentValues)
                        .build());
            }
        }

        return cpos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        AttachmentAsset that = (AttachmentAsset) o;
        return loadFromStorage == that.loadFromStorage && content_file_size == that.content_file_size && created_at == that.created_at && updated_at == that.updated_at && asset_association_order == that.asset_association_order && duration == that.duration && Objects.equals(name, that.name) && Objects.equals(content_file_name, that.content_file_name) && Objects.equals(content_content_type, that.content_content_type) && Objects.equals(content_updated_at, that.content_updated_at) && Objects.equals(content_meta, that.content_meta) && Objects.equals(url, that.url) && Objects.equals(small_content_url, that.small_content_url) && Objects.equals(large_content_url, that.large_content_url) && Objects.equals(small_preserved_ratio_url, that.small_preserved_ratio_url) && Objects.equals(large_custom_preview_url, that.large_custom_preview_url) && Objects.equals(asset_association_button_text, that.asset_association_button_text) && Objects.equals(asset_association_asset_a_context, that.asset_association_asset_a_context) && Objects.equals(customName, that.customName) && Objects.equals(customImageUrl, that.customImageUrl) && Objects.equals(categoryId, that.categoryId) && Objects.equals(categoryName, that.categoryName) && Objects.equals(sourceProperties, that.sourceProperties) && Objects.equals(attachmentState, that.attachmentState);
    }

    @Nullable
    public String getContentContentType() {
        return content_content_type;
    }

    public long getContentFileSize() {
        return content_file_size;
    }

    public long getCreatedAt() {
        return created_at;
    }

    /**
     * Always null for attachments.
     */
    @Override
    public String getAssetAssociationDisplayType() {
        return null;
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
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    /**
     * The association id is the base record id itself.
     */
    @Override
    public int getAssetId() {
        return getId();
    }

    /**
     * Returns the held instance, not a copy, so changes made through it are seen by this object
     * and by the next writeToParcel.
     */
    public AttachmentState getAttachmentState() {
        return attachmentState;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getContentFileName() {
        return content_file_name;
    }

    public JsonElement getContentMeta() {
        return content_meta;
    }

    /**
     * Wraps content_meta in a new HKData on every call. The NonNull promise covers only the
     * wrapper; content_meta itself may be null.
     */
    @NonNull
    public HKData getContentMetaAsHumankit() {
        return new HKData(content_meta);
    }

    public String getContentUpdatedAt() {
        return content_updated_at;
    }

    /**
     * Adds this class's columns to the base values. The keys must match the unqualified names the
     * Cursor constructor reads back. content_meta is turned into JSON text with Gson here and
     * parsed again with JsonParser when read.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();

        values.put("name",                       name);
        values.put("content_file_name",          content_file_name);
        values.put("content_content_type",       content_content_type);
        values.put("content_file_size",          content_file_size);
        values.put("content_updated_at",         content_updated_at);
        values.put("content_meta",               new Gson().toJson(content_meta));
        values.put("created_at",                 created_at);
        values.put("updated_at",                 updated_at);
        values.put("url",                        url);
        values.put("small_content_url",          small_content_url);
        values.put("large_content_url",          large_content_url);
        values.put("small_preserved_ratio_url",  small_preserved_ratio_url);
        values.put("large_custom_preview_url",   large_custom_preview_url);

        return values;
    }

    public String getCustomImageUrl() {
        return customImageUrl;
    }

    public String getCustomName() {
        return customName;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Attachments.CONTENT_URI;
    }

    public long getDuration() {
        return duration;
    }

    public String getLargeContentUrl() {
        return large_content_url;
    }

    public String getLargeCustomPreviewUrl() {
        return large_custom_preview_url;
    }

    public String getName() {
        return name;
    }

    public RatingState getRatingState() {
        return ratingState;
    }

    public String getSmallContentUrl() {
        return small_content_url;
    }

    public String getSmallPreservedRatioUrl() {
        return small_preserved_ratio_url;
    }

    /**
     * Returns the map held by this object, so edits through it change this object. The map is
     * parcelled by Java serialization.
     */
    public HashMap<String, String> getSourceProperties() {
        return sourceProperties;
    }

    @Override
    public int[] getTagIds() {
        return tag_ids;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), loadFromStorage, name, content_file_name, content_content_type, content_file_size, content_updated_at, content_meta, created_at, updated_at, url, small_content_url, large_content_url, small_preserved_ratio_url, large_custom_preview_url, asset_association_button_text, asset_association_order, asset_association_asset_a_context, customName, customImageUrl, categoryId, categoryName, duration, sourceProperties, attachmentState);
    }

    /**
     * True only when the object was built from a row of the category projection with an undeleted
     * bookmark, or set through setBookmarked or a parcel.
     */
    public boolean isBookmarked() {
        return bookmarked;
    }

    @Override
    public boolean isLoadFromStorage() {
        return loadFromStorage;
    }

    @Override
    public void setAssetAssociationButtonText(String assetAssociationButtonText) {
        this.asset_association_button_text = assetAssociationButtonText;
    }

    @Override
    public void setAssetAssociationOrder(int assetAssociationOrder) {
        this.asset_association_order = assetAssociationOrder;
    }

    public void setAttachmentState(AttachmentState state) {
        this.attachmentState = state;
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

    public void setContentContentType(String contentContentType) {
        this.content_content_type = contentContentType;
    }

    public void setContentFileName(String contentFilename) {
        this.content_file_name = contentFilename;
    }

    public void setContentFileSize(long contentFileSize) {
        this.content_file_size = contentFileSize;
    }

    public void setContentMeta(JsonElement contentMeta) {
        this.content_meta = contentMeta;
    }

    public void setContentUpdatedAt(String contentUpdatedAt) {
        this.content_updated_at = contentUpdatedAt;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    public void setCustomImageUrl(String customImageUrl) {
        this.customImageUrl = customImageUrl;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLargeContentUrl(String largeContentLocation) {
        this.large_content_url = largeContentLocation;
    }

    public void setLargeCustomPreviewUrl(String largeCustomPreviewLocation) {
        this.large_custom_preview_url = largeCustomPreviewLocation;
    }

    public void setLoadFromStorage(boolean fromStorage) {
        this.loadFromStorage = fromStorage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRatingState(RatingState state) {
        this.ratingState = state;
    }

    public void setSmallContentUrl(String smallContentLocation) {
        this.small_content_url = smallContentLocation;
    }

    public void setSmallPreservedRatioUrl(String smallPreservedRatioLocation) {
        this.small_preserved_ratio_url = smallPreservedRatioLocation;
    }

    @Override
    public void setTagIds(int[] tagIds) {
        this.tag_ids = tagIds;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one for one, so a new
     * field needs the same slot in both. content_meta goes as its JSON string or null, bookmarked
     * as a byte of 1 or 0, and tag_ids through writeIntArray, which also carries null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(content_content_type);
        dest.writeString(small_content_url);
        dest.writeString(large_content_url);
        dest.writeString(small_preserved_ratio_url);
        dest.writeString(large_custom_preview_url);
        dest.writeString(customName);
        dest.writeString(customImageUrl);
        dest.writeInt(categoryId);
        dest.writeString(categoryName);
        dest.writeLong(duration);
        dest.writeSerializable(sourceProperties);
        dest.writeParcelable(attachmentState, flags);
        dest.writeString(content_file_name);
        dest.writeLong(content_file_size);
        dest.writeString(content_updated_at);
        dest.writeString(content_meta != null ? content_meta.toString() : null);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeString(asset_association_button_text);
        dest.writeInt(asset_association_order);
        dest.writeString(asset_association_asset_a_context);
        dest.writeByte(bookmarked ? (byte) 1 : (byte) 0);
        dest.writeIntArray(tag_ids);
    }

    /**
     * Constructs an {@link AttachmentAsset} from the given {@link Cursor}.
     * Columns missing from the cursor are skipped.
     *
     * @param cursor An open, valid {@link Cursor}.
     */
    public AttachmentAsset(Cursor cursor) {
        // The base class reads its own columns first. Each field below is set only when its column
        // exists, otherwise it keeps its initializer value, for example categoryId 0 or bookmarked
        // false.
        super(cursor);

        int columnIndex;

        // Standard columns.

        if ((columnIndex = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("content_file_name")) != -1) {
            content_file_name = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("content_content_type")) != -1) {
            content_content_type = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("content_file_size")) != -1) {
            content_file_size = cursor.getLong(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("content_updated_at")) != -1) {
            content_updated_at = cursor.getString(columnIndex);
        }

        // The column must exist and must not be SQL NULL. Only then is the text parsed and
        // duration derived, so a row without meta leaves content_meta null and duration 0.
        if (((columnIndex = cursor.getColumnIndex("content_meta")) != -1) && !cursor.isNull(columnIndex)) {
            content_meta = JsonParser.parseString(cursor.getString(columnIndex));

            duration = Utils.getAttachmentDurationMillis(content_meta);
        }

        if ((columnIndex = cursor.getColumnIndex("created_at")) != -1) {
            created_at = cursor.getLong(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("updated_at")) != -1) {
            updated_at = cursor.getLong(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("url")) != -1) {
            url = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("small_content_url")) != -1) {
            small_content_url = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("large_content_url")) != -1) {
            large_content_url = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("small_preserved_ratio_url")) != -1) {
            small_preserved_ratio_url = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("large_custom_preview_url")) != -1) {
            large_custom_preview_url = cursor.getString(columnIndex);
        }

        // Asset association columns.

        if ((columnIndex = cursor.getColumnIndex("asset_association_button_text")) != -1) {
            asset_association_button_text = cursor.getString(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("asset_association_order")) != -1) {
            asset_association_order = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex("asset_association_asset_a_context")) != -1) {
            asset_association_asset_a_context = cursor.getString(columnIndex);
        }

        // Category columns.

        if ((columnIndex = cursor.getColumnIndex(CATEGORY_ID)) != -1) {
            categoryId = cursor.getInt(columnIndex);
        }

        if ((columnIndex = cursor.getColumnIndex(CATEGORY_NAME)) != -1) {
            categoryName = cursor.getString(columnIndex);
        }

        // Bookmarked only when a bookmark row exists and is not deleted.
        if ((columnIndex = cursor.getColumnIndex(BOOKMARK_DELETED)) != -1) {
            // isNull is tested first, so a missing bookmark row counts as not bookmarked whatever
            // getInt would return for NULL.
            bookmarked = !cursor.isNull(columnIndex) && (cursor.getInt(columnIndex) == 0);
        }

        // State.

        attachmentState = new AttachmentState(cursor);
    }

    /**
     * The base class reads its part before this class's fields, matching writeToParcel. A null
     * meta string stays null instead of being parsed.
     */
    public AttachmentAsset(Parcel source) {
        super(source);
        url                        = source.readString();
        name                       = source.readString();
        content_content_type       = source.readString();
        small_content_url          = source.readString();
        large_content_url          = source.readString();
        small_preserved_ratio_url  = source.readString();
        large_custom_preview_url   = source.readString();
        customName                 = source.readString();
        customImageUrl             = source.readString();
        categoryId                 = source.readInt();
        // Must read in exactly the order writeToParcel writes. The rating state is not parcelled,
        // and loadFromStorage is not either, so it is true again after a round trip.
        categoryName               = source.readString();
        duration                   = source.readLong();
        // Unchecked cast; the object read is the HashMap that writeToParcel serialized, provided
        // the read order holds.
        sourceProperties           = (HashMap<String, String>) source.readSerializable();
        attachmentState            = (AttachmentState) source.readParcelable(AttachmentState.class.getClassLoader());
        content_file_name          = source.readString();
        content_file_size          = source.readLong();
        content_updated_at         = source.readString();
        String contentMeta         = source.readString();
        content_meta               = contentMeta != null ? JsonParser.parseString(contentMeta) : null;
        created_at                 = source.readLong();
        updated_at                 = source.readLong();
        asset_association_button_text     = source.readString();
        asset_association_order           = source.readInt();
        asset_association_asset_a_context = source.readString();
        // Any nonzero byte reads as bookmarked.
        bookmarked                 = source.readByte() != 0;
        tag_ids                    = source.createIntArray();
    }

    /**
     * Source-retention annotation that carries SMALL as 0 and LARGE as 1. It leaves no annotation
     * in the compiled class, but its int constants stay usable as plain values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageSize {
        int SMALL = 0;
        int LARGE = 1;
    }
}
