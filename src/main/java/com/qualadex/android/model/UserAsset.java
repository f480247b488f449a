/*
 * Holds the signed-in user's profile, which reaches the app three ways: from the server's JSON
 * into the exposed fields, from a row of the user table through the cursor constructor, and
 * between components through a Parcel. getContentValues turns the same fields back into user-table
 * columns, adding them to the base class's columns. The cursor constructor, the Parcel
 * constructor, writeToParcel and getContentValues each handle all 26 fields in the same order. A
 * new field has to be added to all four, and its place in the Parcel read must match its place in
 * the write.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.provider.DatabaseContract;

/**
 * The signed-in user (table user), as the server returns it on sign-in. Times are epoch
 * milliseconds except last_shown_share_message, which is in seconds.
 */
public class UserAsset extends BaseAsset {

    /**
     * Android calls this to rebuild a UserAsset from a Parcel. createFromParcel hands the Parcel
     * to the Parcel constructor, and newArray only sizes an empty array.
     */
    public static final Parcelable.Creator<UserAsset> CREATOR = new Parcelable.Creator<UserAsset>() {
        @Override
        public UserAsset createFromParcel(Parcel source) {
            return new UserAsset(source);
        }

        @Override
        public UserAsset[] newArray(int size) {
            return new UserAsset[size];
        }
    };

    /**
     * Each field name is the same snake_case column name that the cursor constructor looks up and
     * getContentValues writes, so a rename has to change those string keys as well.
     */
    @Expose
    private String email;

    @Expose
    private String first_name;

    @Expose
    private String last_name;

    @Expose
    private String authentication_token;

    @Expose
    private String reset_password_token;

    @Expose
    private int longest_streak;

    /**
     * Kept as a long like the other epoch-millisecond times, so 0 is what the cursor constructor
     * leaves when the column is absent.
     */
    @Expose
    private long last_reset_at;

    /**
     * Booleans such as this one are stored as integer columns and as single bytes in a Parcel, not
     * as Java booleans.
     */
    @Expose
    private boolean tester;

    @Expose
    private boolean previewer;

    @Expose
    private boolean trial_mode;

    @Expose
    private long trial_starts_at;

    @Expose
    private long trial_expires_at;

    @Expose
    private int sign_in_count;

    @Expose
    private boolean ab_test_opt_out;

    @Expose
    private long estimated_test_date;

    @Expose
    private long expected_graduation_date;

    @Expose
    private String classification;

    @Expose
    private String facebook_authentication_token;

    @Expose
    private String account_type;

    @Expose
    private String institution;

    @Expose
    private long last_forced_mobile_data_reset_at;

    @Expose
    private String phone;

    /**
     * Unlike the other time fields, this is in seconds. Comparing it with a millisecond clock, for
     * example System.currentTimeMillis(), requires dividing the clock by 1000 first.
     */
    @Expose
    private long last_shown_share_message;

    @Expose
    private String zip_code;

    @Expose
    private boolean catalog_pricing_enabled;

    @Expose
    private boolean banned_from_discussions;

    /**
     * Every field starts at its Java default: null for strings, 0 for numbers and false for
     * booleans. Anything that fills in the fields later starts from these values.
     */
    public UserAsset() {
        super();
    }

