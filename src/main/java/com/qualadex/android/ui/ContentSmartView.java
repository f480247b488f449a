package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.Syncable;

import org.jsoup.nodes.Document;

/**
 * Our custom viewer to load Content. This is a smart view, meaning
 * it will use a WebView for rich media and a TextView otherwise.
 */
public class ContentSmartView extends FrameLayout {

    /**
     * Context in which this view was created.
     */
    protected Context mContext;

    /**
     * Content in which to load.
     */
    protected String mText;

    /**
     * The text size in pixels.
     *
     * This must be converted `px / scaledDensity = sp` for WebView.
     */
    protected int mTextSize;

    /**
     * Type face of text. Either 0 for normal, 1 for bold or 2 for italic.
     */
    protected int mTypeFace;

    /**
     * Gravity type.
     */
    protected int mGravity;

    /**
     * Color of text as a hex string, used for the WebView.
     */
    protected String mTextColorString;

    /**
     * Color of text in integer format.
     */
    protected int mTextColorInt;

    /**
     * Alpha value of text.
     */
    protected float mTextAlpha = 1.0f;

    /**
     * Constructor without attributes.
     *
     * @param context Context in which this is inflated from.
     */
    public ContentSmartView(final Context context) {
        // Passing null attrs sends the two-argument constructor down its defaults branch.
        this(context, null);
    }

    /**
     * Simple but important utility method that checks if the given
     * Document contains rich media. If it does, the ContentWebView
     * is used instead.
     *
     * @param root jSoup Document of the content.
     * @return Whether the document contains rich media.
     */
    public static boolean containsRichMedia(Document root) {
        Debug.v();

        // Any one of these tags, or any element carrying a style or class attribute, forces the
        // WebView. Checks stop at the first match. Plain markup such as p, b or br stays in the
        // TextView.
        return !root.select("math").isEmpty() ||
                !root.select("img").isEmpty() ||
                !root.select("a").isEmpty() ||
                !root.select("table").isEmpty() ||
                !root.select("[style]").isEmpty() ||
                !root.select("style").isEmpty() ||
                !root.select("ol").isEmpty() ||
                !root.select("ul").isEmpty() ||
                !root.select("li").isEmpty() ||
                !root.select("sup").isEmpty() ||
                !root.select("sub").isEmpty() ||
                !root.select("[class]").isEmpty() ||
                !root.select("span").isEmpty() ||
                !root.select("video").isEmpty() ||
                !root.select("audio").isEmpty();
    }

    /**
     * Helper method to build String of color.
     *
     * @param color The color in Integer format.
     * @return Hex of the current text color.
     */
    private String convertIntColorToString(int color) {
        // Masking drops the alpha byte, so the string is always six hex digits of RGB. For
        // example, 0x80FF0000 gives "#FF0000". Transparency travels separately through mTextAlpha.
        String colorString = String.format("#%06X", (0xFFFFFF & mTextColorInt));

        Debug.v("Int color: %d, String color: %s", color, colorString);

        return colorString;
    }

    /**
     * A function to properly initialize a HighlightableTextView.
     *
     * @param syncableHighlightable Syncable to register highlight listener on
     * (can be null).
     * @param text Text to populate to the TextView.
     * @param searchQuery Query to pass to the TextView.
     */
    private void setupAsTextView(@Nullable Syncable syncableHighlightable,
                                 @NonNull String text,
                                 @Nullable String searchQuery) {
        Debug.v();

        /*
         * First, we need to reset the current view for the textview.
         */
        removeAllViews();

        /*
         * Setup the text view and load the HTML manually.
         */
        HighlightableTextView highlightableTextView = new HighlightableTextView(mContext);
        highlightableTextView.setTextColor(mTextColorInt);
        highlightableTextView.setAlpha(mTextAlpha);
        // mTextSize is already in pixels, so the unit must be PX rather than SP, or the size would
        // be scaled twice.
        highlightableTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        // mTypeFace is used as a style on the current typeface: 0 normal, 1 bold, 2 italic.
        highlightableTextView.setTypeface(highlightableTextView.getTypeface(), mTypeFace);
        highlightableTextView.setText(Utils.trimSpanned(Html.fromHtml(text)), syncableHighlightable, searchQuery);
        // No extra spacing, with a 1.2 line-height multiplier.
        highlightableTextView.setLineSpacing(0, 1.2f);
        highlightableTextView.setGravity(mGravity);

        /*
         * Add to this layout.
         */
        addView(highlightableTextView);
    }

