/*
 * Shows HTML content in a WebView and reports what the user does with it. setContent parses the
 * HTML with jsoup and hands it to one shared background thread. That thread adds click handlers,
 * swaps MathML for cached SVG or falls back to MathJax, adds styles and scripts and restores
 * stored highlights. It then stores the HTML in mContent and posts a reload to the UI thread
 * through mHandler. Page script calls back through the "Android" bridge (WebInterface), and media
 * start events wait in mMediaEvents until a stop event or destroy() turns them into timed end
 * events.
 */
package com.qualadex.android.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.mathml.MathmlUtils;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

/**
 * Every constructor ends in setupView, which installs both clients and the JavaScript bridge
 * unless the view is in edit mode, so content must be loaded through setContent for the injected
 * handlers to reach this instance.
 */
public class ContentWebView extends WebView {

    // SECTION: ENUMERATIONS

    public static class DataType {
        /**
         * These strings arrive as the first argument of Android.onClickElement and must match the
         * literals written into the injected attributes and scripts, such as 'video_play' or
         * 'show_more'; a type with no matching case in onClickElement's switch is ignored.
         */
        public static final String ANNOTATION = "annotation";
        public static final String AUDIO = "audio";
        public static final String AUDIO_PLAY = "audio_play";
        public static final String AUDIO_STOP = "audio_stop";
        public static final String HIGHLIGHT = "highlight";
        public static final String IMAGE = "image";
        public static final String SHOW_MORE = "show_more";
        public static final String VIDEO = "video";
        public static final String VIDEO_PLAY = "video_play";
        public static final String VIDEO_STOP = "video_stop";
    }

    // SECTION: PROPERTIES: CONSTANTS

    public static final String PROPERTY_MEDIA_AUDIO = "Audio";

    /**
     * Holds Audio or Video in media event properties; trackAnalyticsEvent strips it before sending
     * start events, and trackMediaEndEvent reads it to choose between the listening and viewing
     * time properties.
     */
    public static final String PROPERTY_MEDIA_TYPE = "Media Type";

    public static final String PROPERTY_MEDIA_VIDEO = "Video";

    /**
     * Holds System.currentTimeMillis() as a decimal string; the presence of this key or
     * PROPERTY_TIME_START is how trackAnalyticsEvent tells media end and start events from
     * ordinary ones.
     */
    public static final String PROPERTY_TIME_END = "Time End";

    public static final String PROPERTY_TIME_START = "Time Start";

    // SECTION: CONSTANTS

    private static final String CSS_BOLD_CONTENT = "<style>body {font-weight: 900; vertical-align: -0.650ex}path {stroke-width: 40}</style>";

    /**
     * Format string with two %s slots, both filled with mTextColorString in prepareContent; the
     * doubled percent sign becomes a literal percent in line-height, and a null colour is
     * formatted as the text null.
     */
    private static final String CSS_HTML_STYLE_OVERRIDE = "<style>body {color:%s; margin:0; padding:0; line-height:142%%;}a {color:%s; opacity:0.6}</style>";

    /**
     * Wraps content that parsed without html, head or body elements, so the head injections in
     * prepareContent have a head element to go into.
     */
    private static final String DEFAULT_HTML_TEMPLATE = "<html><head><meta name='viewport' content='width=device-width, user-scalable=no'><style>body {background-color:transparent;}</style></head><body></body></html>";

    /**
     * The evaluateJavascript result of this call is passed to saveHighlight, which parses it with
     * HighlightState.fromHighlighterJson.
     */
    public static final String JS_CREATE_HIGHLIGHT = "Highlighter.createHighlight();";

    private static final String JS_HIGHLIGHTER = "<script type='text/javascript' src='highlighter/highlighter.js'></script>";

    /**
     * The MathJax queue callback calls Android.onMathJaxRenderCompleted once typesetting is done,
     * which sets the view visible again after reloadContent hid it through useMathmlFallback.
     */
    private static final String JS_MATHML_SUPPORT = "<script type='text/x-mathjax-config'>MathJax.Hub.Config({ showMathMenu:false,messageStyle:'none',jax:['input/MathML','output/HTML-CSS'],extensions:['mml2jax.js'],'HTML-CSS':{linebreaks:{automatic:true}}});MathJax.Hub.Queue(function() { Android.onMathJaxRenderCompleted(); });</script><script type='text/javascript' src='MathJax/MathJax.js'></script>";

    /**
     * Defines onClickStopPropagate for the image, annotation, video and audio onClick attributes;
     * stopping propagation keeps the body's Android.onClick() from also firing for the same tap.
     */
    private static final String JS_ONCLICK = "<script>function onClickStopPropagate(e, type, data, textContent) { var evt = e ? e:window.event; if (evt.stopPropagation) evt.stopPropagation(); if (evt.cancelBubble!=null) evt.cancelBubble = true; Android.onClickElement(type, data, textContent);}</script>";

    /**
     * Evaluated after each page finishes loading; if an element with id showMore exists, its
     * clicks reach onClickElement as a show_more event with empty data.
     */
    private static final String JS_ON_SHOW_MORE_CLICK = "(function() { var element = document.getElementById(\"showMore\"); "
            + "if (element) { "
            + " console.log(\"Found element id: showMore\"); "
            + " element.addEventListener(\"click\", "
            + "   function() { "
            + "   Android.onClickElement('show_more', '', ''); "
            + "  } "
            + " ); "
            + "}}())";

    /**
     * Pauses every audio and video element currently in the page; their onPause attributes then
     * report stop events to onClickElement.
     */
    private static final String JS_PAUSE_EMBEDDED_MEDIA = "(function() { "
            + "var medias = document.querySelectorAll('audio, video'); "
            + "medias.forEach(function(media) { "
            + " media.pause(); "
            + "})}())";

    /**
     * String.format fills %s with the highlight id; removeHighlightFromMenu sends the script
     * result to finishDeleteHighlight.
     */
    public static final String JS_REMOVE_HIGHLIGHT = "Highlighter.removeHighlight('%s');";

    /**
     * Starts the highlighter with a click callback that reports a tapped highlight's id as a
     * highlight element click; prepareContent inserts it before the first body script or appends
     * it to the body.
     */
    private static final String JS_RESTORE_HIGHLIGHTS = "<script type='text/javascript'> "
            + "Highlighter.init({ "
            + " onClick: function(hid) { "
            + "  Android.onClickElement('highlight', hid, ''); "
            + " } "
            + "}); "
            + "</script>";

