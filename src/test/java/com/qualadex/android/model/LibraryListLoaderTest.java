/*
 * Builds insert operations from JSON for two attachments and two topics, plus one visible product
 * association per asset, and applies them in a single batch through the content resolver. It then
 * writes a progress row for one attachment and one topic, and runs LibraryListLoader with a
 * primary and a secondary tag. The assertions check the four tab labels with their counts, the
 * order of the All tab, the duration read back, and which asset lands in each progress tab. The
 * one Gson instance is shared by every model parsed here, so all of them are read with the same
 * Expose-only rule.
 */
package com.qualadex.android.model;

import static org.junit.Assert.assertEquals;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tagged topics and attachments, stored as the sync stores them, come back from the library list
 * query in A - Z order and sorted into tabs by the user's progress.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryListLoaderTest {

    @Test
    public void taggedAssetsLoadIntoProgressTabs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        // Only fields marked with Gson's Expose annotation are read, so each JSON key here counts
        // only if the model exposes a field for it; any other key is ignored.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The duration in content_meta is the string "100", yet the test expects getDuration to
        // give 100000, a factor of 1000 between what the sync receives and what the loader hands
        // back.
        operations.addAll(gson.fromJson("{\"id\":9201,\"name\":\"Beta clip\",\"content_content_type\":\"audio/mpeg\","
                + "\"content_meta\":{\"duration\":\"100\"},\"tag_ids\":[9301,9302]}", AttachmentAsset.class).createInsertDatabaseOperations());
        // No state row is written for this clip further down, so it is the asset expected in Not
        // Started.
        operations.addAll(gson.fromJson("{\"id\":9203,\"name\":\"gamma clip\",\"tag_ids\":[9301,9302]}", AttachmentAsset.class)
                .createInsertDatabaseOperations());
        // The topic's id, 9202, lies between the attachments' ids, yet it is expected first in
        // All, so ordering follows the title or name and not the id.
        operations.addAll(gson.fromJson("{\"id\":9202,\"title\":\"Alpha topic\",\"topic_type\":\"Standard\",\"tag_ids\":[9301,9302]}",
                TopicAsset.class).createInsertDatabaseOperations());
        // Tagged with the primary tag only, so not listed.
        operations.addAll(gson.fromJson("{\"id\":9204,\"title\":\"Other topic\",\"tag_ids\":[9301]}", TopicAsset.class)
                .createInsertDatabaseOperations());
        // Every asset, the excluded topic included, gets a visible association with ids 9401 to
        // 9404 from the pre-increment, so 9204 can drop out only because of its tags; each pair
        // string is split into asset id and asset type.
        int associationId = 9400;
        for (String asset : new String[]{"9201,Attachment", "9203,Attachment", "9202,Topic", "9204,Topic"}) {
            String[] parts = asset.split(",");
            operations.addAll(gson.fromJson("{\"id\":" + (++associationId) + ",\"asset_id\":" + parts[0] + ",\"asset_type\":\""
                    + parts[1] + "\",\"visibility\":true}", ProductAssociation.class).createInsertDatabaseOperations());
        }
        // All content rows go in as one batch before any progress row is written.
        resolver.applyBatch(DatabaseContract.CONTENT_AUTHORITY, operations);

        // A current timestamp on clip 9201 is expected to move it to In Progress.
        ContentValues attachmentState = new ContentValues();
        attachmentState.put("attachment_id", 9201);
        attachmentState.put("current_timestamp", 50);
        resolver.insert(DatabaseContract.AttachmentStates.CONTENT_URI, attachmentState);
        // A status of viewed on topic 9202 is expected to count as Completed.
        ContentValues topicState = new ContentValues();
        topicState.put("topic_id", 9202);
        topicState.put("status", "viewed");
        resolver.insert(DatabaseContract.TopicStates.CONTENT_URI, topicState);

        TagAsset primary = gson.fromJson("{\"id\":9301,\"name\":\"Body\"}", TagAsset.class);
        TagAsset secondary = gson.fromJson("{\"id\":9302,\"name\":\"Heart\"}", TagAsset.class);
        // loadInBackground is called directly on the test thread, so the tabs come back without a
        // loader manager.
        ArrayList<LibraryListLoader.TabData> tabs = new LibraryListLoader(context, primary, secondary).loadInBackground();

        // All counts three assets because 9204 lacks tag 9302; each of the three progress tabs
        // holds exactly one of them.
        assertEquals(List.of("All (3)", "Not Started (1)", "In Progress (1)", "Completed (1)"),
                List.of(tabs.get(0).tabText, tabs.get(1).tabText, tabs.get(2).tabText, tabs.get(3).tabText));
        List<Taggable> all = tabs.get(0).assets;
        assertEquals("Alpha topic", ((TopicAsset) all.get(0)).getTitle());
        assertEquals("Beta clip", ((AttachmentAsset) all.get(1)).getName());
        assertEquals(100000, ((AttachmentAsset) all.get(1)).getDuration());
        assertEquals(9203, ((AttachmentAsset) tabs.get(1).assets.get(0)).getId());
        assertEquals(9201, ((AttachmentAsset) tabs.get(2).assets.get(0)).getId());
        assertEquals(9202, ((TopicAsset) tabs.get(3).assets.get(0)).getId());
        // assertEquals compares with equals, so the tab is expected to carry the secondary tag it
        // was built for.
        assertEquals(secondary, tabs.get(3).secondaryTagAsset);
    }
}
