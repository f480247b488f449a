package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.Syncable;

import java.util.ArrayList;

/**
 * A text view that shows the user's stored highlights of one section of a record, the same
 * highlights the web view shows for rich content.
 */
public class HighlightableTextView extends AppCompatTextView {

    private static final int HIGHLIGHT_COLOR = Color.parseColor("#FEF7D2");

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
        SpannableString spannable = new SpannableString(text);
        if (syncable != null && highlightable != null) {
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
}
