/*
 * Checks that ShortcutsHelper turns the seeded shortcuts navigation group into dynamic launcher
 * shortcuts. Each shortcut's id is its navigation item's id, its rank follows the group's order,
 * and its intent carries ShortcutsHelper.ACTION with the item's deep-link URI. A second test caps
 * the shortcuts per activity at 2 and expects only the first two items.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsHelperTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void theSeededShortcutsGroupBecomesTheLauncherShortcuts() {
        ShortcutsHelper.updateShortcuts(mContext);

        List<ShortcutInfo> shortcuts = mContext.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        // The seeded group yields three shortcuts.
        assertEquals(3, shortcuts.size());
        // A shortcut's id is its navigation item id, so "60" is the item loaded by id further
        // down.
        ShortcutInfo bookmarks = shortcuts.stream().filter(shortcut -> shortcut.getId().equals("60")).findFirst().get();
        assertEquals("Bookmarks", bookmarks.getShortLabel().toString());
        // Item 60 is second in the group, so its rank is 1.
        assertEquals(1, bookmarks.getRank());
        // Opened by the splash screen like a deep link.
        assertEquals(ShortcutsHelper.ACTION, bookmarks.getIntent().getAction());
        assertEquals(Utils.createDeeplinkUri(AssetHelper.loadNavigationItem(mContext, "60")), bookmarks.getIntent().getData());
    }

    @Test
    public void aDeviceAllowingFewerShortcutsGetsTheFirstOnes() {
        ShortcutManager shortcutManager = mContext.getSystemService(ShortcutManager.class);
        // With the device's limit lowered to 2, only items 60 and 61 become shortcuts and the
        // third is dropped.
        shadowOf(shortcutManager).setMaxShortcutCountPerActivity(2);
        ShortcutsHelper.updateShortcuts(mContext);

        assertEquals(Set.of("60", "61"), shortcutManager.getDynamicShortcuts().stream().map(ShortcutInfo::getId).collect(Collectors.toSet()));
    }
}
