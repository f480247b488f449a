/*
 * Holds the today widget's goal-card title, a quick-start item id and a list of suggested goals,
 * and makes the whole object parcelable. The suggested goals and the navigation item are nested
 * Parcelables, so writeToParcel and the private constructor must agree on both field order and how
 * each nested value is encoded.
 */
package com.qualadex.android.model;

import android.os.Parcel;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Objects;

public class WidgetTodayConfig extends Asset {
    @Expose
    public String today_goal_card_title;
    @Expose
    public int today_quick_start_nav_item_id;
    @Expose
    public ArrayList<StudyGoalOption> today_suggested_goals;

    public NavigationItemAsset quickStartNavItem;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(today_goal_card_title, today_quick_start_nav_item_id,
                today_suggested_goals, quickStartNavItem);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(today_goal_card_title);
        dest.writeInt(today_quick_start_nav_item_id);
        // A typed list writes no class name for its items, so the read side must be given
        // StudyGoalOption.CREATOR.
        dest.writeTypedList(today_suggested_goals);

        dest.writeParcelable(quickStartNavItem, flags);
    }

    private WidgetTodayConfig(Parcel in) {
        today_goal_card_title = in.readString();
        today_quick_start_nav_item_id = in.readInt();

        // The list is allocated before the read, so today_suggested_goals is never null after
        // unparceling, even if a null list was written.
        today_suggested_goals = new ArrayList<>();
        in.readTypedList(today_suggested_goals, StudyGoalOption.CREATOR);

        // writeParcelable records the class name, so a class loader is needed here; a null item
        // written earlier is read back as null.
        quickStartNavItem = in.readParcelable(NavigationItemAsset.class.getClassLoader());
    }

    public static final Creator<WidgetTodayConfig> CREATOR = new Creator<WidgetTodayConfig>() {
        @Override
        public WidgetTodayConfig createFromParcel(Parcel in) {
            return new WidgetTodayConfig(in);
        }

        @Override
        public WidgetTodayConfig[] newArray(int size) {
            return new WidgetTodayConfig[size];
        }
    };
}
