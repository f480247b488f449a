/*
 * Stores one highlight for topic 9401 as user 9400, loads HTML into a ContentWebView and polls
 * getContent for up to about 5 s until the page is built. It then checks that the page links the
 * highlighter script and carries the stored highlight, HTML-escaped, in a data-highlights
 * attribute, and that removeHighlight through the page's WebInterface leaves the topic with no
 * loaded highlight states.
 */
package com.qualadex.android.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.TopicAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The user's highlights in a web view: the stored ones go into the page for the highlighter, and
 * one the page removes is stored as deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentWebViewTest {

    /**
     * Its section_id matches the "content" section passed to setContent, and the same JSON is used
     * again to remove it.
     */
    private static final String HIGHLIGHT = "{\"highlight_text\":\"heart\",\"occurrence\":1,\"section_id\":\"content\"}";

    @Test
    public void storedHighlightsAreRestoredAndARemovedOneIsStored() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Analytics.initialize(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("active_user_id", 9400).commit();
        TopicAsset topic = new TopicAsset("Standard");
        topic.setId(9401);
        AssetHelper.updateHighlight(context, HighlightState.fromHighlighterJson(HIGHLIGHT), topic, false);

        ContentWebView webView = new ContentWebView(context);
        webView.setContent(topic, "<p>The <b>heart</b> pumps</p>", "content");
        for (int i = 0; i < 500 && webView.getContent() == null; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(webView.getContent(), webView.getContent().contains("highlighter/highlighter.js"));
        // Quotes inside the attribute value appear as &quot;.
        assertTrue(webView.getContent(), webView.getContent().contains("data-highlights=\"[{&quot;highlight_text&quot;:&quot;heart&quot;"));

        // WebInterface is an inner class of ContentWebView, hence the webView.new form.
        webView.new WebInterface(webView).removeHighlight(HIGHLIGHT);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AssetHelper.loadHighlightStatesForHighlightableAsset(context.getContentResolver(), null, topic).isEmpty());
    }
}
