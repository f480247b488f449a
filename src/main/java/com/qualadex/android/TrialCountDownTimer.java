/*
 * Drives a once-per-second countdown for a trial, splitting the remaining milliseconds into hours,
 * minutes and seconds and passing them to the subclass's updateTimerView on each tick.
 */
package com.qualadex.android;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public abstract class TrialCountDownTimer extends CountDownTimer {

    /**
     * Pads each part to at least two digits.
     */
    private static final DecimalFormat mDecimalFormat = new DecimalFormat("00");

    public static class TimeHolder {

        public String getHoursAsString() {
            return Long.toString(hours);
        }

        public String getMinutesAsString() {
            return Long.toString(minutes);
        }

        public String getSecondsAsString() {
            return Long.toString(seconds);
        }

        public long hours;
        public long minutes;
        public long seconds;

        @Override
        @NonNull
        public String toString() {
            // For example, 3725000 ms gives 1, 2 and 5, printed as "01:02:05". Hours are not
            // wrapped at 24 and print in full past 99.
            return mDecimalFormat.format(hours) + ":" + mDecimalFormat.format(minutes) + ":" + mDecimalFormat.format(seconds);
        }
    }

    protected TrialCountDownTimer(long countDownInMilliseconds) {
        super(countDownInMilliseconds, 1000);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        TimeHolder timeHolder = new TimeHolder();
        timeHolder.hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
        // Minutes and seconds are taken modulo 60, but hours are not capped, so 90000000 ms gives
        // 25 hours.
        timeHolder.minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60;
        timeHolder.seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;
        updateTimerView(timeHolder);
    }

    public abstract void updateTimerView(@NonNull TimeHolder timeHolder);
}