    // SECTION: INNER CLASSES

    private class WebClient extends WebViewClient {

        /**
         * Makes the view visible as soon as the new page is first drawn, ending the INVISIBLE
         * state set by setContent or useMathmlFallback.
         */
        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            Debug.v();

            view.setVisibility(View.VISIBLE);
        }

        /**
         * Each loadDataWithBaseURL builds a new DOM, so the show-more listener has to be attached
         * again after every load.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // set onclick listener for "Show More" button (if present)
            evaluateJavascript(JS_ON_SHOW_MORE_CLICK, null);

            view.setVisibility(View.VISIBLE);
        }

        /**
         * Every branch returns true, so the WebView never navigates itself; links open a
         * deep-linked navigation item, a support email for mailto:, or Custom Tabs.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Debug.v("url: %s", url);

            // A null URL is consumed without any navigation or analytics event.
            if (url == null) {
                // don't follow invalid url
                return true;
            }

            final Context context = view.getContext();
            final Activity activity = Utils.getActivity(context);

            final Uri uri = Uri.parse(url);
            final NavigationItemAsset navigationItemAsset = Utils.getNavigationItemAssetFromUri(context, uri);

            Debug.v("navigationItemAsset: %s", navigationItemAsset);

            // A navigation item match wins over mailto handling; without an Activity, mailto links
            // also fall through to Custom Tabs.
            if (activity != null && navigationItemAsset != null) {
                FragmentFactory.startDeeplinkNavigationItem(activity, navigationItemAsset);
            } else if (activity != null && url.startsWith("mailto:")) {
                new Utils.SupportEmailIntentBuilder(activity)
                        .setUri(Uri.parse(url))
                        .startIntent();
            } else {
                // Only links opened in Custom Tabs are tracked, with the URL as the link
                // destination property.
                Utils.openUrlInCustomTabs(context, url);

                final HashMap<String, String> properties = new HashMap<>();
                properties.put(context.getString(R.string.property_link_destination), url);
                trackAnalyticsEvent(R.string.event_clicked_hyperlink, properties);
            }

            return true;
        }
    }

    /**
     * Forwards HTML5 fullscreen video requests to the hosting BaseActivity; when the context
     * resolves to any other Activity type, fullscreen requests and exits are ignored.
     */
    private class ChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onHideCustomView() {
            Debug.v();

            final Activity activity = Utils.getActivity(mContext);
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).hideHTML5FullscreenVideo();
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Debug.v();

