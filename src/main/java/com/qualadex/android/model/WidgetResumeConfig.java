package com.qualadex.android.model;

import android.os.Parcel;

import com.google.gson.annotations.Expose;

/**
 * Settings for the resume widget, read from its dashboard widget config.
 */
public class WidgetResumeConfig extends Asset {
    /**
     * The attachment whose image the resume card shows; 0 for the default graphic.
     */
    @Expose
    public int resume_card_attachment_id;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resume_card_attachment_id);
    }

    private WidgetResumeConfig(Parcel in) {
        resume_card_attachment_id = in.readInt();
    }

    public static final Creator<WidgetResumeConfig> CREATOR = new Creator<WidgetResumeConfig>() {
        @Override
        public WidgetResumeConfig createFromParcel(Parcel in) {
            return new WidgetResumeConfig(in);
        }

        @Override
        public WidgetResumeConfig[] newArray(int size) {
            return new WidgetResumeConfig[size];
        }
    };
}
