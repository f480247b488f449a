/*
 * Parses store period strings such as P7D, P1W, P1M and P1Y, and checks that an empty string gives
 * zero days and zero months. Days and months are counted apart: P1W gives 7 days, while P1M gives
 * 0 days and 1 month.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimePeriodTest {

    @Test
    public void parsesStorePeriodsAndNoTrialAsZero() {
        // a SKU without a free trial gives "": no trial days
        assertEquals(0, TimePeriod.parse("").getDays());
        assertEquals(0, TimePeriod.parse("").toTotalMonths());
        // A week converts to 7 days, the same as P7D.
        assertEquals(7, TimePeriod.parse("P7D").getDays());
        assertEquals(7, TimePeriod.parse("P1W").getDays());
        // A month is not turned into days: P1M gives 0 days and 1 month, and P1Y gives 12 months.
        assertEquals(0, TimePeriod.parse("P1M").getDays());
        assertEquals(1, TimePeriod.parse("P1M").toTotalMonths());
        assertEquals(12, TimePeriod.parse("P1Y").toTotalMonths());
    }
}
