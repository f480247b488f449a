/*
 * Holds one dashboard widget row and copies it between a cursor, a Parcel and ContentValues for
 * DatabaseContract.DashboardWidgets. The config column is JSON text: Gson's JsonParser turns it
 * into a tree on the way in, and toString turns it back into text on the way out, both for the
 * database and for the Parcel. The icon URL comes only from a query that supplies the
 * ICON_ATTACHMENT_URL alias; it travels in the Parcel but is not put into ContentValues.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

/**
 * One widget of a dashboard: its type (see {@link WidgetType}), the navigation group whose items
 * it shows, and a config whose form depends on the type (e.g. {@link WidgetResumeConfig}).
 */
@Api(path = "dashboard_widgets")
public class DashboardWidgetAsset extends BaseAsset {

    /**
     * Column alias for the URL of the icon attachment, which a loader selects by joining
     * attachments on icon_attachment_id.
     */
    public static final String ICON_ATTACHMENT_URL = "icon_attachment_url";

    /**
     * Android rebuilds widgets from a Parcel through this object, which calls the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<DashboardWidgetAsset> CREATOR = new Parcelable.Creator<DashboardWidgetAsset>() {
        @Override
        public DashboardWidgetAsset createFromParcel(Parcel source) {
            return new DashboardWidgetAsset(source);
        }

        @Override
        public DashboardWidgetAsset[] newArray(int size) {
            return new DashboardWidgetAsset[size];
        }
    };

    @Expose
    private String name;

    @Expose
    private int navigation_group_id;

    @Expose
    private String widget_type;

    @Expose
    private int question_id;

    @Expose
    private int icon_attachment_id;

    /**
     * Stored as JSON text; null when the widget has none.
     */
    @Expose
    private JsonElement config;

    /**
     * Not Expose-marked and not written by getContentValues; it is null unless the cursor carried
     * the joined alias.
     */
    private String iconAttachmentUrl;

    public DashboardWidgetAsset() {
        super();
    }

    public DashboardWidgetAsset(Cursor cursor) {
        super(cursor);
        int column;
        if ((column = cursor.getColumnIndex("name")) != -1) {
            name = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("navigation_group_id")) != -1) {
            navigation_group_id = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("widget_type")) != -1) {
            widget_type = cursor.getString(column);
        }
        if ((column = cursor.getColumnIndex("question_id")) != -1) {
            question_id = cursor.getInt(column);
        }
        if ((column = cursor.getColumnIndex("icon_attachment_id")) != -1) {
            icon_attachment_id = cursor.getInt(column);
        }
        // The isNull check keeps a NULL config as a null field, because passing a null string to
        // parseString would throw; malformed JSON text also throws here, as a JsonSyntaxException.
        if ((column = cursor.getColumnIndex("config")) != -1 && !cursor.isNull(column)) {
            config = JsonParser.parseString(cursor.getString(column));
        }
        // This column is found only when the loader's query selected the alias; otherwise the URL
        // stays null.
        if ((column = cursor.getColumnIndex(ICON_ATTACHMENT_URL)) != -1) {
            iconAttachmentUrl = cursor.getString(column);
        }
    }

    public DashboardWidgetAsset(Parcel source) {
        super(source);
        name = source.readString();
        navigation_group_id = source.readInt();
        widget_type = source.readString();
        question_id = source.readInt();
        icon_attachment_id = source.readInt();
        // The config travels as text. A null written by writeToParcel reads back as null, so a
        // missing config stays missing, and text such as {"a":1} is parsed back into an equal
        // tree.
        String json = source.readString();
        config = json != null ? JsonParser.parseString(json) : null;
        iconAttachmentUrl = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeInt(navigation_group_id);
        dest.writeString(widget_type);
        dest.writeInt(question_id);
        dest.writeInt(icon_attachment_id);
        // The null check writes a null string instead of calling toString on a null config.
        dest.writeString(config != null ? config.toString() : null);
        dest.writeString(iconAttachmentUrl);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("navigation_group_id", navigation_group_id);
        values.put("widget_type", widget_type);
        values.put("question_id", question_id);
        values.put("icon_attachment_id", icon_attachment_id);
        // The config is stored as its compact JSON text, and a null config stays a null value;
        // iconAttachmentUrl is deliberately left out here.
        values.put("config", config != null ? config.toString() : null);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DashboardWidgets.CONTENT_URI;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNavigationGroupId() {
        return navigation_group_id;
    }

    public String getWidgetType() {
        return widget_type;
    }

    public int getQuestionId() {
        return question_id;
    }

    public String getIconAttachmentUrl() {
        return iconAttachmentUrl;
    }

    /**
     * The widget's settings as JSON, read into a config class by AssetFactory.
     */
    public JsonElement getConfig() {
        return config;
    }
}
