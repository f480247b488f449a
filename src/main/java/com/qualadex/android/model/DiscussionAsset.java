package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;

/**
 * A comment in the discussion of a resource (e.g. a flashcard), with its replies. Discussions
 * live on the server only; the app reads and writes them at the path of {@link Api}.
 */
@Api(path = "discussions")
public class DiscussionAsset extends Asset {

    public static final Parcelable.Creator<DiscussionAsset> CREATOR = new Parcelable.Creator<DiscussionAsset>() {
        @Override
        public DiscussionAsset createFromParcel(Parcel source) {
            return new DiscussionAsset(source);
        }

        @Override
        public DiscussionAsset[] newArray(int size) {
            return new DiscussionAsset[size];
        }
    };

    @Expose private int id;
    @Expose private int user_id;
    @Expose private String display_name;
    @Expose private String message;
    @Expose private String resource_type;
    @Expose private int resource_id;

    /**
     * Milliseconds since the epoch.
     */
    @Expose private long created_at;

    /**
     * Never null; empty for a comment without replies.
     */
    @Expose public ArrayList<DiscussionAsset> replies = new ArrayList<>();

    /**
     * The flashcard the discussion is about, when it is shown with it.
     */
    public FlashcardAsset flashcardAsset;

    /**
     * Whether the replies are shown.
     */
    public boolean isExpanded;

    /**
     * Whether the comment is a comment on the resource rather than a reply.
     */
    public boolean isTopLevel;

    public DiscussionAsset() {
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public DiscussionAsset(Parcel source) {
        id = source.readInt();
        user_id = source.readInt();
        display_name = source.readString();
        message = source.readString();
        resource_type = source.readString();
        resource_id = source.readInt();
        created_at = source.readLong();
        replies = source.createTypedArrayList(CREATOR);
        flashcardAsset = source.readParcelable(FlashcardAsset.class.getClassLoader());
        isExpanded = source.readByte() != 0;
        isTopLevel = source.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(user_id);
        dest.writeString(display_name);
        dest.writeString(message);
        dest.writeString(resource_type);
        dest.writeInt(resource_id);
        dest.writeLong(created_at);
        dest.writeTypedList(replies);
        dest.writeParcelable(flashcardAsset, flags);
        dest.writeByte(isExpanded ? (byte) 1 : (byte) 0);
        dest.writeByte(isTopLevel ? (byte) 1 : (byte) 0);
    }

    public int getId() {
        return id;
    }

    /**
     * The id of the user who wrote the comment.
     */
    public int getUserId() {
        return user_id;
    }

    /**
     * The name the writer is shown under.
     */
    public String getDisplayName() {
        return display_name;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getCreatedAt() {
        return created_at;
    }

    /**
     * The kind of resource discussed, e.g. "flashcard".
     */
    public String getResourceType() {
        return resource_type;
    }

    public void setResourceType(String resourceType) {
        this.resource_type = resourceType;
    }

    public int getResourceId() {
        return resource_id;
    }

    public void setResourceId(int resourceId) {
        this.resource_id = resourceId;
    }
}
