package com.qualadex.android;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;

import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsHelperTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void theShortcutsGroupBecomesTheLauncherShortcuts() {
        insert(DatabaseContract.NavigationGroups.CONTENT_URI, "id", 9400, "name", "shortcuts");
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 9401, "name", "Search", "navigation_group_id", 9400,
                "sort_order", 2, "navigation_destination", "search", "resource_id", 0, "navigation_icon_id", 1);
        insert(DatabaseContract.NavigationItems.CONTENT_URI, "id", 9402, "name", "Quiz", "navigation_group_id", 9400,
                "sort_order", 1, "navigation_destination", "quiz", "resource_id", 5, "navigation_icon_id", 0);

        ShortcutsHelper.updateShortcuts(mContext);

        List<ShortcutInfo> shortcuts = mContext.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(2, shortcuts.size());
        ShortcutInfo quiz = shortcuts.get(0).getId().equals("9402") ? shortcuts.get(0) : shortcuts.get(1);
        assertEquals("Quiz", quiz.getShortLabel().toString());
        assertEquals(1, quiz.getRank());
        // Opened by the splash screen like a deep link.
        assertEquals(ShortcutsHelper.ACTION, quiz.getIntent().getAction());
        assertEquals(Utils.createDeeplinkUri(AssetHelper.loadNavigationItem(mContext, "9402")), quiz.getIntent().getData());
    }

    private void insert(Uri uri, Object... columns) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columns.length; i += 2) {
            values.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        mContext.getContentResolver().insert(uri, values);
    }
}
