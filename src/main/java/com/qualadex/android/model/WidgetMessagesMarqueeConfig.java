package com.qualadex.android.model;

import android.os.Parcel;

import com.google.gson.annotations.Expose;

/**
 * Settings for the messages marquee widget, read from its dashboard widget config.
 */
public class WidgetMessagesMarqueeConfig extends Asset {
    /**
     * How many days after the last message the widget hides; 0 or less keeps it.
     */
    @Expose
    public int days_until_disappear;

    @Override
    public String toString() {
        return "WidgetMessagesMarqueeConfig{days_until_disappear=" + days_until_disappear + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(days_until_disappear);
    }

    private WidgetMessagesMarqueeConfig(Parcel in) {
        days_until_disappear = in.readInt();
    }

    public static final Creator<WidgetMessagesMarqueeConfig> CREATOR = new Creator<WidgetMessagesMarqueeConfig>() {
        @Override
        public WidgetMessagesMarqueeConfig createFromParcel(Parcel in) {
            return new WidgetMessagesMarqueeConfig(in);
        }

        @Override
        public WidgetMessagesMarqueeConfig[] newArray(int size) {
            return new WidgetMessagesMarqueeConfig[size];
        }
    };
}
