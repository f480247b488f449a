package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A daily study goal the today widget suggests (its config's today_suggested_goals).
 */
public class StudyGoalOption implements Parcelable {

    public StudyGoalOption() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected StudyGoalOption(Parcel in) {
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
