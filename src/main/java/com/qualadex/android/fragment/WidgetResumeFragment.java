/*
 * Shows a card for resuming the user's last quiz or flashcard category and sends a tap to the
 * matching screen. onCreate starts ResumeLoader with the fragment arguments, and onLoadFinished
 * passes the ResumeData to renderData. renderData fills in the name, progress meter, progress
 * text, lock icon and image, and only then sets the card's click listener, with the data and
 * destination captured. onResumeCardClick picks the upgrade screen, a quiz start, the category
 * list or the flashcard questions, then logs a widget view event. The view stays hidden from
 * creation until renderData finds a category.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.QuizUtils;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.loader.ResumeLoader;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProgressMeterData;
import com.qualadex.android.model.WidgetResumeConfig;
import com.qualadex.android.ui.ProgressMeter;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class WidgetResumeFragment extends WidgetBaseFragment {

    private static final int LOADER_RESUME = 100;

    /**
     * Inner tappable card; this class gives it a listener only in renderData.
     */
    private View mCardView;

    private ImageView mGraphicView;

    private TextView mCategoryNameView;

    private ProgressMeter mProgressMeterView;

    private TextView mProgressTextView;

    /**
     * Lock icon, shown when the resume data is locked; a locked card opens the upgrade screen when
     * tapped.
     */
    private View mLockView;

    /**
     * The dialog and button arguments are unused; the completed-category dialog's button leads to
     * the category list.
     */
    private void onContinueStudyingClick(ResumeLoader.ResumeData resumeData, DialogInterface dialog, int which) {
        Debug.v();
        startCategories(resumeData);
    }

    /**
     * The lock is checked before the destination, so a locked quiz or flashcard card opens the
     * upgrade screen. A flashcard category with every card answered (total 20, totalAnswered 20)
     * gets a completion dialog instead of restarting the questions. Other destinations only log
     * the event, which is sent on every tap.
     */
    private void onResumeCardClick(ResumeLoader.ResumeData resumeData, String navigationDestination, View v) {
        Debug.v();
        if (resumeData.locked) {
            startUpgradeScreen();
        } else if ("quiz_categories".equals(navigationDestination)) {
            startQuiz(resumeData);
        } else if ("flashcard_categories".equals(navigationDestination)) {
            if (resumeData.total == resumeData.totalAnswered) {
                CustomDialogFragment categoryCompletedDialog = new CustomDialogFragment.Builder(mContext)
                        .setIcon(R.drawable.icon_radio_correct)
                        .setTitle(getString(R.string.you_ve_completed_the_x_category, resumeData.categoryAsset.getName()))
                        .setPositiveButton(R.string.continue_studying, (dialog, which) -> onContinueStudyingClick(resumeData, dialog, which))
                        .create();
                // mContext must be a FragmentActivity, because the dialog is shown on its support
                // fragment manager.
                categoryCompletedDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(),
                        CustomDialogFragment.class.getSimpleName());
            } else {
                startQuestions(resumeData);
            }
        }

        // Track event
        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
        properties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
        properties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
        Analytics.getInstance().trackEvent(R.string.event_viewed_widget, properties);
    }

    public static WidgetResumeFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                   @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);

        WidgetResumeFragment widgetResumeFragment = new WidgetResumeFragment();
        setArguments(widgetResumeFragment, navigationItemAsset, dashboardWidgetAsset);
        return widgetResumeFragment;
    }

    /**
     * Hides the card when there is no category. Quizzes get a one-colour meter from total and
     * answered, and flashcards a three-colour meter from the red, yellow and green counts. Other
     * destinations leave the meter as it was.
     */
    private void renderData(@NonNull ResumeLoader.ResumeData resumeData) {
        Debug.v("resumeData: %s", resumeData);
        if (resumeData.categoryAsset != null) {
            mView.setVisibility(View.VISIBLE);

            String navigationDestination = resumeData.categoryAsset.getNavigationDestination();
            Debug.v("navigationDestination: %s", navigationDestination);

            mCategoryNameView.setText(resumeData.title);
            if ("quiz_categories".equals(navigationDestination)) {
                mProgressMeterView.setColors(mContext, R.color.accent_one);
                mProgressMeterView.updateProgressBar(false, resumeData.total, resumeData.totalAnswered);
            } else if ("flashcard_categories".equals(navigationDestination)) {
                mProgressMeterView.setColors(mContext, R.color.accent_two, R.color.accent_three, R.color.accent_four);
                mProgressMeterView.updateProgressBar(false, resumeData.total, resumeData.red, resumeData.yellow, resumeData.green);
            }

            // Passes answered then total, e.g. 7 and 10 for seven of ten answered.
            mProgressTextView.setText(getString(R.string.progress_number_x_x, resumeData.totalAnswered, resumeData.total));
            mLockView.setVisibility(resumeData.locked ? View.VISIBLE : View.GONE);

            // Extract config values
            WidgetResumeConfig widgetResumeConfig = null;
            // A parse failure is only logged; the image step is then skipped while the rest of the
            // card stays shown.
            try {
                widgetResumeConfig = AssetFactory.createAssetFromResponse(WidgetResumeConfig.class, mDashboardWidgetAsset.getConfig());
            } catch (Exception e) {
                Debug.w(e);
            }

            // Load attachment
            if (widgetResumeConfig != null) {
                AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(mContext.getContentResolver(), widgetResumeConfig.resume_card_attachment_id);
                if (attachmentAsset != null) {
                    // Picasso shows the rocket drawable while loading; with no config, attachment
                    // or URL, the image view keeps whatever it already holds.
                    String url = Utils.getImagePreviewUrl(mContext, attachmentAsset, 1);
                    if (!TextUtils.isEmpty(url)) {
                        Picasso.get().load(url).placeholder(R.drawable.ic_rocket).into(mGraphicView);
                    }
                }
            }

            // Update card view on click listener now that navigation destination is known
            mCardView.setOnClickListener((view) -> onResumeCardClick(resumeData, navigationDestination, view));
        } else {
            mView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the category list for the category's destination, with the category type id rather
     * than the category's own id as resource id.
     */
    private void startCategories(ResumeLoader.ResumeData resumeData) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination(resumeData.categoryAsset.getNavigationDestination());
        navigationItemAsset.setResourceId(resumeData.categoryAsset.getCategoryTypeId());
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
    }

    /**
     * Opens this category's flashcard questions directly, passing the loaded flashcards and a
     * progress meter whose first count is their number, with the other counts zero and the
     * unanswered status.
     */
    private void startQuestions(ResumeLoader.ResumeData resumeData) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(resumeData.categoryAsset.getName());
        navigationItemAsset.setNavigationDestination(resumeData.categoryAsset.getNavigationDestination());
        navigationItemAsset.setResourceId(resumeData.categoryAsset.getId());
        ProgressMeterData progressMeterData = new ProgressMeterData(mContext,
                resumeData.flashcardAssets.size(), 0, 0, 0, 0, 0, false, FlashcardStatus.getInstance(mContext).unanswered, null);
        FragmentFactory.setFragment((Activity) mContext, navigationItemAsset, resumeData.flashcardAssets, progressMeterData);
    }

    /**
     * QuizUtils.checkForQuizStart decides how the quiz starts; it gets the category id both inside
     * the navigation item and as its own argument.
     */
    private void startQuiz(ResumeLoader.ResumeData resumeData) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setName(resumeData.categoryAsset.getName());
        navigationItemAsset.setNavigationDestination(resumeData.categoryAsset.getNavigationDestination());
        navigationItemAsset.setResourceId(resumeData.categoryAsset.getId());
        QuizUtils.checkForQuizStart(mContext, navigationItemAsset, resumeData.categoryAsset.getId());
    }

    private void startUpgradeScreen() {
        Debug.v();
        FragmentFactory.showUpgradeScreen(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Fire off dashboard resume loader
        mLoaderManager.initLoader(LOADER_RESUME, getArguments(), this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();
        Loader<?> loader;
        switch (id) {
            case LOADER_RESUME:
                loader = new ResumeLoader(mContext, args);
                break;
            default:
                loader = super.onCreateLoader(id, args);
        }
        return loader;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate layout
        mView = inflater.inflate(R.layout.fragment_widget_resume, container, false);

        // Hide view until initialized
        mView.setVisibility(View.GONE);

        // Initialize views
        mCardView = mView.findViewById(R.id.card_view);
        mGraphicView = mView.findViewById(R.id.graphic);
        mCategoryNameView = mView.findViewById(R.id.category_name);
        mProgressMeterView = mView.findViewById(R.id.progress_meter);
        mProgressTextView = mView.findViewById(R.id.progress_text);
        mLockView = mView.findViewById(R.id.lock_icon);

        // mDashboardWidgetAsset is dereferenced here, so it must be set before the view is
        // created.
        setup(mDashboardWidgetAsset.getWidgetType());

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int id = loader.getId();
        Debug.v(id);
        switch (id) {
            case LOADER_RESUME:
                // renderData declares its parameter @NonNull, so the resume loader's result is
                // passed straight through.
                renderData((ResumeLoader.ResumeData) data);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }
}
