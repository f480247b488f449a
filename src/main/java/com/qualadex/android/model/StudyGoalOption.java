package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A daily study goal the today widget suggests (its config's today_suggested_goals).
 */
public class StudyGoalOption implements Parcelable {

    /**
     * The text the widget offers the goal by, e.g. "10 a day".
     */
    @Expose
    public String title;

    /**
     * The number of questions a day the goal asks, stored with StudyGoalHelper.setUserStudyGoal.
     */
    @Expose
    public int goal;

    public StudyGoalOption() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(goal);
    }

    protected StudyGoalOption(Parcel in) {
        title = in.readString();
        goal = in.readInt();
    }

    public static final Creator<StudyGoalOption> CREATOR = new Creator<StudyGoalOption>() {
        @Override
        public StudyGoalOption createFromParcel(Parcel source) {
            return new StudyGoalOption(source);
        }

        @Override
        public StudyGoalOption[] newArray(int size) {
            return new StudyGoalOption[size];
        }
    };
}
