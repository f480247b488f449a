/*
 * Builds a deck holding a case-study grouping card and a topic card, binds each through
 * CardsAdapter, and checks the view each one gets. The provider rows must be inserted before
 * binding, because the case study's progress is loaded from them asynchronously. The test then
 * polls the main looper until the status text is filled in, and checks both the view and the state
 * written back onto the grouping asset.
 */
package com.qualadex.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Deck cards outside a dashboard widget: each card type takes its own layout, and a case study
 * card shows the user's progress through its questions once loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsAdapterTest {

    @Test
    public void cardTypesTakeTheirLayoutsAndACaseStudyShowsItsProgress() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The active user goes into default preferences under "active_user_id". The flashcard
        // state inserted below carries the same user_id, 9950.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("active_user_id", 9950).commit();
        ContentResolver resolver = context.getContentResolver();
        // Case study 9901 asks flashcards 9911 and 9912; the user has answered 9911.
        for (int flashcard = 9911; flashcard <= 9912; flashcard++) {
            insert(resolver, DatabaseContract.Flashcards.CONTENT_URI, "id", flashcard, "question", "Q" + flashcard);
            // Association ids come from flashcard + 10, giving 9921 and 9922. sort_order reuses
            // the flashcard id, so 9911 sorts before 9912.
            insert(resolver, DatabaseContract.AssetAssociations.CONTENT_URI, "id", flashcard + 10, "asset_a_id", 9901,
                    "asset_a_type", "Grouping", "asset_b_id", flashcard, "asset_b_type", "V3Flashcard", "sort_order", flashcard);
        }
        // Only 9911 gets a state row, so one of the case study's two questions has an answer.
        insert(resolver, DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", 9911, "category_id", 9921,
                "flashcard_status_id", 1, "correct", 1, "user_id", 9950);

        GroupingAsset caseStudy = new GroupingAsset();
        caseStudy.setId(9901);
        // The case-study layout and status row that are asserted below follow from this grouping
        // type string.
        caseStudy.setGroupingType("Case Study");
        DeckAsset deck = new DeckAsset();
        deck.setCards(new ArrayList<>());
        // Card order fixes the adapter positions: the case study is position 0 and the topic is
        // position 1.
        deck.getCards().add(card("Grouping", caseStudy));
        deck.getCards().add(card("Topic", new TopicAsset()));

        CardsAdapter adapter = new CardsAdapter(context, null, deck, null);
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        // The holder is created with the view type the adapter reports for position 1, so it
        // inflates the layout chosen for a topic card.
        CardsAdapter.CardHolder topic = adapter.createViewHolder(parent, adapter.getItemViewType(1));
        adapter.bindViewHolder(topic, 1);
        // The topic layout has no status row, the case study layout has one.
        assertNull(topic.itemView.findViewById(R.id.status_holder));
        assertNotNull(topic.itemView.findViewById(R.id.image_bookmark_holder));

        // The case-study holder is bound last, so its load starts only after the topic checks.
        CardsAdapter.CardHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        TextView status = holder.itemView.findViewById(R.id.status_text);
        // Polls at most 500 times with a 10 ms sleep, about 5 seconds, idling the main looper each
        // time so a result posted from another thread is delivered. The loop ends as soon as the
        // status text is non-empty and does not assert on its own, so the assertions below report
        // a timeout.
        for (int i = 0; i < 500 && status.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The adapter writes the loaded result back onto the grouping asset itself, as well as
        // into the view.
        assertEquals(2, caseStudy.getState());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.status_holder).getVisibility());
        // With one of two questions answered, the status text is the continue_button string.
        assertEquals(context.getString(R.string.continue_button), status.getText().toString());
    }

    /**
     * The same string is used for both the title and the asset type.
     */
    private static CardAsset card(String assetType, BaseAsset asset) {
        CardAsset cardAsset = new CardAsset();
        cardAsset.setTitle(assetType);
        cardAsset.setAssetType(assetType);
        cardAsset.setAsset(asset);
        return cardAsset;
    }

    /**
     * Arguments alternate between column name and value, and each value is stored as its
     * String.valueOf text, so 9911 goes in as "9911". An odd-length array throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private static void insert(ContentResolver resolver, Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        resolver.insert(uri, values);
    }
}
