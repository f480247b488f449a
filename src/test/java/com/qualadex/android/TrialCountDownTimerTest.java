/*
 * Runs a TrialCountDownTimer from 25 hours, 2 minutes and 3 seconds for two seconds of main-looper
 * time and records every display string it produces. The first display is the full start time, and
 * the last, after two seconds, is two seconds less. Hours stay at 25 rather than wrapping at 24.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrialCountDownTimerTest {

    @Test
    public void ticksEachSecondWithHoursUnwrapped() {
        List<String> shown = new ArrayList<>();
        // 25 h 2 min 3 s: hours go past 24, minutes and seconds wrap at 60
        long start = TimeUnit.HOURS.toMillis(25) + TimeUnit.MINUTES.toMillis(2) + TimeUnit.SECONDS.toMillis(3);
        new TrialCountDownTimer(start) {
            @Override
            public void updateTimerView(TrialCountDownTimer.TimeHolder timeHolder) {
                shown.add(timeHolder.toString());
            }

            @Override
            public void onFinish() {
            }
        }.start();
        // The looper's clock moves 2 seconds, so ticks run from the start value down to two
        // seconds less.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("25:02:03", shown.get(0));
        assertEquals("25:02:01", shown.get(shown.size() - 1));
    }
}
