/*
 * Shows one full-screen transition message. A message index and a Message parcelable are read from
 * the inherited navigation item's extra bundle, and the index picks the background, text colour,
 * default graphic, tangram visibility, primary-button drawable and primary-button action. onCreate
 * loads both values and logs a view event. onCreateView builds the screen from the Message fields,
 * using a per-index drawable when no attachment preview URL is found. Any tap on a wired control
 * finishes the host activity, and the primary button first runs its index-specific action.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.transitions.Message;
import com.qualadex.android.ui.ContentWebView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class TransitionMessageFragment extends BaseFragment {
    /**
     * Key looked up in the navigation item's extra bundle, not in this fragment's arguments, to
     * get the Message parcelable.
     */
    public static final String ARGS_MESSAGE = "args_message";
    /**
     * Key for the message index in that same extra bundle. Indexes 1 to 4 get specific handling
     * below, and any other value falls through to the defaults.
     */
    public static final String ARGS_MESSAGE_INDEX = "args_message_index";

    /**
     * Drives all per-message styling and the primary action. getInt returns 0 when the key is
     * absent, and no switch case below matches 0.
     */
    private int mMessageIndex;
    private Message mMessage;

    /**
     * Only the navigation item goes into the arguments, under the shared literal key. The message
     * and its index travel inside that item's extra bundle.
     */
    public static TransitionMessageFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        TransitionMessageFragment fragment = new TransitionMessageFragment();
        Bundle extras = new Bundle();
        extras.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(extras);
        return fragment;
    }

    // ---------------------------------------------------------------------------------------------
    // region Lifecycle Methods
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Associated content and extras
        mMessageIndex = mNavigationItemAsset.getExtraBundle().getInt(ARGS_MESSAGE_INDEX);
        // mMessage must be non-null here, because the analytics call below and onCreateView
        // dereference it without a check.
        mMessage = mNavigationItemAsset.getExtraBundle().getParcelable(ARGS_MESSAGE);
        Debug.v("mMessageIndex: %d, mMessage: %s", mMessageIndex, mMessage);

        // Analytics - Event
        HashMap<String, String> eventMap = new HashMap<>();
        // The prompt name is the only property attached to the event, keyed by the string
        // resource's text.
        eventMap.put(getString(R.string.property_prompt_name), mMessage.prompt_name);
        Analytics.getInstance().trackEvent(R.string.event_viewed_transition_message, eventMap);
    }

    @Override
    public void onClick(View view) {
        Debug.v();

        int viewId = view.getId();
        if (viewId == R.id.button_primary) {
            Debug.v("Clicked primary button");
            // The primary action runs before the activity is finished, so it can still open a
            // topic or questionnaire from a live activity.
            primaryButtonClick();
        } else if (viewId == R.id.button_secondary) {
            Debug.v("Clicked secondary button");
        } else if (viewId == R.id.close) {
            Debug.v("Clicked close button");
        }
        // Every click ends here, including secondary and close, which have no other effect.
        // mContext must be an Activity for this cast.
        Activity activity = (Activity) mContext;
        activity.finish();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        // Inflate the layout.
        mView = layoutInflater.inflate(R.layout.fragment_transition_message, container, false);
        // Background comes from the index: 4 uses the nav_item_5 colour, and every other index
        // uses the default background.
        mView.setBackgroundColor(getBackgroundColor());

        int textColor = getTextColor();

        // Close button
        ImageView close = mView.findViewById(R.id.close);
        // SRC_ATOP tints only the icon's opaque pixels with the text colour, so the close icon
        // matches the message text on either background.
        close.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_ATOP));
        close.setOnClickListener(this);

        // Tangram graphic
        mView.findViewById(R.id.graphic_tangram).setVisibility(getTangramGraphicVisibility());

        // Message graphic
        ImageView graphic = mView.findViewById(R.id.graphic);
        String graphicUrl = null;
        // An attachment_id of 0 or less means no attachment, so graphicUrl stays null.
        if (mMessage.attachment_id > 0) {
            AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(mContext.getContentResolver(), mMessage.attachment_id);
            Debug.v("attachment: %s", attachmentAsset);
            if (attachmentAsset != null) {
                graphicUrl = Utils.getImagePreviewUrl(mContext, attachmentAsset, 1);
            }
        }
        // A null or empty URL (no attachment, no loaded asset, or no preview URL) falls back to
        // the index drawable. That drawable is null for indexes outside 1 to 4.
        if (!TextUtils.isEmpty(graphicUrl)) {
            Picasso.get()
                    .load(graphicUrl)
                    .into(graphic);
        } else {
            graphic.setImageDrawable(getDefaultGraphic());
        }

        // Text
        ContentWebView textWebView = mView.findViewById(R.id.webview);
        String textHtml = mMessage.text_html;
        // Substitutions are applied to the raw HTML before it reaches the web view.
        textHtml = TransitionHelper.getInstance().processTextSubstitutions(textHtml);
        textWebView.disableCmsCss(true);
        // Masks off the alpha byte and prints the remaining 24 bits as six hex digits. For
        // example, 0xFF336699 becomes "#336699".
        textWebView.setTextColor(String.format("#%06X", (0xFFFFFF & textColor)));
        textWebView.setContent(null, textHtml);

        // Primary button
        Button primaryButton = mView.findViewById(R.id.button_primary);
        // An empty button text hides that button with GONE, so a message can omit either button.
        if (!TextUtils.isEmpty(mMessage.primary_button_text)) {
            primaryButton.setBackground(getButtonPrimaryDrawable());
            primaryButton.setText(mMessage.primary_button_text);
            primaryButton.setOnClickListener(this);
        } else {
            primaryButton.setVisibility(View.GONE);
        }

        // Secondary button
        TextView secondaryButton = mView.findViewById(R.id.button_secondary);
        if (!TextUtils.isEmpty(mMessage.secondary_button_text)) {
            // Set underlined.
            secondaryButton.setPaintFlags(secondaryButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            secondaryButton.setText(mMessage.secondary_button_text);
            secondaryButton.setOnClickListener(this);
        } else {
            secondaryButton.setVisibility(View.GONE);
        }

        return mView;
    }

    @Override
    public void updateView(int reason) {
        Debug.v();
    }

    // endregion

    // ---------------------------------------------------------------------------------------------
    // region Helper Methods
    // ---------------------------------------------------------------------------------------------

    private void primaryButtonClick() {
        Debug.v();
        // Indexes 2 and 4, and any unmatched value, do nothing here. onClick still finishes the
        // activity afterwards.
        switch (mMessageIndex) {
            case 1:
                // Open topic.
                TransitionHelper.getInstance().openTopic((Activity) mContext);
                break;
            case 2:
                // Close - no action.
                break;
            case 3:
                // Start questionnaire.
                TransitionHelper.getInstance().startQuestionnaire(mContext);
                break;
            case 4:
                // Close - no action.
                break;
        }
    }

    @Nullable
    private Drawable getDefaultGraphic() {
        Debug.v();
        // Returns the bundled graphic for indexes 1 to 4. Any other index returns null, which
        // leaves the ImageView empty.
        switch (mMessageIndex) {
            case 1:
                return ContextCompat.getDrawable(mContext, R.drawable.graphic_message_1);
            case 2:
                return ContextCompat.getDrawable(mContext, R.drawable.graphic_message_2);
            case 3:
                return ContextCompat.getDrawable(mContext, R.drawable.graphic_message_3);
            case 4:
                return ContextCompat.getDrawable(mContext, R.drawable.graphic_message_4);
        }
        return null;
    }

    @ColorInt
    private int getBackgroundColor() {
        int color = ContextCompat.getColor(mContext, R.color.background_default);
        // Index 4 is the only alternate scheme. It is checked the same way for text colour,
        // tangram visibility and the button drawable.
        if (mMessageIndex == 4) {
            color = ContextCompat.getColor(mContext, R.color.nav_item_5);
        }
        return color;
    }

    private int getTangramGraphicVisibility() {
        // Hidden for index 4, or when the product variable is true. A missing variable counts as
        // false.
        if (mMessageIndex == 4 ||
                AssetHelper.loadProductVar(mContext, getString(R.string.hide_tangram_graphic), false)) {
            return View.GONE;
        }
        return View.VISIBLE;
    }

    @ColorInt
    private int getTextColor() {
        int color = ContextCompat.getColor(mContext, R.color.text_tertiary);
        if (mMessageIndex == 4) {
            color = ContextCompat.getColor(mContext, R.color.floater_text_one);
        }
        return color;
    }

    @Nullable
    private Drawable getButtonPrimaryDrawable() {
        Debug.v();
        // Index 4 gets btn_transition_primary, and every other index gets
        // btn_transition_nav_item_4.
        if (mMessageIndex == 4) {
            return ContextCompat.getDrawable(mContext, R.drawable.btn_transition_primary);
        }
        return ContextCompat.getDrawable(mContext, R.drawable.btn_transition_nav_item_4);
    }

    // endregion
}
