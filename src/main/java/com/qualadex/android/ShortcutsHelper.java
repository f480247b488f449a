/*
 * Rebuilds the app's dynamic launcher shortcuts from the navigation items in the group named
 * "shortcuts". updateShortcuts loads that group and its items, turns each item into a ShortcutInfo
 * with a label, an optional rank and icon, and a deep-link intent carrying ACTION, then replaces
 * the whole dynamic shortcut set in one call.
 */
package com.qualadex.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import androidx.annotation.NonNull;

import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides helper methods for handling app shortcuts.
 */
public class ShortcutsHelper {
    public final static String ACTION = "com.qualadex.cdl.shortcuts";

    /**
     * Populate the app shortcuts based on the the list of
     * shortcuts within a NavigationGroup with a name of 'shortcuts'.
     *
     * @param context Context to use for various methods.
     */
    public static void updateShortcuts(@NonNull Context context) {
        Debug.v();

        // ShortcutManager exists only from API 25, so on older devices this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                List<ShortcutInfo> shortcuts = new ArrayList<>();
                // If the group is missing, the list stays empty and the call below clears any
                // shortcuts set earlier.
                BaseAsset group = AssetHelper.loadNavigationGroupByName(context.getContentResolver(), "shortcuts");
                if (group != null) {
                    List<NavigationItemAsset> items = AssetHelper.loadNavigationItemsByGroupId(context, group.getId(), null);
                    // Items past the launcher's limit are dropped in load order; with a limit of 4
                    // and 6 items, only the first 4 become shortcuts.
                    int maxShortcuts = shortcutManager.getMaxShortcutCountPerActivity();
                    for (NavigationItemAsset item : items) {
                        if (shortcuts.size() >= maxShortcuts) {
                            break;
                        }
                        Debug.v("Creating shortcut for navigation item: %s", item);

                        // The item id is the shortcut id, so rebuilding updates an item's shortcut
                        // rather than adding a second one.
                        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, String.valueOf(item.getId()));
                        builder.setShortLabel(item.getName());
                        // An order of 0 or less leaves the rank the builder assigns.
                        if (item.getOrder() > 0) {
                            builder.setRank(item.getOrder());
                        }

                        int navIconId = item.getNavigationIconId();
                        if (navIconId != 0) {
                            // The icon is found by drawable name, e.g. icon id 7 gives
                            // "nav_icon_7"; a result of 0 means no such drawable, so no icon is
                            // set.
                            String drawableName = "nav_icon_" + navIconId;
                            int drawableResId = Utils.getResourceDrawableFromString(context, drawableName);
                            if (drawableResId != 0) {
                                builder.setIcon(Icon.createWithResource(context, drawableResId));
                            }
                        }

                        builder.setIntent(new Intent(ACTION, Utils.createDeeplinkUri(item)));

                        shortcuts.add(builder.build());
                    }
                }
                shortcutManager.setDynamicShortcuts(shortcuts);
            }
        }
    }
}
