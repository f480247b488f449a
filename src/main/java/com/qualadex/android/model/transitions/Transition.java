/*
 * Represents a transition defined by three integer config ids, a list of classification ids and up
 * to four Message values, and makes it parcelable. The Parcel constructor rebuilds the object by
 * reading fields in the sequence set by writeToParcel. Each message is a nested Parcelable stored
 * with its class name, and the id list is stored element by element with a type tag for each
 * value.
 */
package com.qualadex.android.model.transitions;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Transition implements Parcelable {

    public int date_config_id;
    public int status_config_id;
    public int questionnaire_id;
    /**
     * Declared as a List, but after unparceling it holds the ArrayList returned by readArrayList.
     */
    public List<Integer> classification_ids;
    /**
     * Any of the four messages may be null; writeParcelable writes a null marker and
     * readParcelable then returns null.
     */
    public Message message_1;
    public Message message_2;
    public Message message_3;
    public Message message_4;

    public Transition() {
    }

    @Override
    public String toString() {
        return "Transition{" +
                "date_config_id=" + date_config_id +
                ", status_config_id=" + status_config_id +
                ", questionnaire_id=" + questionnaire_id +
                ", classification_ids=" + classification_ids +
                ", message_1=" + message_1 +
                ", message_2=" + message_2 +
                ", message_3=" + message_3 +
                ", message_4=" + message_4 +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel layout is three ints and the classification ids followed by the four messages, in
     * exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.date_config_id);
        dest.writeInt(this.status_config_id);
        dest.writeInt(this.questionnaire_id);
        // writeList tags each element with its type, so boxed Integers come back as Integers, and
        // a null list is read back as null.
        dest.writeList(this.classification_ids);
        dest.writeParcelable(this.message_1, flags);
        dest.writeParcelable(this.message_2, flags);
        dest.writeParcelable(this.message_3, flags);
        dest.writeParcelable(this.message_4, flags);
    }

    protected Transition(Parcel in) {
        this.date_config_id = in.readInt();
        this.status_config_id = in.readInt();
        this.questionnaire_id = in.readInt();
        // Integer's class loader is enough here because the list holds only boxed platform values.
        this.classification_ids = in.readArrayList(Integer.class.getClassLoader());
        // Each message is read with Message's class loader so that the class name stored by
        // writeParcelable can be resolved.
        this.message_1 = in.readParcelable(Message.class.getClassLoader());
        this.message_2 = in.readParcelable(Message.class.getClassLoader());
        this.message_3 = in.readParcelable(Message.class.getClassLoader());
        this.message_4 = in.readParcelable(Message.class.getClassLoader());
    }

    /**
     * Android finds this field by name when it unparcels a Transition or allocates a typed array
     * for many of them.
     */
    public static final Creator<Transition> CREATOR = new Creator<Transition>() {
        @Override
        public Transition createFromParcel(Parcel source) {
            return new Transition(source);
        }

        @Override
        public Transition[] newArray(int size) {
            return new Transition[size];
        }
    };
}