    /**
     * A function to properly initialize a ContentWebView.
     *
     * @param syncableHighlightable Syncable to register highlight listener on
     * (can be null).
     * @param root Root Document to populate to the WebView.
     * @param searchQuery Query to pass to the WebView.
     */
    private void setupAsWebView(@Nullable Syncable syncableHighlightable,
                                @NonNull Document root,
                                @Nullable String searchQuery) {
        Debug.v();

        /*
         * First, we need to reset the current view for the WebView.
         */
        removeAllViews();

        /*
         * Setup the web view for when rich media is needed.
         */
        ContentWebView contentWebView =
                new ContentWebView(mContext);

        /*
         * The WebView takes its text size in sp.
         */
        float density =
                getResources().getDisplayMetrics().scaledDensity;
        // Converts px to sp and truncates. For example, 42px at scaledDensity 3.0 gives 14, while
        // 40px gives 13.33, which becomes 13.
        contentWebView.setTextSize((int) (mTextSize / density));
        contentWebView.setTextColor(mTextColorString);
        contentWebView.setAlpha(mTextAlpha);
        // Only an exact BOLD style is passed on. Italic and bold-italic reach the WebView as not
        // bold.
        contentWebView.setContent(syncableHighlightable, null, root, searchQuery, mTypeFace == Typeface.BOLD);
        contentWebView.setVerticalScrollBarEnabled(false);

        /*
         * Add to this layout.
         */
        addView(contentWebView);
    }

    /**
     * Getter to get the loaded content.
     */
    public String getLoadedContent() {
        Debug.v();

        /*
         * Here we could have loaded a WebView or TextView. Get
         * the current rendered view.
         */
        View view = getRenderedView();

        /*
         * If an appropriate view has not been set yet, return null.
         */
        if (view == null) {
            return null;
        } else if (view instanceof ContentWebView) {
            // The WebView's own content is returned. The TextView path returns the stored text.
            return ((ContentWebView) view).getContent();
        }

        return mText;
    }

    /**
     * Helper method to return rendered view.
     */
    @Nullable
    public View getRenderedView() {
        Debug.v();

        /*
         * Here we could have loaded a WebView or TextView. Get
         * the current rendered view.
         */
        if (getChildCount() > 0) {
            // Both setup methods clear children before adding one, so the first child is the only
            // one.
            return getChildAt(0);
        }

        /*
         * This is currently uninitialized.
         */
        return null;
    }

    /**
     * Getter for Text.
     */
    public String getText() {
        return mText;
    }

