package com.qualadex.android.model.transitions;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message of a transition: when it shows (days after the transition's date, for how many
 * days), its push notification, the full-screen message's graphic, HTML text and buttons, the
 * topic it links to and, for the third message, the dashboard banner.
 */
public class Message implements Parcelable {

    public int time_offset_days;
    public int expires_days;
    public PushNotification push_notification;
    public String prompt_name;
    public int attachment_id;
    public String text_html;
    public String primary_button_text;
    public String secondary_button_text;
    public int topic_id;
    public Banner banner;

    public Message() {
    }

    @Override
    public String toString() {
        return "Message{" +
                "prompt_name='" + prompt_name + '\'' +
                ", time_offset_days=" + time_offset_days +
                ", expires_days=" + expires_days +
                ", attachment_id=" + attachment_id +
                ", topic_id=" + topic_id +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The push notification is written as a presence byte and its two texts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.time_offset_days);
        dest.writeInt(this.expires_days);
        dest.writeByte(this.push_notification != null ? (byte) 1 : (byte) 0);
        if (this.push_notification != null) {
            dest.writeString(this.push_notification.title);
            dest.writeString(this.push_notification.text);
        }
        dest.writeString(this.prompt_name);
        dest.writeInt(this.attachment_id);
        dest.writeString(this.text_html);
        dest.writeString(this.primary_button_text);
        dest.writeString(this.secondary_button_text);
        dest.writeInt(this.topic_id);
        dest.writeParcelable(this.banner, flags);
    }

    protected Message(Parcel in) {
        this.time_offset_days = in.readInt();
        this.expires_days = in.readInt();
        if (in.readByte() != 0) {
            this.push_notification = new PushNotification();
            this.push_notification.title = in.readString();
            this.push_notification.text = in.readString();
        }
        this.prompt_name = in.readString();
        this.attachment_id = in.readInt();
        this.text_html = in.readString();
        this.primary_button_text = in.readString();
        this.secondary_button_text = in.readString();
        this.topic_id = in.readInt();
        this.banner = in.readParcelable(Banner.class.getClassLoader());
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * The notification posted when the message is due.
     */
    public static class PushNotification {
        public String title;
        public String text;
    }
}