    /**
     * Reads only the columns present in the cursor's projection, after BaseAsset reads its own.
     * Cursor.getColumnIndex returns -1 for a missing column, and that field keeps its default, so
     * a query for only a few columns still works. Integer columns become booleans through != 0, so
     * 1, or any other nonzero value, reads as true and 0 reads as false.
     */
    public UserAsset(Cursor cursor) {
        super(cursor);
        int column;
        if ((column = cursor.getColumnIndex("email")) != -1) {
            email = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("first_name")) != -1) {
            first_name = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("last_name")) != -1) {
            last_name = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("authentication_token")) != -1) {
            authentication_token = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("reset_password_token")) != -1) {
            reset_password_token = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("longest_streak")) != -1) {
            longest_streak = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("last_reset_at")) != -1) {
            last_reset_at = cursor.getLong(column);
        }
        // A NULL in an integer column comes back from getInt as 0, so here it reads as false.
        if ((column = cursor.getColumnIndex("tester")) != -1) {
            tester = cursor.getInt(column) != 0;
        }
        if ((column = cursor.getColumnIndex("previewer")) != -1) {
            previewer = cursor.getInt(column) != 0;
        }
        if ((column = cursor.getColumnIndex("trial_mode")) != -1) {
            trial_mode = cursor.getInt(column) != 0;
        }
        if ((column = cursor.getColumnIndex("trial_starts_at")) != -1) {
            trial_starts_at = cursor.getLong(column);
        }
        if ((column = cursor.getColumnIndex("trial_expires_at")) != -1) {
            trial_expires_at = cursor.getLong(column);
        }
        if ((column = cursor.getColumnIndex("sign_in_count")) != -1) {
            sign_in_count = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("ab_test_opt_out")) != -1) {
            ab_test_opt_out = cursor.getInt(column) != 0;
        }
        if ((column = cursor.getColumnIndex("estimated_test_date")) != -1) {
            estimated_test_date = cursor.getLong(column);
        }
        if ((column = cursor.getColumnIndex("expected_graduation_date")) != -1) {
            expected_graduation_date = cursor.getLong(column);
        }
        if ((column = cursor.getColumnIndex("classification")) != -1) {
            classification = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("facebook_authentication_token")) != -1) {
            facebook_authentication_token = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("account_type")) != -1) {
            account_type = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("institution")) != -1) {
            institution = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("last_forced_mobile_data_reset_at")) != -1) {
            last_forced_mobile_data_reset_at = cursor.getLong(column);
        }
        if ((column = cursor.getColumnIndex("phone")) != -1) {
            phone = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("last_shown_share_message")) != -1) {
            last_shown_share_message = cursor.getLong(column);
        }
        if ((column = cursor.getColumnIndex("zip_code")) != -1) {
            zip_code = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("catalog_pricing_enabled")) != -1) {
            catalog_pricing_enabled = cursor.getInt(column) != 0;
        }
        if ((column = cursor.getColumnIndex("banned_from_discussions")) != -1) {
            banned_from_discussions = cursor.getInt(column) != 0;
        }
    }

    /**
     * Reads after super(source) has taken the BaseAsset part, in exactly the order writeToParcel
     * writes. If one read is out of order or missing, every later field gets the wrong bytes. For
     * example, swapping the two trial times would give trial_starts_at the expiry value.
     */
    public UserAsset(Parcel source) {
        super(source);
        email = source.readString();
        first_name = source.readString();
        last_name = source.readString();
        authentication_token = source.readString();
        reset_password_token = source.readString();
        longest_streak = source.readInt();
        last_reset_at = source.readLong();
        // Each boolean is one byte: 1 reads as true and 0 as false, matching the ternaries in
        // writeToParcel.
        tester = source.readByte() != 0;
        previewer = source.readByte() != 0;
        trial_mode = source.readByte() != 0;
        trial_starts_at = source.readLong();
        trial_expires_at = source.readLong();
        sign_in_count = source.readInt();
        ab_test_opt_out = source.readByte() != 0;
        estimated_test_date = source.readLong();
        expected_graduation_date = source.readLong();
        classification = source.readString();
        facebook_authentication_token = source.readString();
        account_type = source.readString();
        institution = source.readString();
        last_forced_mobile_data_reset_at = source.readLong();
        phone = source.readString();
        last_shown_share_message = source.readLong();
        zip_code = source.readString();
        catalog_pricing_enabled = source.readByte() != 0;
        banned_from_discussions = source.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields have to come first because the Parcel constructor calls super(source)
        // before reading anything of its own.
        super.writeToParcel(dest, flags);
        dest.writeString(email);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(authentication_token);
        dest.writeString(reset_password_token);
        dest.writeInt(longest_streak);
        dest.writeLong(last_reset_at);
        // Writes 1 for true and 0 for false, the single byte that the Parcel constructor turns
        // back into a boolean with != 0.
        dest.writeByte(tester ? (byte) 1 : (byte) 0);
        dest.writeByte(previewer ? (byte) 1 : (byte) 0);
        dest.writeByte(trial_mode ? (byte) 1 : (byte) 0);
        dest.writeLong(trial_starts_at);
        dest.writeLong(trial_expires_at);
        dest.writeInt(sign_in_count);
        dest.writeByte(ab_test_opt_out ? (byte) 1 : (byte) 0);
        dest.writeLong(estimated_test_date);
        dest.writeLong(expected_graduation_date);
        dest.writeString(classification);
        dest.writeString(facebook_authentication_token);
        dest.writeString(account_type);
        dest.writeString(institution);
        dest.writeLong(last_forced_mobile_data_reset_at);
        dest.writeString(phone);
        dest.writeLong(last_shown_share_message);
        dest.writeString(zip_code);
        dest.writeByte(catalog_pricing_enabled ? (byte) 1 : (byte) 0);
        dest.writeByte(banned_from_discussions ? (byte) 1 : (byte) 0);
    }

    /**
     * Starts from the base class's values and adds every user field under its column name.
     * Booleans are put as Boolean, which SQLite stores as 1 or 0, the same integers the cursor
     * constructor reads back with != 0. A null string is put as a NULL column value.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("email", email);
        values.put("first_name", first_name);
        values.put("last_name", last_name);
        values.put("authentication_token", authentication_token);
        values.put("reset_password_token", reset_password_token);
        values.put("longest_streak", longest_streak);
        values.put("last_reset_at", last_reset_at);
        // true goes in as 1 and false as 0, so a row written here and read back by the cursor
        // constructor returns the same flag.
        values.put("tester", tester);
        values.put("previewer", previewer);
        values.put("trial_mode", trial_mode);
        values.put("trial_starts_at", trial_starts_at);
        values.put("trial_expires_at", trial_expires_at);
        values.put("sign_in_count", sign_in_count);
        values.put("ab_test_opt_out", ab_test_opt_out);
        values.put("estimated_test_date", estimated_test_date);
        values.put("expected_graduation_date", expected_graduation_date);
        values.put("classification", classification);
        values.put("facebook_authentication_token", facebook_authentication_token);
        values.put("account_type", account_type);
        values.put("institution", institution);
        values.put("last_forced_mobile_data_reset_at", last_forced_mobile_data_reset_at);
        values.put("phone", phone);
        values.put("last_shown_share_message", last_shown_share_message);
        values.put("zip_code", zip_code);
        values.put("catalog_pricing_enabled", catalog_pricing_enabled);
        values.put("banned_from_discussions", banned_from_discussions);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        // The URI under which getContentValues' columns are inserted or updated.
        return DatabaseContract.User.CONTENT_URI;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return first_name;
    }

    /**
     * The token the server's API authenticates the user by; null when signed out.
     */
    public String getAuthenticationToken() {
        return authentication_token;
    }

    public boolean isTester() {
        return tester;
    }

    public boolean isPreviewer() {
        return previewer;
    }

    /**
     * Whether the user opted out of A/B tests.
     */
    public boolean isABTestOptOut() {
        return ab_test_opt_out;
    }

    /**
     * The user's classification name (e.g. a life stage), matched against classifications.name.
     */
    public String getClassification() {
        return classification;
    }

    /**
     * When the share dialog was last shown, in epoch seconds; 0 when never.
     */
    public long getLastShownShareMessage() {
        // Holds whatever setLastShownShareMessage last stored, so the caller has to pass seconds
        // to keep the unit consistent with this getter.
        return last_shown_share_message;
    }

    public void setLastShownShareMessage(long lastShownShareMessage) {
        // Changes only this object. The stored row changes only when getContentValues is written
        // back to the user table.
        this.last_shown_share_message = lastShownShareMessage;
    }

    public boolean getCatalogPricingEnabled() {
        return catalog_pricing_enabled;
    }

    @Override
    public String toString() {
        // Shows only the id inherited from BaseAsset, the email and the classification, and none
        // of the other 24 fields.
        return "UserAsset{id=" + id + ", email=" + email + ", classification=" + classification + "}";
    }
}