    /**
     * Views start clickable from the constructor. Once made non-clickable, this returns true and
     * children receive no touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        /*
         * When not clickable, intercept all touches so the child views don't receive them.
         */
        return !isClickable() || super.onInterceptTouchEvent(ev);
    }

    /**
     * Set the content. This must be called to display anything.
     *
     * @param syncableHighlightable Syncable to register highlight listener on
     * (can be null).
     * @param text Content to load into the view.
     */
    public void setContent(@Nullable Syncable syncableHighlightable, @Nullable String text) {
        setContent(syncableHighlightable, text, null);
    }

    /**
     * Set the content. This must be called to display anything.
     *
     * @param syncableHighlightable Syncable to register highlight listener on
     * (can be null).
     * @param text Content to load into the view.
     * @param searchQuery Query used for SearchActivity.
     */
    public void setContent(@Nullable Syncable syncableHighlightable,
                           @Nullable String text,
                           @Nullable String searchQuery) {
        Debug.v(text);
        Debug.v("text: %s", text);

        /*
         * A null text is treated as empty.
         */
        mText = (text == null ? "" : text);

        // Parsed from the null-normalized text, so a null input parses as an empty document and
        // takes the TextView path.
        Document root = Utils.createJsoupDocument(mText);

        /*
         * We need to detect if need to load WebView or TextView.
         * TextView can't rendered MathML, images, or links.
         */
        boolean containsRichMedia = containsRichMedia(root);
        Debug.v("Rich media: %b", containsRichMedia);

        if (containsRichMedia) {
            // Each call rebuilds the child view, so switching between rich and plain content never
            // stacks two views.
            setupAsWebView(syncableHighlightable, root, searchQuery);
        } else {
            setupAsTextView(syncableHighlightable, mText, searchQuery);
        }

        /*
         * We need to update the content description.
         */
        setContentDescription(mText);
    }

    /**
     * Set gravity of the text.
     *
     * @param gravity The gravity in integer format.
     */
    public void setGravity(int gravity) {
        Debug.v(gravity);

        // The setters only store values. They take effect on the next setContent call, not on the
        // view already shown.
        mGravity = gravity;
    }

    /**
     * Set the alpha for this view.
     *
     * @param alpha The value between 0-1.
     */
    public void setTextAlpha(@FloatRange(from = 0.0, to = 1.0) float alpha) {
        Debug.v(alpha);

        mTextAlpha = alpha;
    }

    /**
     * Set the text color for this view.
     *
     * @param textColor The color in integer format.
     */
    public void setTextColor(int textColor) {
        Debug.v(textColor);

        mTextColorInt = textColor;
        // Keeps the hex string in step with the integer color used by the TextView.
        mTextColorString = convertIntColorToString(mTextColorInt);

        Debug.v(mTextColorString);
    }

    /**
     * Set the text size for this view.
     *
     * @param textSize The text size in pixels.
     */
    public void setTextSize(int textSize) {
        Debug.v(textSize);

        mTextSize = textSize;
    }

    /**
     * Set the typeface style for the content.
     *
     * @param typeFace The Typeface style.
     */
    public void setTextTypeFace(int typeFace) {
        Debug.v(typeFace);

        mTypeFace = typeFace;
    }


    /**
     * Optional {@link AttributeSet}-compliant extended constructor.
     *
     * @param context Context in which this is inflated from.
     * @param attrs Optional {@link AttributeSet} to reference to set specific variables.
     */
    public ContentSmartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Debug.v();

        /*
         * Set defaults.
         */
        setClickable(true);

        // Must be set before ContextCompat.getColor reads it in either branch.
        mContext = context;

        if (attrs != null) {
            /*
             * Read the XML attributes.
             */
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ContentSmartView);

            /*
             * Get the desired attributes: text size, type face, text color, gravity.
             */
            mTextSize = typedArray.getDimensionPixelSize(R.styleable.ContentSmartView_contentTextSize, getResources().getDimensionPixelSize(R.dimen.text_smart_view_default));
            mTypeFace = typedArray.getInt(R.styleable.ContentSmartView_contentFace, Typeface.NORMAL);
            mTextColorInt = typedArray.getColor(R.styleable.ContentSmartView_contentTextColor, ContextCompat.getColor(mContext, R.color.text_secondary));
            // A gravity of 0 is the default when the attribute is absent, matching the no-attrs
            // branch.
            mGravity = typedArray.getInt(R.styleable.ContentSmartView_contentGravity, 0);

            /*
             * Always recycle TypeArray.
             */
            typedArray.recycle();
        } else {
            /*
             * Initialize defaults
             */
            mTextColorInt = ContextCompat.getColor(mContext, R.color.text_secondary);
            // Same defaults as the attribute fallbacks, so inflating with or without attrs starts
            // identically.
            mTextSize = getResources().getDimensionPixelSize(R.dimen.text_smart_view_default);
            mTypeFace = Typeface.NORMAL;
            mGravity = 0;
        }

        /*
         * Text color will be in Hex level
         */
        mTextColorString = convertIntColorToString(mTextColorInt);
    }
}
