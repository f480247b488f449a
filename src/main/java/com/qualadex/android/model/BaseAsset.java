package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A record with an id that is stored in the local database and synced with the server. Subclasses
 * add their columns to the Cursor and Parcel constructors, {@link #getContentValues()} and
 * {@link #writeToParcel(Parcel, int)}, and name their table in {@link #getDatabaseUri()}.
 */
public abstract class BaseAsset extends Asset implements Syncable {

    @Expose
    protected int id;

    /**
     * Whether the user owns the record through a purchase; decided by the queries, never stored.
     */
    private boolean purchased;

    public BaseAsset() {
    }

    public BaseAsset(Cursor cursor) {
        int column = cursor.getColumnIndex("id");
        if (column != -1) {
            id = cursor.getInt(column);
        }
    }

    /**
     * Reads what {@link #writeToParcel(Parcel, int)} writes, in the same order.
     */
    public BaseAsset(Parcel parcel) {
        id = parcel.readInt();
        purchased = parcel.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeByte(purchased ? (byte) 1 : (byte) 0);
    }

    /**
     * The stored columns; subclasses add theirs to this.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        return contentValues;
    }

    /**
     * The content URI of the table the record is stored in.
     */
    public abstract Uri getDatabaseUri();

    /**
     * The operations that store the record, flagged as coming from the sync.
     */
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> list = new ArrayList<>();
        list.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());
        return list;
    }

    /**
     * The operations that remove the record, flagged as coming from the sync.
     */
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> list = new ArrayList<>();
        list.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return list;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The type name from the class's {@link AssetType} annotation, or null without one.
     */
    @Override
    public String getType() {
        AssetType assetType = getClass().getAnnotation(AssetType.class);
        return assetType != null ? assetType.type() : null;
    }

    @Override
    public boolean isHighlightable() {
        return false;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    /**
     * Two records are equal when they are of the same class with the same id; subclasses add
     * their fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((BaseAsset) o).id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass().getName(), id);
    }

    @NonNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + "}";
    }
}
