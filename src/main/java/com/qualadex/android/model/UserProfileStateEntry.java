package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContract;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * One value of the user's profile (a row of user_profile_states): the value stored under a key,
 * with the profile field (user_profile_configuration) of that key and its classification when
 * read through {@link #PROJECTION}. Values are text: numbers, epoch milliseconds for dates,
 * "true"/"false" for statuses.
 */
public class UserProfileStateEntry {

    /**
     * The state columns and, aliased, the joined configuration and classification columns. The
     * provider's user_profile_state_entry query joins both tables.
     */
    public static final String[] PROJECTION = {
            "user_profile_states.key",
            "user_profile_states.value",
            "user_profile_states.user_id",
            "user_profile_states.synced",
            "user_profile_configuration.id AS user_profile_configuration_id",
            "user_profile_configuration.classification_id",
            "user_profile_configuration.data_type",
            "classifications.name AS classification_name"
    };

    @Expose
    private String key;

    @Expose
    private String value;

    @Expose
    private int user_id;

    private boolean synced;
    private int userProfileConfigurationId;
    private int classificationId;
    private String dataType;
    private String classificationName;

    public UserProfileStateEntry() {
    }

    public UserProfileStateEntry(Cursor cursor) {
        int column;
        if ((column = cursor.getColumnIndex("key")) != -1) {
            key = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("value")) != -1) {
            value = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("user_id")) != -1) {
            user_id = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("synced")) != -1) {
            synced = cursor.getInt(column) != 0;
        }
        if ((column = cursor.getColumnIndex("user_profile_configuration_id")) != -1) {
            userProfileConfigurationId = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("classification_id")) != -1) {
            classificationId = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("data_type")) != -1) {
            dataType = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("classification_name")) != -1) {
            classificationName = cursor.getString(column);
        }
    }

    /**
     * The stored columns; the provider fills in user_id with the active user on insert.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        values.put("synced", synced);
        return values;
    }

    public Uri getDatabaseUri() {
        return DatabaseContract.UserProfileStateEntries.CONTENT_URI;
    }

    /**
     * The profile field's column name, e.g. the study goal's.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The value as a number; 0 when it is not one.
     */
    public int getValueAsInt() {
        return NumberUtils.toInt(value);
    }

    /**
     * The value as a date in epoch milliseconds; 0 when it is not one.
     */
    public long getValueAsTime() {
        return NumberUtils.toLong(value);
    }

    /**
     * Whether the value is a status, "true" or "false" in any case.
     */
    public boolean isValueStatus() {
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }

    public boolean getStatusIsTrue() {
        return "true".equalsIgnoreCase(value);
    }

    /**
     * The id of the profile field (user_profile_configuration) the key belongs to.
     */
    public int getUserProfileStateConfigurationId() {
        return userProfileConfigurationId;
    }

    public int getClassificationId() {
        return classificationId;
    }

    public String getClassificationName() {
        return classificationName;
    }

    @NonNull
    @Override
    public String toString() {
        return "UserProfileStateEntry{key=" + key + ", value=" + value + ", configuration=" + userProfileConfigurationId
                + ", classification=" + classificationName + "}";
    }
}
