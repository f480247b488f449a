package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.Syncable;

import java.util.ArrayList;

/**
 * A text view that shows the user's stored highlights of one section of a record, the same
 * highlights the web view shows for rich content, and whose selected text the selection menu's
 * Highlight action stores as a new one.
 */
public class HighlightableTextView extends AppCompatTextView {

    private static final int HIGHLIGHT_COLOR = Color.parseColor("#FEF7D2");

    private CharSequence mText;
    private Syncable mSyncable;
    private String mHighlightable;

    public HighlightableTextView(@NonNull Context context) {
        super(context);
    }

    /**
     * Sets the text and marks the highlights stored for the section.
     *
     * @param syncable      the record the text belongs to; null shows no highlights
     * @param highlightable the section's data-highlightable-id, e.g. "content"
     */
    public void setText(@NonNull CharSequence text, @Nullable Syncable syncable, @Nullable String highlightable) {
        mText = text;
        mSyncable = syncable;
        mHighlightable = highlightable;
        SpannableString spannable = new SpannableString(text);
        if (syncable != null && highlightable != null) {
            setTextIsSelectable(true);
            setCustomSelectionActionModeCallback(mHighlightActionModeCallback);
            ArrayList<HighlightState> highlights = AssetHelper.loadHighlightStatesForHighlightableAsset(
                    getContext().getContentResolver(), null, syncable).get(highlightable);
            if (highlights != null) {
                String string = text.toString();
                for (HighlightState highlight : highlights) {
                    // find the n-th occurrence of the text
                    int start = -1;
                    for (int n = 0; n < highlight.getOccurrence(); n++) {
                        start = string.indexOf(highlight.getHighlightText(), start + 1);
                        if (start < 0) {
                            break;
                        }
                    }
                    Debug.v("highlight: %s at %d", highlight, start);
                    if (start >= 0) {
                        spannable.setSpan(new BackgroundColorSpan(HIGHLIGHT_COLOR), start,
                                start + highlight.getHighlightText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        setText(spannable);
    }

    /**
     * Highlight, the selection menu's action, stores the selected text with its occurrence in the
     * section and shows it highlighted.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id != R.id.highlight) {
            return super.onTextContextMenuItem(id);
        }
        int selectionStart = Math.min(getSelectionStart(), getSelectionEnd());
        String string = mText.toString();
        String selection = string.substring(selectionStart, Math.max(getSelectionStart(), getSelectionEnd()));
        // counted as setText finds the n-th occurrence
        int occurrence = 0;
        int start = -1;
        do {
            start = string.indexOf(selection, start + 1);
            occurrence++;
        } while (start >= 0 && start < selectionStart);
        Debug.v("selection: %s, occurrence: %d", selection, occurrence);
        if (!selection.trim().isEmpty()) {
            AssetHelper.updateHighlight(getContext(), new HighlightState(selection, occurrence, mHighlightable), mSyncable, false);
            Analytics.getInstance().trackEvent(R.string.event_highlighted_text);
            setText(mText, mSyncable, mHighlightable);
        }
        return true;
    }

    private final ActionMode.Callback mHighlightActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(Menu.NONE, R.id.highlight, 0, R.string.highlight);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // the text view's onTextContextMenuItem handles it
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };
}
