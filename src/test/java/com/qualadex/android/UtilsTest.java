/*
 * Tests two helpers of Utils under Robolectric. One checks that a deep-link Uri made from a
 * navigation item reads back as an item with the same destination and resource id, while a Uri of
 * another form reads back as null. The other checks that store price strings in several currency
 * styles become doubles, and that text with no number becomes 0.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import com.qualadex.android.model.NavigationItemAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void deepLinkOpensTheNavigationItemItWasMadeFrom() {
        Context context = RuntimeEnvironment.getApplication();
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination("topic");
        item.setResourceId(12);

        NavigationItemAsset opened = Utils.getNavigationItemAssetFromUri(context, Utils.createDeeplinkUri(item));
        assertEquals("topic", opened.getNavigationDestination());
        assertEquals(12, opened.getResourceId());
        // The https Uri carries the same destination and id as path segments, yet it must give
        // null, so the parse goes by more than those segments.
        assertNull(Utils.getNavigationItemAssetFromUri(context, Uri.parse("https://example.com/topic/12")));
    }

    @Test
    public void storePricesReadAsNumbers() {
        // A delta of 0 asks for an exact double, so each parse must give the very value of the
        // literal.
        assertEquals(4.99, Utils.convertPriceStringToDouble("$4.99"), 0);
        // Here the comma is a decimal separator and the symbol comes after the number; in the next
        // two cases a comma before three digits groups thousands instead.
        assertEquals(4.99, Utils.convertPriceStringToDouble("4,99 €"), 0);
        assertEquals(1234.5, Utils.convertPriceStringToDouble("US$1,234.50"), 0);
        assertEquals(1234, Utils.convertPriceStringToDouble("¥1,234"), 0);
        assertEquals(0, Utils.convertPriceStringToDouble("free"), 0);
    }
}
