package com.qualadex.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonElement;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.TopicAsset;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Static helpers used across the app.
 */
public class Utils {

    /**
     * The scheme of the app's deep links, e.g. "qualadex://topic/12" opens topic 12.
     */
    private static final String DEEPLINK_SCHEME = "qualadex";

    /**
     * The length of an attachment from its content meta, whose "duration" holds seconds as text,
     * e.g. {"duration":"90.5"} gives 90500; 0 when the meta names no duration.
     */
    public static long getAttachmentDurationMillis(@Nullable JsonElement contentMeta) {
        if (contentMeta == null || !contentMeta.isJsonObject()) {
            return 0;
        }
        JsonElement duration = contentMeta.getAsJsonObject().get("duration");
        return duration != null && !duration.isJsonNull() ? Math.round(duration.getAsDouble() * 1000) : 0;
    }

    /**
     * How far the user has played the attachment, 0 to 100, or null when the user has no saved
     * state for it.
     */
    @Nullable
    public static Integer getAttachmentStateProgress(@NonNull AttachmentAsset attachmentAsset) {
        AttachmentState state = attachmentAsset.getAttachmentState();
        if (state == null || state.getAttachmentId() == 0) {
            return null;
        }
        long duration = attachmentAsset.getDuration();
        return duration > 0 ? (int) Math.min(100, state.getCurrentTimestamp() * 100000L / duration) : 0;
    }

    /**
     * The attachment's length as "m:ss" (or "h:mm:ss"); the time left once the user has played
     * part of it.
     */
    @NonNull
    public static String getAttachmentDurationString(@NonNull AttachmentAsset attachmentAsset) {
        long millis = attachmentAsset.getDuration();
        Integer progress = getAttachmentStateProgress(attachmentAsset);
        if (progress != null && progress < 100) {
            millis -= attachmentAsset.getAttachmentState().getCurrentTimestamp() * 1000L;
        }
        return DateUtils.formatElapsedTime(Math.max(0, millis) / 1000);
    }

