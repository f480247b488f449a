/*
 * Carries one profile-field configuration row between a database cursor, a parcel and the
 * ContentValues stored through the content provider. In each of these paths the BaseAsset part is
 * handled before this class's five fields. Rows come in through the Cursor constructor and move
 * between components through writeToParcel and the Parcel constructor. They go back to storage
 * through getContentValues, at the user_profile_configuration URI that getDatabaseUri returns.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A field of the user profile (table user_profile_configuration): the key its values are stored
 * under in user_profile_states, for one classification, with its label and data type.
 */
@Api(path = "user_profile_configurations")
public class UserProfileConfigurationAsset extends BaseAsset {

    /**
     * Lets Android rebuild the asset from a parcel; createFromParcel goes through the Parcel
     * constructor, which reads in the order writeToParcel writes.
     */
    public static final Parcelable.Creator<UserProfileConfigurationAsset> CREATOR = new Parcelable.Creator<UserProfileConfigurationAsset>() {
        @Override
        public UserProfileConfigurationAsset createFromParcel(Parcel source) {
            return new UserProfileConfigurationAsset(source);
        }

        @Override
        public UserProfileConfigurationAsset[] newArray(int size) {
            return new UserProfileConfigurationAsset[size];
        }
    };

    @Expose
    private int classification_id;

    @Expose
    private String user_profile_column_name;

    @Expose
    private String display_name;

    @Expose
    private int sort_order;

    @Expose
    private String data_type;

    public UserProfileConfigurationAsset() {
        super();
    }

    /**
     * Reads only the columns the cursor's projection holds; a field whose column is absent keeps 0
     * or null, so a partial projection gives a partly filled asset.
     */
    public UserProfileConfigurationAsset(Cursor cursor) {
        super(cursor);
        int column;
        // getColumnIndex returns -1 for a column the cursor does not have, which skips the read
        // instead of failing.
        if ((column = cursor.getColumnIndex("classification_id")) != -1) {
            classification_id = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("user_profile_column_name")) != -1) {
            user_profile_column_name = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("display_name")) != -1) {
            display_name = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("sort_order")) != -1) {
            sort_order = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("data_type")) != -1) {
            data_type = cursor.getString(column);
        }
    }

    /**
     * The base fields come first, then these five in exactly the order writeToParcel writes them;
     * a change to either order must be made to the other as well.
     */
    public UserProfileConfigurationAsset(Parcel source) {
        super(source);
        classification_id = source.readInt();
        user_profile_column_name = source.readString();
        display_name = source.readString();
        sort_order = source.readInt();
        data_type = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(classification_id);
        dest.writeString(user_profile_column_name);
        dest.writeString(display_name);
        dest.writeInt(sort_order);
        dest.writeString(data_type);
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class's values and adds this row's columns under the same names the
        // Cursor constructor reads, so a stored row reads back into the same fields.
        ContentValues values = super.getContentValues();
        values.put("classification_id", classification_id);
        values.put("user_profile_column_name", user_profile_column_name);
        values.put("display_name", display_name);
        values.put("sort_order", sort_order);
        values.put("data_type", data_type);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserProfileConfigurations.CONTENT_URI;
    }
}
