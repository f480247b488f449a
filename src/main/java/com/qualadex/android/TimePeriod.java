package com.qualadex.android;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A length of time in years, months and days, read from the ISO-8601 periods that the store gives
 * for subscriptions, trials and introductory prices ("P7D", "P1W", "P1M", "P1Y"). A week counts as
 * 7 days. A product without a free trial gives "", which is a zero period.
 */
public class TimePeriod {

    private static final Pattern PATTERN = Pattern.compile("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?");

    private final int mYears;
    private final int mMonths;
    private final int mDays;

    private TimePeriod(int years, int months, int days) {
        mYears = years;
        mMonths = months;
        mDays = days;
    }

    /**
     * A period of the given years, months and days.
     */
    public static TimePeriod create(int years, int months, int days) {
        return new TimePeriod(years, months, days);
    }

    /**
     * Reads an ISO-8601 period; null or "" is a zero period.
     *
     * @throws IllegalArgumentException when the text is not such a period
     */
    public static TimePeriod parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return create(0, 0, 0);
        }
        Matcher matcher = PATTERN.matcher(text);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Not an ISO-8601 period: " + text);
        }
        return create(number(matcher, 1), number(matcher, 2), number(matcher, 3) * 7 + number(matcher, 4));
    }

    private static int number(Matcher matcher, int group) {
        String value = matcher.group(group);
        return value != null ? Integer.parseInt(value) : 0;
    }

    /**
     * The days of the period, weeks included; its months and years are not counted in.
     */
    public int getDays() {
        return mDays;
    }

    /**
     * The years and months of the period in months; its days are not counted in.
     */
    public int toTotalMonths() {
        return mYears * 12 + mMonths;
    }
}
