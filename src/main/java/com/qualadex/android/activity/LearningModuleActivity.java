/*
 * Builds the whole module screen once, at creation. It loads the module for the title, queries the
 * module's sections in sort order and, for each section, its associated assets in sort order.
 * addItem turns each asset into a clickable row. A click first inserts a viewed state for the
 * row's association, then runs the opener chosen for the asset's type: topics and flashcards go
 * through open to FragmentFactory, attachments to MediaHelper.
 */
package com.qualadex.android.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.provider.DatabaseContract;

/**
 * A learning module (the navigation item's resource id): its sections in order, each with its
 * topics, attachments and questions; opening one counts it as viewed for the module's progress.
 */
public class LearningModuleActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContentResolver resolver = getContentResolver();
        // The module only supplies the title; if it fails to load, the default title stays and the
        // sections still load.
        LearningModuleAsset module = AssetHelper.loadLearningModuleAssetForCards(resolver, mNavigationItemAsset.getResourceId());
        if (module != null) {
            setTitle(module.getTitle());
        }
        ViewGroup sectionsView = findViewById(R.id.sections);
        // Headers use this padding on three sides and half of it below, so 16 px gives 8 px under
        // the title.
        int padding = getResources().getDimensionPixelSize(R.dimen.global_padding);
        // Only this module's sections, in sort_order. Column 0, the section id, builds the items
        // URI; column 1 is the header text.
        Cursor sections = resolver.query(DatabaseContract.ModuleSections.CONTENT_URI, new String[]{"id", "title"},
                "learning_module_id=?", new String[]{String.valueOf(mNavigationItemAsset.getResourceId())}, "sort_order ASC");
        // A null cursor skips the loop, so the screen shows no sections instead of failing.
        while (sections != null && sections.moveToNext()) {
            TextView header = new TextView(this);
            header.setTextAppearance(R.style.TextTitle);
            header.setPadding(padding, padding, padding, padding / 2);
            header.setText(sections.getString(1));
            sectionsView.addView(header);
            // The nested path module_sections/<section id>/asset_associations lists one section's
            // associations. Columns 0, 1 and 2 feed addItem's association id, type and asset id.
            Cursor items = resolver.query(DatabaseContract.AssetAssociations.CONTENT_URI.buildUpon().appendPath("module_sections")
                            .appendPath(sections.getString(0)).appendPath("asset_associations").build(),
                    new String[]{"asset_associations.id", "asset_associations.asset_b_type", "asset_associations.asset_b_id"},
                    null, null, "asset_associations.sort_order ASC");
            while (items != null && items.moveToNext()) {
                addItem(sectionsView, items.getInt(0), items.getString(1), items.getInt(2));
            }
            // Each section's item cursor is closed before the next section is read, so at most two
            // cursors are open at once.
            if (items != null) {
                items.close();
            }
        }
        if (sections != null) {
            sections.close();
        }
    }

    /**
     * Adds the row of a topic, attachment or question of a section; other kinds have no screen here.
     */
    private void addItem(@NonNull ViewGroup parent, int assetAssociationId, String type, int id) {
        Debug.v("type: %s, id: %d", type, id);
        String title = null;
        Runnable open = null;
        // Types are matched exactly. An unknown type, or an asset that fails to load, leaves open
        // null, and no row is added.
        switch (type) {
            case "Topic":
                TopicAsset topic = AssetHelper.loadTopicAsset(this, id);
                if (topic != null) {
                    title = topic.getTitle();
                    open = () -> open("topic", id, topic.getTitle());
                }
                break;
            case "Attachment":
                AttachmentAsset attachment = AssetHelper.loadAttachment(getContentResolver(), id);
                if (attachment != null) {
                    title = MediaHelper.getMediaTitle(attachment);
                    open = () -> MediaHelper.startMediaAttachments(this, attachment, null);
                }
                break;
            case "V3Flashcard":
                FlashcardAsset flashcard = AssetHelper.loadFlashcard(this, id, 0);
                if (flashcard != null) {
                    // The question is stored as HTML, so the markup is stripped and the whitespace
                    // trimmed for the row text.
                    title = Html.fromHtml(flashcard.getQuestion()).toString().trim();
                    open = () -> open("flashcard", id, null);
                }
                break;
        }
        if (open == null) {
            return;
        }
        View row = LayoutInflater.from(this).inflate(R.layout.simple_list_item, parent, false);
        ((TextView) row.findViewById(R.id.content)).setText(title);
        // This copy is needed because open is reassigned in the switch, and a lambda can only
        // capture an effectively final local.
        Runnable action = open;
        row.setOnClickListener(view -> {
            // The state is keyed by the association id, not the asset id, and is inserted on each
            // click before the asset opens.
            ContentValues values = new ContentValues();
            values.put("asset_association_id", assetAssociationId);
            values.put("state", "viewed");
            values.put("timestamp", System.currentTimeMillis());
            getContentResolver().insert(DatabaseContract.AssetAssociationStates.CONTENT_URI, values);
            action.run();
        });
        parent.addView(row);
    }

    /**
     * Builds a throwaway navigation item for the destination and resource id and hands it to
     * FragmentFactory. Flashcards pass a null name.
     */
    private void open(@NonNull String destination, int resourceId, @Nullable String name) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(destination);
        navigationItemAsset.setResourceId(resourceId);
        navigationItemAsset.setName(name);
        FragmentFactory.setFragment(this, navigationItemAsset);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_learning_module;
    }
}
