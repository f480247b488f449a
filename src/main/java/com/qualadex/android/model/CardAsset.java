/*
 * Maps one row of the cards table, together with columns of the asset it points at, into a card
 * model that holds a nested asset object. A caller queries with getProjection or
 * getProjectionCards, and the resulting Cursor is read by the cursor constructor. That constructor
 * fills the card fields and then builds a typed child asset chosen by asset_type. The card also
 * round-trips through a Parcel, where writeToParcel and the parcel constructor must keep the same
 * field order. It turns its persisted columns into ContentValues for the provider insert and
 * delete operations sent to the cards URI.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.qualadex.android.Utils;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

@AssetType(type = "Card")
@Api(path = "cards")
public class CardAsset extends BaseAsset {

    /**
     * These aliases name computed columns in getProjectionCards, and the cursor constructor reads
     * them back by the same names, so each string must match in both places.
     */
    private static final String FEATURED_IMAGE_URL = "featured_image_url";
    private static final String DECK_CARD_COUNT = "deck_card_count";
    private static final String STARTED_EPISODES = "started_episodes";
    private static final String COMPLETED_EPISODES = "completed_episodes";

    private static final String COMPLETION_TIME = "completion_time";

    @Expose
    private int deck_id;

    @Expose
    private int order;

    @Expose
    private String title;

    @Expose
    private String description;

    @Expose
    private String asset_type;

    @Expose
    private int asset_id;

    @Expose
    private int featured_image_id;

    /**
     * Holds the large_content_url of the attachment whose id equals featured_image_id; only
     * getProjectionCards supplies it, so after getProjection it stays null.
     */
    private String featured_image_url;

    /**
     * Counts the cards in the deck given by the outer query's decks row whose asset_type is one of
     * the five types the cursor constructor handles.
     */
    private int deck_card_count;

    /**
     * Counts attachment cards in that deck for which this user has an attachment_states row with a
     * non-null current_timestamp.
     */
    private int started_episodes;

    /**
     * Counts attachments in that deck whose stored duration, cut to its whole-number part, is at
     * most the user's current_timestamp.
     */
    private int completed_episodes;

    /**
     * Sums the completion_time of every learning module and grouping card in that deck, with
     * missing values counted as 0.
     */
    private int completion_time;

    /**
     * Set only by the cursor constructor, or through setAsset. It is not written to the parcel and
     * plays no part in equals or hashCode.
     */
    private BaseAsset asset;

    /**
     * Leaves every field at its default value, and asset stays null until setAsset is called.
     */
    public CardAsset() {

    }

    /**
     * Each lookup uses getColumnIndex, which returns -1 when the projection lacks that name, so
     * any field whose column is absent keeps its default. For example, after getProjection,
     * deck_card_count stays 0.
     */
    public CardAsset(Cursor cursor) {
        super(cursor);
        int column;
        column = cursor.getColumnIndex("deck_id");
        if (column != -1) {
            deck_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("sort_order");
        if (column != -1) {
            order = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("title");
        if (column != -1) {
            title = cursor.getString(column);
        }
        column = cursor.getColumnIndex("description");
        if (column != -1) {
            description = cursor.getString(column);
        }
        column = cursor.getColumnIndex("asset_type");
        if (column != -1) {
            asset_type = cursor.getString(column);
        }
        column = cursor.getColumnIndex("asset_id");
        if (column != -1) {
            asset_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex("featured_image_id");
        if (column != -1) {
            featured_image_id = cursor.getInt(column);
        }
        column = cursor.getColumnIndex(FEATURED_IMAGE_URL);
        if (column != -1) {
            featured_image_url = cursor.getString(column);
        }
        column = cursor.getColumnIndex(DECK_CARD_COUNT);
        if (column != -1) {
            deck_card_count = cursor.getInt(column);
        }
        column = cursor.getColumnIndex(STARTED_EPISODES);
        if (column != -1) {
            started_episodes = cursor.getInt(column);
        }
        column = cursor.getColumnIndex(COMPLETED_EPISODES);
        if (column != -1) {
            completed_episodes = cursor.getInt(column);
        }
        column = cursor.getColumnIndex(COMPLETION_TIME);
        if (column != -1) {
            completion_time = cursor.getInt(column);
        }
        // asset_type must be non-null here, because a switch on a null String throws
        // NullPointerException. An unrecognised type matches no case and leaves asset null.
        switch (asset_type) {
            case "Attachment": {
                AttachmentAsset attachment = new AttachmentAsset();
                // The attachment shows the card's own title and featured image as its custom name
                // and image, and the image is null unless getProjectionCards was used.
                attachment.setCustomName(title);
                attachment.setCustomImageUrl(featured_image_url);
                column = cursor.getColumnIndex("attachments_id");
                if (column != -1) {
                    attachment.setId(cursor.getInt(column));
                }
                column = cursor.getColumnIndex("attachments_content_content_type");
                if (column != -1) {
                    attachment.setContentContentType(cursor.getString(column));
                }
                column = cursor.getColumnIndex("attachments_name");
                if (column != -1) {
                    attachment.setName(cursor.getString(column));
                }
                column = cursor.getColumnIndex("attachments_content_meta");
                if (column != -1) {
                    // Empty or missing meta is skipped, so parsing runs only on real text and the
                    // duration is then derived from the parsed JSON.
                    String contentMeta = cursor.getString(column);
                    if (!TextUtils.isEmpty(contentMeta)) {
                        attachment.setContentMeta(JsonParser.parseString(contentMeta));
                        attachment.setDuration(Utils.getAttachmentDurationMillis(attachment.getContentMeta()));
                    }
                }
                column = cursor.getColumnIndex("attachments_url");
                if (column != -1) {
                    attachment.setUrl(cursor.getString(column));
                }
                column = cursor.getColumnIndex("attachments_small_content_url");
                if (column != -1) {
                    attachment.setSmallContentUrl(cursor.getString(column));
                }
                column = cursor.getColumnIndex("attachments_large_content_url");
                if (column != -1) {
                    attachment.setLargeContentUrl(cursor.getString(column));
                }
                column = cursor.getColumnIndex("attachments_small_preserved_ratio_url");
                if (column != -1) {
                    attachment.setSmallPreservedRatioUrl(cursor.getString(column));
                }
                column = cursor.getColumnIndex("attachments_large_custom_preview_url");
                if (column != -1) {
                    attachment.setLargeCustomPreviewUrl(cursor.getString(column));
                }
                column = cursor.getColumnIndex("attachment_states_current_timestamp");
                // A null state means no stored progress, so the attachment keeps its default
                // timestamp instead of taking whatever getInt returns for a null column.
                if (column != -1 && !cursor.isNull(column)) {
                    attachment.getAttachmentState().setCurrentTimestamp(cursor.getInt(column));
                }
                column = cursor.getColumnIndex("attachment_bookmark_deleted");
                if (column != -1) {
                    // Marked bookmarked only when the user's bookmark row exists and is not
                    // deleted: deleted 0 gives true, while 1 or NULL (no bookmark) gives false.
                    attachment.setBookmarked(!cursor.isNull(column) && cursor.getInt(column) == 0);
                }
                asset = attachment;
                break;
            }
            case "Deck": {
                DeckAsset deck = new DeckAsset();
                column = cursor.getColumnIndex("decks_id");
                if (column != -1) {
                    deck.setId(cursor.getInt(column));
                }
                column = cursor.getColumnIndex("decks_title");
                if (column != -1) {
                    deck.setTitle(cursor.getString(column));
                }
                column = cursor.getColumnIndex("decks_deck_type");
                if (column != -1) {
                    deck.setDeckType(cursor.getString(column));
                }
                asset = deck;
                break;
            }
            case "Topic": {
                TopicAsset topic = new TopicAsset();
                column = cursor.getColumnIndex("topics_id");
                if (column != -1) {
                    topic.setId(cursor.getInt(column));
                }
                column = cursor.getColumnIndex("topics_topic_type");
                if (column != -1) {
                    topic.setTopicType(cursor.getString(column));
                }
                column = cursor.getColumnIndex("topics_title");
                if (column != -1) {
                    topic.setTitle(cursor.getString(column));
                }
                column = cursor.getColumnIndex("topic_bookmark_deleted");
                if (column != -1) {
                    topic.setBookmarked(!cursor.isNull(column) && cursor.getInt(column) == 0);
                }
                asset = topic;
                break;
            }
            case "Grouping": {
                GroupingAsset grouping = new GroupingAsset();
                column = cursor.getColumnIndex("groupings_id");
                if (column != -1) {
                    grouping.setId(cursor.getInt(column));
                }
                column = cursor.getColumnIndex("groupings_grouping_type");
                if (column != -1) {
                    grouping.setGroupingType(cursor.getString(column));
                }
                column = cursor.getColumnIndex("groupings_completion_time");
                if (column != -1) {
                    grouping.setCompletionTime(cursor.getInt(column));
                }
                // A grouping whose type is "Quiz" is wrapped in QuizGroupingAsset; every other
                // grouping type is stored as the plain GroupingAsset.
                asset = "Quiz".equals(grouping.getGroupingType()) ? new QuizGroupingAsset(grouping) : grouping;
                break;
            }
            case "LearningModule": {
                LearningModuleAsset learningModule = new LearningModuleAsset();
                column = cursor.getColumnIndex("learning_modules_id");
                if (column != -1) {
                    learningModule.setId(cursor.getInt(column));
                }
                column = cursor.getColumnIndex("learning_modules_completion_time");
                if (column != -1) {
                    learningModule.setCompletionTime(cursor.getInt(column));
                }
                asset = learningModule;
                break;
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the base class has read
     * its own. Any reordering shifts every later value.
     */
    public CardAsset(Parcel parcel) {
        super(parcel);
        deck_id = parcel.readInt();
        order = parcel.readInt();
        title = parcel.readString();
        description = parcel.readString();
        asset_type = parcel.readString();
        asset_id = parcel.readInt();
        featured_image_id = parcel.readInt();
        featured_image_url = parcel.readString();
        deck_card_count = parcel.readInt();
        started_episodes = parcel.readInt();
        completed_episodes = parcel.readInt();
        completion_time = parcel.readInt();
    }

    /**
     * Returns the card's persisted columns plus the joined asset columns. It has no aggregate
     * subqueries, so the cursor constructor leaves the featured image url and the episode and time
     * counters at their defaults. The id column goes through formatQueryDistinctParameter.
     */
    public static String[] getProjection(int userId) {
        return ArrayUtils.addAll(
                new String[]{
                        DatabaseContractHelper.formatQueryDistinctParameter("cards.id"),
                        "cards.deck_id",
                        "cards.sort_order",
                        "cards.title",
                        "cards.description",
                        "cards.asset_type",
                        "cards.asset_id",
                        "cards.featured_image_id"
                },
                getProjectionJoinAsset(userId)
        );
    }

    /**
     * Adds a featured image subquery and four per-deck aggregate subqueries to the base card
     * columns. Each aggregate refers to decks.id from the outer query, so the caller's query must
     * have decks in scope. userId is a plain int joined into the SQL text, which lets the state
     * and bookmark subqueries match only that user's rows.
     */
    public static String[] getProjectionCards(int userId) {
        // In the completed-episodes subquery, instr finds 'duration":"' and adding its 11
        // characters puts the start just after the opening quote of the value. substr(x, 0,
        // instr(x, '.')) then keeps the text before the first dot. For example,
        // {"duration":"125.4"} yields "125", which is compared with current_timestamp.
        return ArrayUtils.addAll(
                new String[]{
                        DatabaseContractHelper.formatQueryDistinctParameter("cards.id"),
                        "cards.deck_id",
                        "cards.sort_order",
                        "cards.title",
                        "cards.description",
                        "cards.asset_type",
                        "cards.asset_id",
                        "cards.featured_image_id",
                        // Fetch featured image url from attachments table by featured_image_id
                        "(SELECT large_content_url FROM attachments" +
                                " WHERE attachments.id = cards.featured_image_id)" +
                                " " + FEATURED_IMAGE_URL,
                        "(SELECT count(*) FROM cards WHERE cards.deck_id = decks.id" +
                                " AND (cards.asset_type='Attachment' OR cards.asset_type='Deck'" +
                                " OR cards.asset_type='Topic' OR cards.asset_type='Grouping'" +
                                " OR cards.asset_type='LearningModule')" +
                                ") " + DECK_CARD_COUNT,
                        "(SELECT count(*) FROM cards " +
                                "LEFT OUTER JOIN attachments " +
                                "ON cards.asset_id=attachments.id " +
                                "AND asset_type='Attachment' " +
                                "LEFT OUTER JOIN attachment_states " +
                                "ON attachments.id=attachment_states.attachment_id " +
                                "WHERE cards.deck_id = decks.id " +
                                "AND attachment_states.current_timestamp IS NOT NULL" +
                                " AND attachment_states.user_id=" + userId +
                                ")" + STARTED_EPISODES,
                        "(SELECT count(*) FROM (SELECT " +
                                "attachments.id AS attachmentId, " +
                                "substr(attachments.content_meta" +
                                ", instr(attachments.content_meta, 'duration\":\"') + 11)" +
                                " AS durationSubString" +
                                " FROM cards" +
                                " LEFT OUTER JOIN attachments" +
                                " ON cards.asset_id=attachments.id" +
                                " AND asset_type='Attachment'" +
                                " WHERE cards.deck_id = decks.id" +
                                ") LEFT OUTER JOIN attachment_states " +
                                "ON attachmentId=attachment_states.attachment_id" +
                                " AND attachment_states.user_id=" + userId +
                                " WHERE substr(durationSubString, 0, instr(durationSubString, '.'))" +
                                "<=attachment_states.current_timestamp" +
                                ") " + COMPLETED_EPISODES,
                        "(SELECT sum(" +
                                "IFNULL(learning_modules.completion_time, 0)" +
                                " + " +
                                "IFNULL(groupings.completion_time, 0)" +
                                ") FROM cards" +
                                " LEFT OUTER JOIN learning_modules" +
                                " ON cards.asset_id=learning_modules.id" +
                                " AND cards.asset_type='LearningModule'" +
                                " LEFT OUTER JOIN groupings" +
                                " ON cards.asset_id=groupings.id" +
                                " AND cards.asset_type='Grouping'" +
                                " WHERE cards.deck_id = decks.id" +
                                ")" + COMPLETION_TIME
                },
                getProjectionJoinAsset(userId)
        );
    }

    /**
     * Gives every joined column a table-prefixed alias, such as attachments_id or decks_id, so the
     * cursor constructor can read it by a unique name and the id columns of different tables do
     * not clash. The outer query must join attachments, attachment_states, decks, topics,
     * groupings and learning_modules. Each bookmark subquery aliases its own cards as c and
     * matches c.id=cards.id, so it reads the outer card's bookmark for this user, giving NULL when
     * none exists.
     */
    private static String[] getProjectionJoinAsset(int userId) {
        return new String[]{
                "attachments.id AS attachments_id",
                "attachments.content_content_type AS attachments_content_content_type",
                "attachments.name AS attachments_name",
                "attachments.content_meta AS attachments_content_meta",
                "attachments.url AS attachments_url",
                "attachments.small_content_url AS attachments_small_content_url",
                "attachments.large_content_url AS attachments_large_content_url",
                "attachments.small_preserved_ratio_url AS attachments_small_preserved_ratio_url",
                "attachments.large_custom_preview_url AS attachments_large_custom_preview_url",
                "attachment_states.current_timestamp AS attachment_states_current_timestamp",
                // Fetch deleted status of attachment bookmark by user
                "(SELECT bookmarks.deleted" +
                        " FROM cards AS c " +
                        " LEFT OUTER JOIN attachments" +
                        " ON c.asset_id=attachments.id" +
                        " AND c.asset_type='Attachment'" +
                        " LEFT OUTER JOIN bookmarks" +
                        " ON attachments.id=bookmarks.bookmarkable_id" +
                        " AND bookmarks.bookmarkable_type='Attachment'" +
                        " WHERE c.id=cards.id" +
                        " AND bookmarks.user_id=" + userId +
                        ")attachment_bookmark_deleted",
                "decks.id AS decks_id",
                "decks.title AS decks_title",
                "decks.deck_type AS decks_deck_type",
                "topics.id AS topics_id",
                "topics.topic_type AS topics_topic_type",
                "topics.title AS topics_title",
                // Fetch deleted status of topic bookmark by user
                "(SELECT bookmarks.deleted" +
                        " FROM cards AS c " +
                        " LEFT OUTER JOIN topics" +
                        " ON c.asset_id=topics.id" +
                        " AND c.asset_type='Topic'" +
                        " LEFT OUTER JOIN bookmarks" +
                        " ON topics.id=bookmarks.bookmarkable_id" +
                        " AND bookmarks.bookmarkable_type='Topic'" +
                        " WHERE c.id=cards.id" +
                        " AND bookmarks.user_id=" + userId +
                        ")topic_bookmark_deleted",
                "groupings.id AS groupings_id",
                "groupings.grouping_type AS groupings_grouping_type",
                "groupings.completion_time AS groupings_completion_time",
                "learning_modules.id AS learning_modules_id",
                "learning_modules.completion_time AS learning_modules_completion_time"
        };
    }

    /**
     * Deletes only the card row matched by its id; the nested asset's own rows are left alone. The
     * URI is first marked as coming from the sync adapter.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> list = new ArrayList<>();
        list.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(getId())})
                .build());
        return list;
    }

    /**
     * Inserts one row built from getContentValues through the sync-adapter URI. The nested asset
     * and the computed fields are not stored.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> list = new ArrayList<>();
        list.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return list;
    }

    /**
     * Adds the seven exposed card columns to the base values, and order is stored as sort_order.
     * The aggregate fields are left out because queries compute them.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("deck_id", deck_id);
        contentValues.put("sort_order", order);
        contentValues.put("title", title);
        contentValues.put("description", description);
        contentValues.put("asset_type", asset_type);
        contentValues.put("asset_id", asset_id);
        contentValues.put("featured_image_id", featured_image_id);
        return contentValues;
    }

    /**
     * Both provider operations above target this cards URI.
     */
    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Cards.CONTENT_URI;
    }

    public int getDeckId() {
        return deck_id;
    }

    public void setDeckId(int deck_id) {
        this.deck_id = deck_id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAssetType() {
        return asset_type;
    }

    public void setAssetType(String asset_type) {
        this.asset_type = asset_type;
    }

    public int getAssetId() {
        return asset_id;
    }

    public void setAssetId(int asset_id) {
        this.asset_id = asset_id;
    }

    public int getFeaturedImageId() {
        return featured_image_id;
    }

    public void setFeaturedImageId(int featured_image_id) {
        this.featured_image_id = featured_image_id;
    }

    public String getFeaturedImageUrl() {
        return featured_image_url;
    }

    public void setFeaturedImageUrl(String featured_image_url) {
        this.featured_image_url = featured_image_url;
    }

    public int getDeckCardCount() {
        return deck_card_count;
    }

    public void setDeckCardCount(int count) {
        this.deck_card_count = count;
    }

    public int getStartedEpisodes() {
        return started_episodes;
    }

    public void setStartedEpisodes(int started_episodes) {
        this.started_episodes = started_episodes;
    }

    public int getCompletedEpisodes() {
        return completed_episodes;
    }

    public void setCompletedEpisodes(int completed_episodes) {
        this.completed_episodes = completed_episodes;
    }

    public int getCompletionTime() {
        return completion_time;
    }

    public void setCompletionTime(int completion_time) {
        this.completion_time = completion_time;
    }

    /**
     * Returns null unless the cursor constructor recognised asset_type or setAsset was called.
     */
    public BaseAsset getAsset() {
        return asset;
    }

    public void setAsset(BaseAsset asset) {
        this.asset = asset;
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base fields first, then the card fields in the order the parcel constructor reads
     * them. asset is not written, so an unparcelled card has a null asset.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(deck_id);
        out.writeInt(order);
        out.writeString(title);
        out.writeString(description);
        out.writeString(asset_type);
        out.writeInt(asset_id);
        out.writeInt(featured_image_id);
        out.writeString(featured_image_url);
        out.writeInt(deck_card_count);
        out.writeInt(started_episodes);
        out.writeInt(completed_episodes);
        out.writeInt(completion_time);
    }

    /**
     * Android's Parcelable contract finds this static field to rebuild cards and arrays of cards
     * from a Parcel.
     */
    public static final Parcelable.Creator<CardAsset> CREATOR = new Parcelable.Creator<CardAsset>() {
        @Override
        public CardAsset createFromParcel(Parcel in) {
            return new CardAsset(in);
        }

        @Override
        public CardAsset[] newArray(int size) {
            return new CardAsset[size];
        }
    };

    /**
     * Hashes the base hash plus the same seven persisted fields that equals compares, so equal
     * cards always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), deck_id, order, title, description, asset_type, asset_id, featured_image_id);
    }

    /**
     * Uses getClass instead of instanceof, so a subclass instance never equals a CardAsset. The
     * base fields must match before the card's persisted fields are checked, and the computed
     * fields and asset are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CardAsset cardAsset = (CardAsset) o;
        return deck_id == cardAsset.deck_id &&
                order == cardAsset.order &&
                asset_id == cardAsset.asset_id &&
                featured_image_id == cardAsset.featured_image_id &&
                Objects.equals(title, cardAsset.title) &&
                Objects.equals(description, cardAsset.description) &&
                Objects.equals(asset_type, cardAsset.asset_type);
    }
}
