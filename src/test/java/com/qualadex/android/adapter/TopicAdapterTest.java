/*
 * Starts a ViewActivity for a navigation item whose destination is "none", then attaches a
 * RecyclerView bound to a TopicAdapter over a topic with two subtopics. It clicks header rows in a
 * fixed order and redoes the layout after each click. The UiUpdate callback records which
 * subtopics were expanded, and the final child view types and divider visibility show that both
 * subtopics ended closed.
 */
package com.qualadex.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic's subtopic headers open and close their own content rows, also once rows above them
 * have opened or closed.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicAdapterTest {

    @Test
    public void eachHeaderOpensAndClosesItsOwnSubtopic() {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("none");
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        // The navigation item travels in a bundle under "key_intent_extra". The activity is fully
        // set up before the adapter is built on it.
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class).putExtra("key_intent_extra", bundle)).setup().get();

        TopicAsset topic = new TopicAsset();
        topic.setTitle("Heart");
        topic.setSubTopics(new ArrayList<>());
        for (String title : new String[]{"Valves", "Rhythm"}) {
            TopicAsset subtopic = new TopicAsset();
            subtopic.setTitle(title);
            subtopic.setContent("<p>" + title + " text</p>");
            // Each subtopic gets an empty subtopic list, so it has no deeper level.
            subtopic.setSubTopics(new ArrayList<>());
            topic.getSubTopics().add(subtopic);
        }
        List<String> expanded = new ArrayList<>();
        // Titles are recorded in the order onSubtopicExpand is called; onViewReady is ignored.
        TopicAdapter adapter = new TopicAdapter(activity, navigationItemAsset, new TopicAdapter.UiUpdate() {
            @Override
            public void onSubtopicExpand(@NonNull TopicAsset topicAsset) {
                expanded.add(topicAsset.getTitle());
            }

            @Override
            public void onViewReady(@NonNull String viewName, @Nullable View view) {
            }
        });
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // With no item animator, inserted and removed rows settle in a single layout pass, so
        // child positions are exact right after each click.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        ((ViewGroup) activity.findViewById(R.id.container)).addView(recyclerView);
        // The data is given only after the adapter is attached to a RecyclerView in the window.
        adapter.updateData(topic);
        layout(recyclerView);

        // Open both subtopics, then close them in the same order.
        for (int position : new int[]{1, 3, 1, 2}) {
            recyclerView.getChildAt(position).performClick();
            layout(recyclerView);
        }

        // Four clicks but only two titles: closing a subtopic does not call onSubtopicExpand.
        assertEquals(List.of("Valves", "Rhythm"), expanded);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            types.add(recyclerView.getChildViewHolder(recyclerView.getChildAt(i)).getItemViewType());
        }
        // Root, the two closed subtopic headers, then the rating row.
        assertEquals(List.of(1, 2, 2, 4), types);
        // Child 2 is the Rhythm header; its divider is visible again now that its content row is
        // closed.
        assertEquals(View.VISIBLE, recyclerView.getChildAt(2).findViewById(R.id.divider).getVisibility());
    }

    /**
     * Idles the main looper so posted adapter updates run, then measures at exactly 800 by 4000 px
     * and lays out. The height is large enough that every row gets a child view.
     */
    private static void layout(RecyclerView recyclerView) {
        shadowOf(Looper.getMainLooper()).idle();
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 800, 4000);
    }
}
