package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.UserProfileStateEntry;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Loads the countdown to the user's test date (the exam date of the profile's important dates) as
 * text, e.g. "12 days until your test"; null when the user has set no date or the date has passed.
 */
public class CountdownLoader extends AsyncTaskLoader<String> {

    /**
     * The profile field (user_profile_configuration column name) of the exam date.
     */
    private static final String KEY_TEST_DATE = "estimated_test_date";

    public CountdownLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // The date may have been changed on the profile screen since the last load.
        forceLoad();
    }

    @Override
    public String loadInBackground() {
        Context context = getContext();
        UserProfileStateEntry entry = AssetHelper.loadUserProfileStateEntry(context, KEY_TEST_DATE);
        long testDate = entry != null ? entry.getValueAsTime() : 0;
        if (testDate <= 0) {
            return null;
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (testDate < today.getTimeInMillis()) {
            return null;
        }
        // whole calendar days: both times on the zone's wall clock, so a clock change between them does not count
        TimeZone zone = today.getTimeZone();
        long days = TimeUnit.MILLISECONDS.toDays(testDate + zone.getOffset(testDate) - today.getTimeInMillis() - zone.getOffset(today.getTimeInMillis()));
        return days == 0 ? context.getString(R.string.countdown_test_today) : context.getString(R.string.countdown_x_days_until_test, days);
    }
}