    /**
     * The id of the drawable with the given name, e.g. "nav_icon_7"; 0 when there is none.
     */
    public static int getResourceDrawableFromString(@NonNull Context context, @Nullable String name) {
        return TextUtils.isEmpty(name) ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Shows the drawable with the given name in the view.
     *
     * @return false when there is no such drawable (the view is left as it was)
     */
    public static boolean setResourceDrawableFromString(@NonNull Context context, @NonNull ImageView imageView, @Nullable String name) {
        int drawableId = getResourceDrawableFromString(context, name);
        if (drawableId != 0) {
            imageView.setImageResource(drawableId);
        }
        return drawableId != 0;
    }

    /**
     * The deep link that opens the navigation item: "qualadex://destination/resourceId".
     */
    @NonNull
    public static Uri createDeeplinkUri(@NonNull NavigationItemAsset navigationItemAsset) {
        return new Uri.Builder().scheme(DEEPLINK_SCHEME).authority(navigationItemAsset.getNavigationDestination())
                .appendPath(String.valueOf(navigationItemAsset.getResourceId())).build();
    }

    /**
     * The navigation item a deep link (see {@link #createDeeplinkUri}) opens, or null when the URI
     * is not one.
     */
    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromUri(@NonNull Context context, @Nullable Uri uri) {
        if (uri == null || !DEEPLINK_SCHEME.equals(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(uri.getHost());
        String resourceId = uri.getLastPathSegment();
        navigationItemAsset.setResourceId(resourceId != null && resourceId.matches("\\d+") ? Integer.parseInt(resourceId) : 0);
        // The resource of a search link is the search screen's type (e.g. SearchActivity.TYPE_VOICE_SEARCH), which it reads
        // from the extra int.
        if ("search".equals(uri.getHost())) {
            navigationItemAsset.setExtraInt(navigationItemAsset.getResourceId());
        }
        Debug.v("uri: %s, navigationItem: %s", uri, navigationItemAsset);
        return navigationItemAsset;
    }

    /**
     * The navigation item the intent's deep link opens, or null without one.
     */
    @Nullable
    public static NavigationItemAsset getNavigationItemAssetFromIntent(@NonNull Activity activity, @Nullable Intent intent) {
        return intent != null ? getNavigationItemAssetFromUri(activity, intent.getData()) : null;
    }

    /**
     * Whether the device has a network connection.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The flashcards in a random order, as a new list.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> randomizeFlashcards(@NonNull Context context, @NonNull ArrayList<FlashcardAsset> flashcards) {
        ArrayList<FlashcardAsset> randomized = new ArrayList<>(flashcards);
        Collections.shuffle(randomized);
        return randomized;
    }

    /**
     * Opens what the card points at: its attachment in the player, its topic, deck, grouping or
     * learning module. A null card (e.g. not found) opens nothing.
     */
    public static void openCardAsset(@NonNull Context context, @Nullable CardAsset cardAsset) {
        Debug.v(cardAsset);
        BaseAsset asset = cardAsset != null ? cardAsset.getAsset() : null;
        if (asset instanceof AttachmentAsset) {
            MediaHelper.startMediaAttachments(context, (AttachmentAsset) asset, null);
        } else if (asset instanceof DeckAsset) {
            openDeckAsset(context, (DeckAsset) asset);
        } else if (asset instanceof GroupingAsset) {
            openGrouping(context, (GroupingAsset) asset);
        } else if (asset instanceof TopicAsset || asset instanceof LearningModuleAsset) {
            openNavigationItem(context, asset instanceof TopicAsset ? "topic" : "learning_module", asset);
        }
    }

    /**
     * Opens a deck's list of cards.
     */
    public static void openDeckAsset(@NonNull Context context, @NonNull DeckAsset deckAsset) {
        openNavigationItem(context, "deck", deckAsset);
    }

    /**
     * Opens a grouping: a quiz grouping starts (or continues) the quiz of its flashcards, any other
     * grouping opens as an interactive case study.
     */
    public static void openGrouping(@NonNull Context context, @NonNull GroupingAsset groupingAsset) {
        Debug.v(groupingAsset);
        if (groupingAsset instanceof QuizGroupingAsset) {
            QuizGroupingAsset quizGrouping = (QuizGroupingAsset) groupingAsset;
            if (quizGrouping.getFlashcardAssets().isEmpty()) {
                AssetHelper.loadQuizGroupingFlashcardsWithGroupingState(context, quizGrouping);
            }
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("grouping_categories");
            navigationItemAsset.setResourceId(quizGrouping.getId());
            navigationItemAsset.setName(quizGrouping.getName());
            navigationItemAsset.setPurchased(quizGrouping.isPurchased());
            QuizUtils.checkForGroupingQuizStart(context, navigationItemAsset, quizGrouping);
        } else {
            openNavigationItem(context, "interactive_case_study", groupingAsset);
        }
    }

    /**
     * Opens an associated record: an attachment in the player, an image full screen, a topic.
     */
    public static void openAssetAssociation(@NonNull Context context, @NonNull AssetAssociable assetAssociable) {
        Debug.v(assetAssociable);
        if (assetAssociable instanceof AttachmentAsset) {
            MediaHelper.startMediaAttachments(context, (AttachmentAsset) assetAssociable, null);
        } else if (assetAssociable instanceof ImageAsset) {
            openImageUrlInFullscreen(context, ((ImageAsset) assetAssociable).getUrl());
        } else if (assetAssociable instanceof TopicAsset) {
            openNavigationItem(context, "topic", (TopicAsset) assetAssociable);
        }
    }

    private static void openNavigationItem(@NonNull Context context, @NonNull String destination, @NonNull BaseAsset asset) {
        Activity activity = getActivity(context);
        if (activity != null) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination(destination);
            navigationItemAsset.setResourceId(asset.getId());
            navigationItemAsset.setExtraParcelable(asset);
            FragmentFactory.setFragment(activity, navigationItemAsset);
        }
    }

    /**
     * Shows an image full screen, in the player as an image attachment.
     */
    public static void openImageUrlInFullscreen(@NonNull Context context, @Nullable String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            AttachmentAsset attachmentAsset = new AttachmentAsset();
            attachmentAsset.setUrl(imageUrl);
            attachmentAsset.setContentContentType("image/*");
            MediaHelper.startMediaAttachments(context, attachmentAsset, null);
        }
    }

    /**
     * Opens a web address in the browser.
     */
    public static void openUrlInCustomTabs(@NonNull Context context, @NonNull String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (getActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Debug.w(e);
        }
    }

    /**
     * Opens the search screen.
     */
    public static void openSearchViaWidget(@NonNull Context context) {
        Activity activity = getActivity(context);
        if (activity != null) {
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setNavigationDestination("search");
            FragmentFactory.setFragment(activity, navigationItemAsset);
        }
    }

    /**
     * The colour of the search button on the dashboards.
     */
    @ColorInt
    public static int getSearchWidgetColor(@NonNull Context context) {
        return ContextCompat.getColor(context, R.color.accent_one);
    }

    /**
     * The activity the context is, or wraps; null when there is none (e.g. the application).
     */
    @Nullable
    public static Activity getActivity(@Nullable Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Parses HTML into a document (with html, head and body).
     */
    @NonNull
    public static Document createJsoupDocument(@NonNull String html) {
        return Jsoup.parse(html);
    }

    /**
     * The text without the white space (e.g. the line breaks Html.fromHtml adds) at its ends.
     */
    @NonNull
    public static Spanned trimSpanned(@NonNull Spanned spanned) {
        int start = 0;
        int end = spanned.length();
        while (start < end && Character.isWhitespace(spanned.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(spanned.charAt(end - 1))) {
            end--;
        }
        return new SpannableStringBuilder(spanned, start, end);
    }

    /**
     * The status of a list: "<b>3</b> of 10 items", with the singular word for a total of one.
     */
    @NonNull
    public static Spanned getStatusText(@NonNull Context context, @Nullable String singular, @Nullable String plural, int count, int total) {
        return Html.fromHtml("<b>" + count + "</b> " + context.getString(R.string.of) + " " + total + " "
                + TextUtils.htmlEncode(String.valueOf(total == 1 ? singular : plural)));
    }

    /**
     * Formats with the device's locale.
     */
    @NonNull
    public static String format(@NonNull String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    /**
     * The calendar's date as ISO 8601, e.g. "2024-05-01", with the time and zone
     * ("2024-05-01T13:45:00+02:00") and, if asked, milliseconds.
     */
    @NonNull
    public static String formatCalendarAsISO8601(@NonNull Calendar calendar, boolean includeTime, boolean includeMillis) {
        return DateFormatUtils.format(calendar, !includeTime ? "yyyy-MM-dd"
                : includeMillis ? "yyyy-MM-dd'T'HH:mm:ss.SSSZZ" : "yyyy-MM-dd'T'HH:mm:ssZZ");
    }

    /**
     * The time as relative text, e.g. "5 minutes ago".
     */
    @NonNull
    public static String getTimeRelativeToNow(@NonNull Context context, long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * A store's price text as a number: "$4.99" and "4,99 €" give 4.99, "1,234.50" gives 1234.5;
     * 0 when it holds none.
     */
    public static double convertPriceStringToDouble(@Nullable String price) {
        String number = price != null ? price.replaceAll("[^0-9.,]", "") : "";
        int separator = Math.max(number.lastIndexOf('.'), number.lastIndexOf(','));
        // A separator followed by three digits groups thousands; any other marks the decimals.
        if (separator != -1 && number.length() - separator - 1 != 3) {
            number = number.substring(0, separator).replaceAll("[.,]", "") + "." + number.substring(separator + 1);
        } else {
            number = number.replaceAll("[.,]", "");
        }
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The text with each "{{key}}" replaced by the key's value (an empty text for a null value).
     */
    @Nullable
    public static String processTextSubstitutions(@Nullable String text, @NonNull HashMap<String, String> substitutions) {
        if (text != null) {
            for (Map.Entry<String, String> substitution : substitutions.entrySet()) {
                text = text.replace("{{" + substitution.getKey() + "}}", substitution.getValue() != null ? substitution.getValue() : "");
            }
        }
        return text;
    }

    /**
     * Adds the navigation item's extras (its source type and value, …) to analytics properties;
     * records such as the asset are left out.
     */
    public static void addBundleExtras(@Nullable NavigationItemAsset navigationItemAsset, @NonNull HashMap<String, String> properties) {
        if (navigationItemAsset != null) {
            Bundle extras = navigationItemAsset.getExtraBundle();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    properties.put(key, String.valueOf(value));
                }
            }
        }
    }

    /**
     * The analytics properties of a flashcard: its id, type and category; none for null.
     */
    @NonNull
    public static HashMap<String, String> getFlashcardEventProperties(@NonNull Context context, @Nullable FlashcardAsset flashcardAsset) {
        HashMap<String, String> properties = new HashMap<>();
        if (flashcardAsset != null) {
            properties.put(context.getString(R.string.property_asset_id), String.valueOf(flashcardAsset.getId()));
            properties.put(context.getString(R.string.property_asset_type), flashcardAsset.getType());
            properties.put(context.getString(R.string.property_category_id), String.valueOf(flashcardAsset.getCategoryId()));
        }
        return properties;
    }

    /**
     * The app version, Android version and device, as HTML lines for a support e-mail.
     */
    @NonNull
    public static String getAppAndDeviceInfo(@NonNull Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            Debug.w(e);
        }
        return context.getString(R.string.app_name) + " " + version + "<br>Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")<br>" + Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Hides the soft keyboard from the view's window.
     */
    public static void hideKeyboard(@NonNull Context context, @Nullable View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the soft keyboard for the view.
     */
    public static void showKeyboard(@NonNull Context context, @NonNull View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            view.requestFocus();
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The colour laid opaque over the background, e.g. a 10% primary over white.
     */
    @ColorInt
    public static int convertARGBToRGB(@ColorInt int argb, @ColorInt int background) {
        float alpha = Color.alpha(argb) / 255f;
        return Color.rgb(Math.round(Color.red(argb) * alpha + Color.red(background) * (1 - alpha)),
                Math.round(Color.green(argb) * alpha + Color.green(background) * (1 - alpha)),
                Math.round(Color.blue(argb) * alpha + Color.blue(background) * (1 - alpha)));
    }

    /**
     * Whether more than one answer of the flashcard is correct (select all that apply).
     */
    public static boolean hasMultipleCorrectAnswers(@NonNull FlashcardAsset flashcardAsset) {
        int correct = 0;
        for (AnswerAsset answerAsset : flashcardAsset.getAnswers()) {
            correct += answerAsset.getCorrect() ? 1 : 0;
        }
        return correct > 1;
    }

    /**
     * Whether the user chose exactly the right options in a matrix grid row.
     */
    public static boolean isSingleMatrixGridAnswerCorrect(@NonNull AnswerAsset answerAsset) {
        return answerAsset.getMatrixGridCorrect() != null && answerAsset.getMatrixGridCorrect().equals(answerAsset.getMatrixGridSelected());
    }

    /**
     * Whether the user's answer to the flashcard is right: the entered number (or fraction), the
     * point on the hotspot image, the order of the answers, each matrix grid row, or else exactly
     * the correct answers chosen.
     */
    public static boolean isAnsweredCorrectly(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset) {
        List<AnswerAsset> answers = flashcardAsset.getAnswers();
        FlashcardState state = flashcardAsset.getFlashcardState();
        switch (String.valueOf(flashcardAsset.getQuestionType())) {
            case "Numeric Entry":
            case "Fractional Numeric Entry": {
                AnswerNumericEntry entry = state != null ? state.getRawAnswerDataAsNumericEntry() : new AnswerNumericEntry();
                AnswerNumericEntry correct = answers.isEmpty() ? new AnswerNumericEntry() : answers.get(0).getAnswerAsNumericEntry();
                return entry.hasValidFractionalEntryData() && correct.hasValidFractionalEntryData()
                        ? equalNumbers(entry.getNumerator(), correct.getNumerator()) && equalNumbers(entry.getDenominator(), correct.getDenominator())
                        : equalNumbers(entry.getNumeric(), correct.getNumeric());
            }
            case "Ordered Response":
                for (int i = 0; i < answers.size(); i++) {
                    if (answers.get(i).getCorrectOrder() != i + 1) {
                        return false;
                    }
                }
                return !answers.isEmpty();
            case "Matrix Grid":
                for (AnswerAsset answerAsset : answers) {
                    if (!isSingleMatrixGridAnswerCorrect(answerAsset)) {
                        return false;
                    }
                }
                return !answers.isEmpty();
            default: {
                HotspotAsset hotspotAsset = AssetHelper.loadHotspot(context.getContentResolver(), flashcardAsset.getId());
                if (hotspotAsset != null) {
                    HotspotEntry entry = state != null ? state.getRawAnswerDataAsHotspotEntry() : null;
                    return entry != null && entry.isAnsweredCorrectly(hotspotAsset);
                }
                boolean answered = false;
                for (AnswerAsset answerAsset : answers) {
                    if (answerAsset.isSelected() != answerAsset.getCorrect()) {
                        return false;
                    }
                    answered |= answerAsset.isSelected();
                }
                return answered;
            }
        }
    }

    private static boolean equalNumbers(@Nullable String one, @Nullable String other) {
        try {
            return Double.parseDouble(one.trim()) == Double.parseDouble(other.trim());
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The picture to show for an attachment (the local copy when there is one); size 1 prefers the
     * large picture of an image attachment. Null when it has none.
     */
    @Nullable
    public static String getImagePreviewUrl(@NonNull Context context, @NonNull AttachmentAsset attachmentAsset, int size) {
        String url = size > 0 && MediaHelper.isMediaTypeImage(attachmentAsset.getContentContentType())
                && !TextUtils.isEmpty(attachmentAsset.getLargeContentUrl())
                ? attachmentAsset.getLargeContentUrl() : MediaHelper.getMediaUrl(context, attachmentAsset);
        return url != null ? getImagePathWithUrlAsDefault(context, url) : null;
    }

    /**
     * The local copy of an image (named as the last part of its address, in the app's files) when
     * there is one, else the address itself.
     */
    @Nullable
    public static String getImagePathWithUrlAsDefault(@NonNull Context context, @Nullable String url) {
        String path = getImagePathIfExists(context, url, true);
        return path != null ? path : url;
    }

    /**
     * The local copy of an image, by its address or file name, or null when the device has none.
     *
     * @param asUri whether to give it as a "file://" address (for loading) rather than a path
     */
    @Nullable
    public static String getImagePathIfExists(@NonNull Context context, @Nullable String url, boolean asUri) {
        String name = url != null ? Uri.parse(url).getLastPathSegment() : null;
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File file = new File(context.getFilesDir(), name);
        return file.isFile() ? (asUri ? Uri.fromFile(file).toString() : file.getPath()) : null;
    }

    /**
     * Deletes the file at the path; nothing for null.
     */
    public static void deleteFile(@Nullable String path) {
        if (path != null && !new File(path).delete()) {
            Debug.w("Could not delete " + path);
        }
    }

    /**
     * Writes an e-mail to the app's support (its product e-mail) and opens it in the mail app; the
     * body defaults to the app and device info.
     */
    public static class SupportEmailIntentBuilder {

        private final Activity mActivity;
        private Uri mUri;
        private String mSubject;
        private String mBody;

        public SupportEmailIntentBuilder(@NonNull Activity activity) {
            mActivity = activity;
        }

        /**
         * A "mailto:" address to write to instead of the support address.
         */
        public SupportEmailIntentBuilder setUri(@Nullable Uri uri) {
            mUri = uri;
            return this;
        }

        public SupportEmailIntentBuilder setSubject(@Nullable String subject) {
            mSubject = subject;
            return this;
        }

        /**
         * The body, as HTML.
         */
        public SupportEmailIntentBuilder setBody(@Nullable String body) {
            mBody = body;
            return this;
        }

        /**
         * Opens the mail app with the e-mail.
         */
        public void startIntent() {
            String email = App.getInstance(mActivity).getProductEmail();
            Intent intent = new Intent(Intent.ACTION_SENDTO, mUri != null ? mUri : Uri.parse("mailto:" + Objects.toString(email, "")));
            intent.putExtra(Intent.EXTRA_SUBJECT, mSubject != null ? mSubject : App.getInstance(mActivity).getProductName());
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mBody != null ? mBody : "<br><br>" + getAppAndDeviceInfo(mActivity)));
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Debug.w(e);
            }
        }
    }
}
