/*
 * Binds one GroupingAsset to an InteractiveCaseStudyListItem inside a ViewActivity, first as
 * purchased and then as not purchased, reusing the same holder. Purchased, the row shows the name
 * without its HTML tags and a visible icon text reading continue_button. Not purchased, the icon
 * text is gone, the icon's description is "lock", and a click starts an activity whose navigation
 * item has the destination "upgrade".
 */
package com.qualadex.android.viewholder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A case study row shows its progress while the grouping is purchased; else a lock that leads to
 * the upgrade screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractiveCaseStudyListItemTest {

    @Test
    public void ownedRowShowsItsStateAndALockedRowLeadsToTheUpgradeScreen() {
        Analytics.initialize(RuntimeEnvironment.getApplication());
        NavigationItemAsset host = new NavigationItemAsset();
        // A host screen with destination "none", used only to give the row an activity.
        host.setNavigationDestination("none");
        Bundle bundle = new Bundle();
        // The keys are written as literals, and the final assertion reads the same keys back from
        // the started intent.
        bundle.putParcelable("key_navigation_item_asset", host);
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class).putExtra("key_intent_extra", bundle)).setup().get();

        // The name carries <b> tags that the bound row is expected to drop.
        GroupingAsset grouping = new Gson().fromJson("{\"id\":9960,\"name\":\"<b>Chest pain</b>\",\"grouping_type\":\"Case Study\"}", GroupingAsset.class);
        grouping.setPurchased(true);
        // With purchased true and state 2, the row is expected to show the continue_button text.
        grouping.setState(2);
        InteractiveCaseStudyListItem item = new InteractiveCaseStudyListItem(activity, new FrameLayout(activity));
        item.bindAsset(activity, grouping);
        TextView iconText = item.itemView.findViewById(R.id.icon_text);
        assertEquals("Chest pain", ((TextView) item.itemView.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, iconText.getVisibility());
        assertEquals(activity.getString(R.string.continue_button), iconText.getText().toString());

        grouping.setPurchased(false);
        // Rebinding the same holder checks that the icon text made visible by the first bind is
        // hidden again.
        item.bindAsset(activity, grouping);
        assertEquals(View.GONE, iconText.getVisibility());
        assertEquals("lock", item.itemView.findViewById(R.id.icon).getContentDescription());
        item.itemView.performClick();
        // The navigation item is read back from the started intent through the same literal keys.
        NavigationItemAsset opened = shadowOf(activity).getNextStartedActivity().getBundleExtra("key_intent_extra")
                .getParcelable("key_navigation_item_asset");
        assertEquals("upgrade", opened.getNavigationDestination());
    }
}