            final Activity activity = Utils.getActivity(mContext);
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showHTML5FullscreenVideo(view, callback);
            }
        }
    }

    public class WebInterface {

        private WebView webView;

        public WebInterface(WebView webView) {
            this.webView = webView;
        }

        // UI Thread Methods

        private void showWebView() {
            webView.setVisibility(View.VISIBLE);
        }

        private void openImageFullscreen(String imageUrl) {
            Utils.openImageUrlInFullscreen(mContext, imageUrl);
        }

        /**
         * Runs only through posts that checked mOnClickListener was non-null at the time they were
         * posted.
         */
        private void notifyClick() {
            mOnClickListener.onClick(webView);
        }

        private void notifyViewClick(View view) {
            mOnClickListener.onClick(view);
        }

        /**
         * The cast relies on the annotation case in onClickElement checking that mContext is a
         * BaseActivity before it posts this.
         */
        private void showAnnotationOverlayInActivity(AnnotationAsset annotationAsset, String textSelection) {
            ((BaseActivity) mContext).showAnnotationOverlay(annotationAsset, textSelection, mSyncableAsset);
        }

        /**
         * Passing false keeps deleteHighlight from showing the cannot-delete toast for removals
         * reported by page script.
         */
        private void deleteHighlightFromJs(String highlightId) {
            deleteHighlight(highlightId, false);
        }

        /**
         * From API 23 a floating action mode is anchored at the last touch point; older versions
         * get a primary action mode with the same menu. The menu items carry their own listeners,
         * so both callbacks return false from onActionItemClicked.
         */
        private void startHighlightActionMode(String highlightId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((BaseActivity) mContext).startActionMode(new ActionMode.Callback2() {
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // Returning true after building the menu is what makes the action mode
                        // appear.
                        addRemoveHighlightActionMode(mode, highlightId);
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {

                    }

                    @Override
                    public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                        // The content rect is a zero-size point at the truncated raw touch
                        // coordinates; a touch at (120.7, 300.2) gives left and right 120, top and
                        // bottom 300.
                        outRect.left = (int) mTouchX;
                        outRect.right = (int) mTouchX;
                        outRect.top = (int) mTouchY;
                        outRect.bottom = (int) mTouchY;
                    }
                }, ActionMode.TYPE_FLOATING);
            } else {
                ((BaseActivity) mContext).startActionMode(new ActionMode.Callback() {
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        addRemoveHighlightActionMode(mode, highlightId);
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {

                    }
                });
            }
        }

        // Javascript Interface Methods

        @JavascriptInterface
        public void onClick() {
            // Fired by the body's onClick attribute, so it reaches the listener for taps that no
            // injected element handler stopped.
            Debug.v();
            if (mOnClickListener != null) {
                mHandler.post(() -> notifyClick());
            }
        }

        @JavascriptInterface
        public void onClickElement(String type, String data, String textContent) {
            Debug.v("type: %s, data: %s, textContent: %s", type, data, textContent);

            // Unknown types do nothing; plain audio and video clicks are only logged, and their
            // stopped propagation keeps them from counting as a body click.
            switch (type) {
                case DataType.ANNOTATION:
                    // data comes from the span's data-id attribute and must parse as an int to
                    // look up the annotation.
                    final AnnotationAsset annotationAsset = AssetHelper.loadAnnotation(
                            mContext.getContentResolver(), Integer.parseInt(data));

                    Debug.v("annotation: %s", annotationAsset);

                    if (annotationAsset != null) {
                        if (mContext instanceof BaseActivity) {
                            // Use the UI thread to show the overlay
                            mHandler.post(() -> showAnnotationOverlayInActivity(annotationAsset, textContent));
                        }
                    }
                    break;
                case DataType.AUDIO:
                    Debug.v("onAudioClick");
                    break;
                case DataType.VIDEO:
                    Debug.v("onVideoClick");
                    break;
                // For media events, textContent carries the data-hlt-attachment-id written by
                // setClickListeners, not visible text.
                case DataType.VIDEO_PLAY:
                    Debug.v("onVideoPlay url: %s", data);
                    // Play events carry Time Start and stop events carry Time End;
                    // trackAnalyticsEvent pairs them by media URL to compute the time played.
                    trackAnalyticsEvent(R.string.event_viewed_av_track,
                            createEmbeddedMediaUrlProperties(data,
                                    textContent,
                                    PROPERTY_MEDIA_VIDEO,
                                    PROPERTY_TIME_START));
                    break;
                case DataType.VIDEO_STOP:
                    Debug.v("onVideoStop url: %s", data);
                    trackAnalyticsEvent(R.string.event_ended_av_track,
                            createEmbeddedMediaUrlProperties(data,
                                    textContent,
                                    PROPERTY_MEDIA_VIDEO,
                                    PROPERTY_TIME_END));
                    break;
                case DataType.AUDIO_PLAY:
                    Debug.v("onAudioPlay url: %s", data);
                    trackAnalyticsEvent(R.string.event_viewed_av_track,
                            createEmbeddedMediaUrlProperties(data,
                                    textContent,
                                    PROPERTY_MEDIA_AUDIO,
                                    PROPERTY_TIME_START));
                    break;
                case DataType.AUDIO_STOP:
                    Debug.v("onAudioStop url: %s", data);
                    trackAnalyticsEvent(R.string.event_ended_av_track,
                            createEmbeddedMediaUrlProperties(data,
                                    textContent,
                                    PROPERTY_MEDIA_AUDIO,
                                    PROPERTY_TIME_END));
                    break;
                case DataType.IMAGE:
                    Debug.v("imageClickEnabled: %b, url: %s", mImageClickEnabled, data);
                    // mImageClickEnabled is read at click time, so disableImageClick takes effect
                    // for the page already shown.
                    if (mImageClickEnabled) {
                        mHandler.post(() -> openImageFullscreen(data));
                    }
                    break;
                case DataType.SHOW_MORE:
                    Debug.v("Clicked Show More button");
                    if (mOnClickListener != null) {
                        // A new, unattached View with id R.id.more is passed so the listener can
                        // tell a show-more click from a body click by view id.
                        final View view = new View(mContext);
                        view.setId(R.id.more);

                        // note: a click on the show more button is simulated on the UI thread
                        mHandler.post(() -> notifyViewClick(view));
                    }
                    break;
                case DataType.HIGHLIGHT:
                    // perform highlight action
                    if (mSyncableAsset != null && !TextUtils.isEmpty(data)) {
                        mHandler.post(() -> {
                            // perform highlight action using UI thread
                            startHighlightActionMode(data);
                        });
                    }
                    break;
            }
        }

        /**
         * Called from the MathJax queue callback once typesetting ends; posts to the view because
         * bridge calls run off the UI thread.
         */
        @JavascriptInterface
        public void onMathJaxRenderCompleted() {
            Debug.v();

            if (webView != null) {
                webView.post(() -> showWebView());
            }
        }

        @JavascriptInterface
        public void removeHighlight(String highlightId) {
            // Runs deleteHighlight on the UI thread with its failure toast suppressed.
            mHandler.post(() -> deleteHighlightFromJs(highlightId));
        }
    }

    // SECTION: INSTANCE VARIABLES

    protected Context mContext;
    /**
     * Holds the finished HTML from prepareContent, written on the executor thread and read by
     * reloadContent on the UI thread after the post.
     */
    protected String mContent;

    /**
     * Raw screen coordinates of the latest ACTION_DOWN, used by onGetContentRect to place the
     * floating remove-highlight menu.
     */
    float mTouchX;
    float mTouchY;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view; every UI
     * post in this class, including the reload after prepareContent, depends on that being the
     * main thread.
     */
    protected Handler mHandler = new Handler();

    /**
     * Set through the setOnClickListener override and never given to View, so it fires only from
     * page callbacks.
     */
    private View.OnClickListener mOnClickListener;

    /**
     * Merged into every tracked event after the per-event properties, so on a key clash these
     * values win.
     */
    private HashMap<String, String> mProperties;

    /**
     * Applied to text and links by the style override and used to colour cached MathML images;
     * read when prepareContent runs.
     */
    protected String mTextColorString;

    /**
     * When null, no highlighter script is injected, highlight taps and saves are refused, and
     * events carry no asset id or type.
     */
    private Syncable mSyncableAsset;

    private boolean mImageClickEnabled = true;
    private boolean mStyleOverrideEnabled = true;
    private boolean mExcludeCmsCss = false;

    /**
     * Pending media start events keyed by media URL. Each SparseArray holds one entry that maps
     * the start event's string resource id to its tracking properties, and a second start for the
     * same URL replaces the first. Access is guarded by synchronizing on this map, because it is
     * used both from the bridge thread and from destroy().
     */
    private HashMap<String, SparseArray<HashMap<String, String>>> mMediaEvents = new HashMap<>();

    // SECTION: CONSTRUCTORS

    public ContentWebView(Context context) {
        // Each constructor passes its arguments to WebView, then setupView sets mContext and
        // installs the clients and bridge before any content is loaded.
        super(context);
        setupView(context);
    }

    public ContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public ContentWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    // SECTION: INHERITED METHODS

    @Override
    public void destroy() {
        // Before the WebView is torn down, every start event still pending is closed with the
        // current time, so playback that never reported a stop is still sent as an end event with
        // its duration.
        Debug.v();

        // handle any remaining media end events
        synchronized (mMediaEvents) {
            // Iterates over a copy of the key set because entries are removed inside the loop;
            // keyAt(0) is the stored start event's id, and only viewed-track starts are closed.
            for (String url : new ArrayList<>(mMediaEvents.keySet())) {
                final SparseArray<HashMap<String, String>> mediaEvent = mMediaEvents.remove(url);
                if (mediaEvent != null) {
                    final int eventResId = mediaEvent.keyAt(0);
                    if (eventResId == R.string.event_viewed_av_track) {
                        trackMediaEndEvent(R.string.event_ended_av_track, mediaEvent, System.currentTimeMillis());
                    }
                }
            }
        }

        super.destroy();
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        // super is not called, so View's own click handling never sees this listener; only
        // notifyClick and notifyViewClick invoke it.
        Debug.v();
        mOnClickListener = listener;
    }

    /**
     * Every action mode the WebView starts through this overload, such as the floating
     * text-selection menu from API 23, gets its menu replaced with Highlight and Close.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        Debug.v();
        final ActionMode actionMode = super.startActionMode(callback, type);
        if (actionMode != null) {
            addCreateHighlightActionMode(actionMode);
        }
        return actionMode;
    }

    /**
     * The single-argument overload gets the same menu replacement as the typed overload above.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        Debug.v();

        final ActionMode actionMode = super.startActionMode(callback);
        if (actionMode != null) {
            addCreateHighlightActionMode(actionMode);
        }
        return actionMode;
    }

    // SECTION: METHODS

    public void disableCmsCss(boolean disable) {
        // Read by prepareContent, so it takes effect on the next setContent; true skips the theme
        // content style element.
        mExcludeCmsCss = disable;
    }

    /**
     * Sets whether to disable {@link org.jsoup.nodes.Element Element} clicking
     * for images.<br>
     * <br>
     * <strong>NOTE:</strong><br>
     * The default state if this method is not called is for click events
     * on supported elements to be enabled.
     *
     * @param disable
     */
    public void disableImageClick(boolean disable) {
        // Unlike the style flags, this one is checked when an image click arrives, so it affects
        // the page already shown.
        Debug.v("disable: %b", disable);
        mImageClickEnabled = !disable;
    }

    /**
     * Sets whether to disable style overriding of the current HTML content.<br>
     * <br>
     * <strong>NOTE:</strong><br>
     * The default state if this method is not called is for style
     * overriding to be enabled.
     *
     * @param disable
     */
    public void disableStyleOverride(boolean disable) {
        // Read only by prepareContent, so the change applies from the next setContent.
        Debug.v("disable: %b", disable);
        mStyleOverrideEnabled = !disable;
    }

    /**
     * Null until the first prepareContent finishes; otherwise it is the processed HTML with the
     * injected scripts and styles, not the caller's input.
     */
    public String getContent() {
        return mContent;
    }

    /**
     * Only ACTION_DOWN updates the stored coordinates, and every event is still handed to WebView
     * for scrolling and text selection.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchX = event.getRawX();
            mTouchY = event.getRawY();
        }

        return super.onTouchEvent(event);
    }

    /**
     * No result callback is used; the pauses reach analytics through each element's onPause
     * attribute.
     */
    public void pauseEmbeddedMedia() {
        Debug.v();
        evaluateJavascript(JS_PAUSE_EMBEDDED_MEDIA, null);
    }

    /**
     * Every overload funnels into the Document variant; the missing properties and highlightable
     * id default to null, and bold support defaults to false.
     */
    public void setContent(@Nullable Syncable syncableAsset, @Nullable String htmlTextContent) {
        setContent(syncableAsset, htmlTextContent, null);
    }

    public void setContent(@Nullable Syncable syncableAsset, @Nullable HashMap<String, String> properties, @Nullable String htmlTextContent) {
        setContent(syncableAsset, properties, htmlTextContent, null);
    }

    public void setContent(@Nullable Syncable syncableAsset, @Nullable String htmlTextContent, @Nullable String highlightableId) {
        setContent(syncableAsset, null, htmlTextContent, highlightableId);
    }

    public void setContent(@Nullable Syncable syncableAsset, @Nullable String htmlTextContent, @Nullable String highlightableId, boolean enableBoldSupport) {
        setContent(syncableAsset, null, htmlTextContent, highlightableId, enableBoldSupport);
    }

    public void setContent(@Nullable Syncable syncableAsset, @Nullable HashMap<String, String> properties, @Nullable String htmlTextContent, @Nullable String highlightableId) {
        setContent(syncableAsset, properties, htmlTextContent, highlightableId, false);
    }

    public void setContent(@Nullable Syncable syncableAsset, @Nullable HashMap<String, String> properties, @Nullable String htmlTextContent, @Nullable String highlightableId, boolean enableBoldSupport) {
        Debug.v(htmlTextContent);

        // A null input is treated as empty content, so createJsoupDocument always receives a
        // string.
        if (htmlTextContent == null) {
            htmlTextContent = "";
        }

        // Parsing happens on the calling thread; only the rewrite in prepareContent moves to the
        // executor.
        final Document document = Utils.createJsoupDocument(htmlTextContent);
        setContent(syncableAsset, properties, document, highlightableId, enableBoldSupport);
    }

    /**
     * Sets the web view HTML content.<br>
     * <br>
     * <strong>NOTE:</strong><br>
     * MathML content is replaced with cached svg images in {@code prepareContent} below,
     * falling back to MathJax when an image is not cached.
     *
     * @param syncableAsset           The syncable asset or null to disable annotations and highlighting.
     * @param properties              Properties or null if none available
     * @param document                JSoup document object
     * @param highlightableAssetId    Asset id this highlight belongs to
     * @param enableBoldSupport   whether to inject the bold content styling
     */
    public void setContent(@Nullable Syncable syncableAsset, @Nullable HashMap<String, String> properties, @NonNull Document document, @Nullable String highlightableAssetId, boolean enableBoldSupport) {
        Debug.v();

        // The view stays hidden from here until onPageCommitVisible, onPageFinished or the MathJax
        // callback makes it visible.
        setVisibility(View.INVISIBLE);

        // Both fields are set before the task is submitted, because prepareContent and later
        // bridge callbacks read them.
        mSyncableAsset = syncableAsset;
        mProperties = properties;

        // For content that cannot be highlighted, long clicks are consumed so no selection menu
        // starts, and haptic feedback is turned off; nothing in this class turns these back on.
        if (!supportsActionMenu()) {
            // disable long click action menu
            setLongClickable(false);
            setOnLongClickListener(v -> true);

            // disable haptic feedback
            setHapticFeedbackEnabled(false);
        }

        // One static single-thread executor serves all instances, so documents are prepared in
        // submission order and a later setContent posts its reload after an earlier one.
        sExecutorService.submit(() -> prepareContent(document, enableBoldSupport, highlightableAssetId));
    }

    /**
     * Sets the color used for text and links by the style override and for
     * coloring cached MathML images.
     *
     * @param textColor
     */
    public void setTextColor(String textColor) {
        // Stored for the next prepareContent; the page already loaded keeps its old colour.
        Debug.v(textColor);
        mTextColorString = textColor;
    }

    public void setTextSize(int textSize) {
        Debug.v(textSize);

        final WebSettings webSettings = getSettings();
        // Applies immediately through WebSettings, with no reload.
        webSettings.setDefaultFontSize(textSize);
    }

    /**
     * Hides the view while MathJax renders the MathML content, when
     * {@code enable} is true.
     *
     * @param enable
     */
    public void useMathmlFallback(boolean enable) {
        // false does nothing and never makes the view visible; reloadContent passes true only when
        // MathJax must render.
        Debug.v(enable);

        if (enable) {
            setVisibility(View.INVISIBLE);
        }
    }

    // SECTION: HELPER METHODS

    private boolean createHighlightFromMenu(ActionMode mode, MenuItem item) {
        // Returns true to consume the click; saveHighlight finishes the action mode after the
        // script result arrives.
        evaluateJavascript(JS_CREATE_HIGHLIGHT,
                value -> saveHighlight(mode, value));
        return true;
    }

    /**
     * For url a.mp4, attachment id 42, Video and PROPERTY_TIME_START the result holds the media
     * name a.mp4, Time Start as the current milliseconds, Media Type Video, the av id 42, and the
     * attachment name as av title if attachment 42 loads.
     */
    private HashMap<String, String> createEmbeddedMediaUrlProperties(String url, String attachmentId, String mediaType, String timeEventType) {
        Debug.v("url: %s, attachmentId: %s", url, attachmentId);

        final HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_media_name), url);
        properties.put(timeEventType, String.valueOf(System.currentTimeMillis()));
        properties.put(PROPERTY_MEDIA_TYPE, mediaType);

        // An empty attachment id leaves out both the av id and the title.
        if (!TextUtils.isEmpty(attachmentId)) {
            properties.put(mContext.getString(R.string.property_av_id), attachmentId);

            // A non-numeric id or a failed load is swallowed, so the event is still tracked
            // without a title.
            try {
                final AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(mContext.getContentResolver(),
                        Integer.parseInt(attachmentId));

                Debug.v("attachmentAsset: %s", attachmentAsset);

                if (attachmentAsset != null) {
                    properties.put(mContext.getString(R.string.property_av_title), attachmentAsset.getName());
                }
            } catch (Exception ignore) {
                // the attachment title is optional
            }
        }

        return properties;
    }

    /**
     * data is the highlighter JSON; the stored highlight is updated with the last argument true,
     * and syncIfRequired only controls whether a failure shows a toast.
     */
    private void deleteHighlight(String data, boolean syncIfRequired) {
        Debug.v("Highlight to delete: %s", data);

        final HighlightState highlightState = HighlightState.fromHighlighterJson(data);
        if (mSyncableAsset == null || highlightState == null
                || TextUtils.isEmpty(highlightState.getHighlightText())) {
            if (syncIfRequired) {
                Toast.makeText(mContext, mContext.getString(R.string.cannot_delete_highlight), Toast.LENGTH_SHORT).show();
            }
        } else {
            // delete highlight for resource
            AssetHelper.updateHighlight(mContext, highlightState, mSyncableAsset, true);
            trackAnalyticsEvent(R.string.event_remove_highlighted_text);
        }
    }

    /**
     * The action mode closes whether or not the delete succeeded.
     */
    private void finishDeleteHighlight(ActionMode mode, String value) {
        deleteHighlight(value, true);
        mode.finish();
    }

    /**
     * Reloads the HTML built by the latest prepareContent, so it must run after mContent is
     * assigned.
     */
    private void reloadContent(boolean useMathmlFallback) {
        Debug.v();
        loadContent(mContent, useMathmlFallback);
    }

    private void loadContent(@NonNull String htmlTextContent, boolean useMathmlFallback) {
        Debug.v();

        useMathmlFallback(useMathmlFallback);
        loadDataWithBaseURL("file:///android_asset/", htmlTextContent, null, null, null);
    }

    /**
     * Modifies and prepares the HTML content.<br>
     * <br>
     * <strong>NOTE:</strong><br>
     * This method must always be called on a separate thread other than the
     * thread accessed by the user interface.<br>
     * <br>
     * <br>
     * The behavior of this method is to do the following:<br>
     * <br>
     * <ul>
     * <li>Checks if the HTML document has no html, head or body element and
     * if so, creates a new document from the default template, sets its body
     * to the current document and uses it as the current document.</li>
     * <li>Checks if the HTML contains MathML. Processes as follows:
     * <ul>
     * <li>Each MathML element is replaced with the cached, colored MathML
     * svg.</li>
     * <li>If an element has no cached image, a script is added to support
     * MathJax instead.</li>
     * </ul>
     * <li>Appends necessary stylesheets or javascript to the HTML head
     * element.</li>
     * <li>Adds the stored highlights to elements with the
     * "data-highlightable-id" attribute.</li>
     * <li>Stores the resultant HTML document as the class content value and
     * loads the content on the UI thread</li>
     * </ul>
     *
     * @param document              JSoup document object
     * @param enableBoldSupport whether to inject the bold content styling
     * @param highlightableAssetId  Asset id this highlight belongs to
     */
    private void prepareContent(Document document, boolean enableBoldSupport, String highlightableAssetId) {
        Debug.v();

        // Only a document missing all three elements is wrapped; its root is appended into the
        // template body and the template becomes the document.
        if (document.html() == null && document.head() == null && document.body() == null) {
            Document jsoupDocument = Utils.createJsoupDocument(DEFAULT_HTML_TEMPLATE);
            jsoupDocument.body().appendChild(document);
            document = jsoupDocument;
        }

        // Runs before the MathML pass and the head injections, so JS_ONCLICK is the first script
        // appended to the head.
        setClickListeners(document);

        boolean mathMLFound = false;

        // check for MathML elements
        final ArrayList<Element> elements = document.getElementsByTag("math");
        if (elements.size() > 0) {
            // MathML elements were found
            for (Element element : elements) {
                boolean replacementFound = false;
                final String hex = MathmlUtils.getMD5Hash(element.toString());

                if (hex != null) {
                    final Uri mathmlImageUri = DatabaseContract.MathmlImages.buildMathmlImageUri(hex);
                    final ContentResolver contentResolver = mContext.getContentResolver();
                    final Cursor cursor = contentResolver.query(mathmlImageUri, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // MathML svg image was found in cache
                            final String data = MathmlUtils.getColoredImage(
                                    cursor.getString(cursor.getColumnIndex("content")), mTextColorString);

                            if (!TextUtils.isEmpty(data)) {
                                // A DataNode is written out unescaped, so the SVG markup enters
                                // the page as markup rather than text.
                                element.replaceWith(new DataNode(data));
                                replacementFound = true;
                            }
                        }
                        // The cursor is closed whether or not a row was found.
                        cursor.close();
                    }
                }

                if (!replacementFound) {
                    // MathML svg image was not found in cache, MathJax handles the rest
                    mathMLFound = true;
                    break;
                }
            }
        }

        final Element head = document.head();
        // Without a head element, MathJax, the highlighter, theme CSS, bold styling and the style
        // override are all skipped.
        if (head != null) {
            if (mathMLFound) {
                /*
                 * mathMLFound is used to determine if javascript needs to be used
                 * in place of mathml replacement processing.  If the mathmlFound
                 * boolean is set to true, MathJax will process the mathml tags in the
                 * html source.
                 */
                head.appendChild(new DataNode(JS_MATHML_SUPPORT));
            }

            // check if compatible for setting up highlighter
            if (mSyncableAsset != null) {
                head.appendChild(new DataNode(JS_HIGHLIGHTER));
            }

            if (!mExcludeCmsCss) {
                // inject theme content css
                String themeContentCss = App.getInstance(mContext).getThemeContentCss();
                if (themeContentCss == null) {
                    themeContentCss = "";
                }
                // A null theme CSS becomes empty, so an empty style element is still added when
                // CMS CSS is enabled.
                head.appendChild(new Element("style").append(themeContentCss));
            }

            if (enableBoldSupport) {
                head.appendChild(new DataNode(CSS_BOLD_CONTENT));
            }

            if (mStyleOverrideEnabled) {
                // The format has only %s slots, so the locale changes nothing; both slots get the
                // same colour for body text and links.
                final String cssStyleOverride = String.format(
                        Locale.getDefault(), CSS_HTML_STYLE_OVERRIDE, mTextColorString,
                        mTextColorString);

                head.appendChild(new DataNode(cssStyleOverride));
            }
        }

        // check if highlights are present to add highlight styling
        if (mSyncableAsset != null) {
            final ContentResolver contentResolver = mContext.getContentResolver();
            // Maps each highlightable id to the stored highlight states of this asset.
            final HashMap<String, ArrayList<HighlightState>> highlightedAssetElements =
                AssetHelper.loadHighlightStatesForHighlightableAsset(contentResolver, null, mSyncableAsset);

            final Element body = document.body();

            // jsoup's getElementsByAttribute also checks the element it is called on, so giving
            // body the id lets the loop below attach the asset's highlights to it.
            if (highlightableAssetId != null) {
                body.attr("data-highlightable-id", highlightableAssetId);
            }

            for (Element element : body.getElementsByAttribute("data-highlightable-id")) {
                final ArrayList<HighlightState> highlightStates =
                    highlightedAssetElements.get(element.attr("data-highlightable-id"));

                if (highlightStates != null) {
                    // Elements with no stored highlights get no data-highlights attribute.
                    element.attr("data-highlights",
                        HighlightState.toHighlighterJson(highlightStates));
                }
            }

            // append highlighter init script
            final Elements elementsByTag = body.getElementsByTag("script");
            // The init script goes before the first body script when one exists, and otherwise at
            // the end of the body.
            if (elementsByTag.size() != 0) {
                final Element firstScript = elementsByTag.first();

                firstScript.before(JS_RESTORE_HIGHLIGHTS);
            } else {
                body.append(JS_RESTORE_HIGHLIGHTS);
            }
        }

        // mContent is assigned on the executor thread before the reload is posted.
        mContent = document.toString();

        // note: use the UI thread to reload the content
        final boolean finalMathMLFound = mathMLFound;
        // A copy of the final mathMLFound value is posted, so reloadContent hides the view only
        // when MathJax will render.
        mHandler.post(() -> reloadContent(finalMathMLFound));
    }

    /**
     * @param document JSoup document object
     */
    private Document setClickListeners(@NonNull Document document) {
        Debug.v("Document: %s", document);

        final Element body = document.body();
        if (body != null) {
            // Every tap that reaches the body calls Android.onClick(); element handlers below stop
            // propagation to keep this from firing too.
            body.attr("onClick", "Android.onClick()");
        }

        final Element head = document.head();
        if (head != null) {
            head.appendChild(new DataNode(JS_ONCLICK));
        }

        // set onClick listeners for images to allow for full screen preview
        final Elements images = document.getElementsByTag("img");
        for (Element element : images) {
            // A missing attribute gives an empty string, which parseBoolean reads as false;
            // data-hlt-ignore="TRUE" in any letter case skips the element.
            if (!Boolean.parseBoolean(element.attr("data-hlt-ignore"))) {
                // Images without the "data-hlt-ignore" attribute or the attribute is set to false.
                element.attr("onClick", "onClickStopPropagate(event, 'image', this.src)");
            }
            Debug.v("element: %s", element);
        }

        // set onClick listeners for annotations
        final Elements anchors = document.select("span[class=annotation]");
        for (Element element : anchors) {
            if (!Boolean.parseBoolean(element.attr("data-hlt-ignore"))) {
                // Annotations without the "data-hlt-ignore" attribute or the attribute is
                // set to false.
                element.attr("onClick", "onClickStopPropagate(event, 'annotation', "
                        + "getAttribute('data-id'), this.textContent)");
            }
            Debug.v("element: %s", element);
        }

        final Elements videos = document.getElementsByTag("video");
        for (Element element : videos) {

            //get first video source element
            String attachmentId = "";
            String url = "";
            Node node = element.getElementsByTag("source").first();
            if (node != null) {
                // The values are placed inside single-quoted JavaScript strings in an attribute,
                // so quotes and line breaks are escaped; src it's.mp4 becomes it\'s.mp4.
                url = escapeJsString(node.attr("src"));
                attachmentId = escapeJsString(node.attr("data-hlt-attachment-id"));
            }

            // Pause and ended both report a stop, so a replay after ending starts a new pending
            // event; the attachment id goes in the third argument.
            element.attr("onPlay", "Android.onClickElement('video_play', '" + url + "', '" + attachmentId + "')");
            element.attr("onPause", "Android.onClickElement('video_stop', '" + url + "', '" + attachmentId + "')");
            element.attr("onEnded", "Android.onClickElement('video_stop', '" + url + "', '" + attachmentId + "')");

            // The video click only stops propagation and logs; it does not count as a body click.
            element.attr("onClick", "onClickStopPropagate(event, 'video', '')");
        }

        final Elements audios = document.getElementsByTag("audio");
        for (Element element : audios) {

            String attachmentId = "";
            String url = "";
            Node node = element.getElementsByTag("source").first();
            if (node != null) {
                url = escapeJsString(node.attr("src"));
                attachmentId = escapeJsString(node.attr("data-hlt-attachment-id"));
            }

            // Audio elements get the same play, pause and ended wiring as video, with audio type
            // strings.
            element.attr("onPlay", "Android.onClickElement('audio_play', '" + url + "', '" + attachmentId + "')");
            element.attr("onPause", "Android.onClickElement('audio_stop', '" + url + "', '" + attachmentId + "')");
            element.attr("onEnded", "Android.onClickElement('audio_stop', '" + url + "', '" + attachmentId + "')");

            element.attr("onClick", "onClickStopPropagate(event, 'audio', '')");
        }

        return document;
    }

    /**
     * Escapes backslash, both quote characters, CR, LF and the two Unicode line separators so the
     * result is safe inside a quoted JavaScript string; a\b"c becomes a\\b\"c. value must be
     * non-null, and jsoup's attr returns an empty string for a missing attribute.
     */
    private static String escapeJsString(String value) {
        final StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            switch (c) {
                case '\\': builder.append("\\\\"); break;
                case '\'': builder.append("\\'"); break;
                case '"': builder.append("\\\""); break;
                case '\n': builder.append("\\n"); break;
                case '\r': builder.append("\\r"); break;
                case '\u2028': builder.append("\\u2028"); break;
                case '\u2029': builder.append("\\u2029"); break;
                default: builder.append(c); break;
            }
        }
        return builder.toString();
    }

    /**
     * Saving fails on a missing asset, unparsable JSON, a non-zero script error code or empty
     * text; the action mode is finished in every case.
     */
    private void saveHighlight(ActionMode mode, String data) {
        Debug.v("highlight: %s; highlightableAsset: %s", data, mSyncableAsset);

        final HighlightState highlightState = HighlightState.fromHighlighterJson(data);
        Debug.v("highlightState: %s", highlightState);

        if (mSyncableAsset == null || highlightState == null
                || highlightState.getJsErrorCode() != 0
                || TextUtils.isEmpty(highlightState.getHighlightText())) {

            int message = R.string.cannot_save_highlight;
            // Error code 100 picks the multiple-sections message; any other failure shows the
            // generic cannot-save message.
            if (highlightState != null
                    && highlightState.getJsErrorCode() == 100) {
                message = R.string.cannot_highlight_multiple_sections;
            }

            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        } else {
            // save highlight for content object
            AssetHelper.updateHighlight(mContext, highlightState, mSyncableAsset, false);
            trackAnalyticsEvent(R.string.event_highlighted_text);
        }

        mode.finish();
    }

    /**
     * Clears whatever items the WebView placed in the selection menu, leaving only Highlight and
     * Close; Close just finishes the mode.
     */
    private void addCreateHighlightActionMode(@NonNull ActionMode mode) {
        Debug.v();

        final Menu menu = mode.getMenu();
        if (menu != null) {
            menu.clear();
            menu.add(R.string.highlight).setOnMenuItemClickListener(menuItem -> createHighlightFromMenu(mode, menuItem));
            menu.add(R.string.close).setIcon(R.drawable.icon_close).setOnMenuItemClickListener(menuItem -> {
                mode.finish();
                return true;
            });
        }
    }

    /**
     * Called from both action mode callbacks in WebInterface; it replaces the menu with Remove
     * highlight and Close, tied to the tapped highlight id.
     */
    final void addRemoveHighlightActionMode(@NonNull ActionMode actionMode, @NonNull String highlightId) {
        Debug.v(highlightId);

        final Menu menu = actionMode.getMenu();
        if (menu != null) {
            menu.clear();
            menu.add(R.string.remove_highlight).setOnMenuItemClickListener(
                menuItem -> removeHighlightFromMenu(highlightId, actionMode, menuItem));
            menu.add(R.string.close).setIcon(R.drawable.icon_close).setOnMenuItemClickListener(menuItem -> {
                actionMode.finish();
                return true;
            });
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupView(Context context) {
        Debug.v();

        // The view does not take focus.
        setFocusable(false);

        mContext = context;

        // In a layout editor preview the view only gets its context; no clients, bridge or
        // settings are installed.
        if (!isInEditMode()) {
            setWebChromeClient(new ChromeClient());
            setWebViewClient(new WebClient());

            setBackgroundColor(Color.TRANSPARENT);

            // Matches the parent's width and wraps the height, so the view's height follows the
            // page content.
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            this.setLayoutParams(layoutParams);

            // The name Android must match the Android.* calls used by every injected script and
            // attribute.
            addJavascriptInterface(new WebInterface(this), "Android");

            final WebSettings webSettings = getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setAllowFileAccess(true);

            webSettings.setDomStorageEnabled(true);
            // LOAD_NO_CACHE makes the WebView skip its HTTP cache for resources the page loads.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    /**
     * Puts the id into JS_REMOVE_HIGHLIGHT; the script's result goes to finishDeleteHighlight,
     * which deletes the record and finishes the mode.
     */
    private boolean removeHighlightFromMenu(String highlightId, ActionMode mode, MenuItem menuItem) {
        evaluateJavascript(String.format(JS_REMOVE_HIGHLIGHT, highlightId),
                value -> finishDeleteHighlight(mode, value));
        return true;
    }

    /**
     * Highlighting needs a non-null asset that reports itself as highlightable.
     */
    private boolean supportsActionMenu() {
        return mSyncableAsset != null && mSyncableAsset.isHighlightable();
    }

    private void trackAnalyticsEvent(@StringRes int resId) {
        trackAnalyticsEvent(resId, null);
    }

    /**
     * Properties merge in this order: the event's own, then mProperties. Ordinary events also get
     * the asset id and type. Media events get the av resource id and type instead, and are either
     * stored as pending starts or paired with a stored start as end events.
     */
    private void trackAnalyticsEvent(@StringRes int resId, @Nullable HashMap<String, String> properties) {
        Debug.v();

        final HashMap<String, String> trackingProperties = new HashMap<>();
        if (properties != null) {
            trackingProperties.putAll(properties);
        }
        if (mProperties != null) {
            trackingProperties.putAll(mProperties);
        }

        boolean mediaEventStart = false;
        boolean mediaEventEnd = false;
        String mediaName = null;
        if (properties != null) {
            mediaEventStart = properties.containsKey(PROPERTY_TIME_START);
            mediaEventEnd = properties.containsKey(PROPERTY_TIME_END);
            mediaName = properties.get(mContext.getString(R.string.property_media_name));
        }

        Debug.v("mediaEventStart: %b, mediaEventEnd: %b, mediaUrl: %s", mediaEventStart, mediaEventEnd, mediaName);
        // A map holding neither time key is an ordinary event, and so is a null map.
        if (!mediaEventStart && !mediaEventEnd) {
            // event is not media start or end event
            if (mSyncableAsset != null) {
                trackingProperties.put(mContext.getString(R.string.property_asset_id), String.valueOf(mSyncableAsset.getId()));
                trackingProperties.put(mContext.getString(R.string.property_asset_type), mSyncableAsset.getType());
            }
            Analytics.getInstance().trackEvent(resId, trackingProperties);
        } else {
            final String propertyAvResourceId = mContext.getString(R.string.property_av_resource_id);
            final String propertyAvResourceType = mContext.getString(R.string.property_av_resource_type);

            if (mSyncableAsset != null) {
                trackingProperties.put(propertyAvResourceId, String.valueOf(mSyncableAsset.getId()));
                trackingProperties.put(propertyAvResourceType, mSyncableAsset.getType());
            }

            // The stored map keeps Time Start and Media Type for the end calculation, while a copy
            // without them is sent as the start event.
            if (mediaEventStart) {
                final SparseArray<HashMap<String, String>> mediaEvent = new SparseArray<>();
                mediaEvent.append(resId, trackingProperties);
                synchronized (mMediaEvents) {
                    // A null media name is allowed as a key, so starts with no name still pair
                    // with stops with no name.
                    mMediaEvents.put(mediaName, mediaEvent);
                }

                // NOTE: we remove certain extra property values we do not want tracked or sent for start events
                final HashMap<String, String> clonedProperties = new HashMap<>(trackingProperties);
                clonedProperties.remove(PROPERTY_MEDIA_TYPE);
                clonedProperties.remove(PROPERTY_TIME_START);
                Analytics.getInstance().trackEvent(resId, clonedProperties);
            }

            if (mediaEventEnd) {
                final SparseArray<HashMap<String, String>> mediaEvent;
                synchronized (mMediaEvents) {
                    mediaEvent = mMediaEvents.remove(mediaName);
                }

                long eventTimeEnd = 0;
                // properties is non-null here because mediaEventEnd is set only from a non-null
                // map; removing Time End changes the caller's map.
                final String eventTimeEndValue = properties.remove(PROPERTY_TIME_END);
                if (eventTimeEndValue != null) {
                    eventTimeEnd = Long.parseLong(eventTimeEndValue);
                }

                // A stop with no pending start reaches trackMediaEndEvent with null and is not
                // sent.
                trackMediaEndEvent(resId, mediaEvent, eventTimeEnd);
            }
        }
    }

    /**
     * Sends the stored start properties under resId after removing Time Start, and adds time spent
     * when both timestamps are positive. Start 1,000,000 ms and end 1,045,999 ms give 45 seconds,
     * because toSeconds truncates.
     */
    private void trackMediaEndEvent(@StringRes int resId, @Nullable SparseArray<HashMap<String, String>> mediaEvent, long eventTimeEnd) {
        Debug.v("eventResId: %s, mediaEvent: %s", resId, mediaEvent);

        if (mediaEvent != null) {
            // first item is the only item on the sparse array
            final int eventResId = mediaEvent.keyAt(0);

            // NOTE: the stored "media start" properties receive the time spent property for the "media end" event
            final HashMap<String, String> properties = mediaEvent.get(eventResId);

            // get start time of media played
            long eventTimeStart = 0;
            final String eventTimeStartValue = properties.remove(PROPERTY_TIME_START);
            if (eventTimeStartValue != null) {
                eventTimeStart = Long.parseLong(eventTimeStartValue);
            }

            Debug.v("eventTimeStart: %s, eventTimeEnd: %s", eventTimeStart, eventTimeEnd);
            // A missing or zero timestamp skips the time calculation, so Media Type also stays in
            // the properties that are sent.
            if (eventTimeStart > 0 && eventTimeEnd > 0) {
                // calculate the total time media was played
                long mediaPlaybackTime = TimeUnit.MILLISECONDS.toSeconds(eventTimeEnd - eventTimeStart);
                Debug.v("mediaPlaybackTime: %d", mediaPlaybackTime);

                // get type of media played
                final String mediaType = properties.remove(PROPERTY_MEDIA_TYPE);
                Debug.v("mediaType: %s", mediaType);

                // Media Type Audio adds time spent listening and Video adds time spent viewing;
                // any other value adds neither.
                if (mediaType != null) {
                    switch (mediaType) {
                        case PROPERTY_MEDIA_AUDIO:
                            properties.put(
                                mContext.getString(R.string.property_time_spent_listening),
                                String.valueOf(mediaPlaybackTime));
                            break;
                        case PROPERTY_MEDIA_VIDEO:
                            properties.put(
                                mContext.getString(R.string.property_time_spent_viewing),
                                String.valueOf(mediaPlaybackTime));
                            break;
                    }
                }
            }

            Analytics.getInstance().trackEvent(resId, mediaEvent.get(eventResId));
        }
    }

    /**
     * Created once for the whole class and shared by every instance; its single thread is what
     * makes prepareContent calls run one at a time, in submission order.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

}
