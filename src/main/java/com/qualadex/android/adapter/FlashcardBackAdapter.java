/*
 * Drives the list shown on the back of a flashcard after the user has answered. The list holds a
 * status row at the top, a toggle that shows or hides the question, the answer rows marked correct
 * or incorrect, an optional explanation and discussion rows. Row positions come from
 * mQuestionCollapsed, the answer count, whether a rationale exists and the discussion data, so
 * getItemCount, getItemViewType and the position helpers must agree whenever any of these change.
 * Callers push state in through startStatsAnimations, updateDiscussions, updateLockedRationales
 * and updateCategory, and each re-renders the rows it affects. Answer rows are bound by the
 * superclass, which calls the render overrides here to paint their correct and incorrect states.
 */
package com.qualadex.android.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.ShareHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.ImagesDialogFragment;
import com.qualadex.android.dialog.SuperDialogFragment;
import com.qualadex.android.loader.DiscussionLoader;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardMetaDataAsset;
import com.qualadex.android.model.FlashcardShareData;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.viewholder.DiscussionHeaderHolder;
import com.qualadex.android.viewholder.DiscussionItemHolder;
import com.qualadex.android.viewholder.FlashcardFooterHolder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Overrides {@link FlashcardAdapter} for back side of flashcard.  Updates UI and behavior as-needed.
 */
public class FlashcardBackAdapter extends FlashcardAdapter {
  /**
   * Shared map of analytics properties. The share and rationale-asset callbacks add keys to it,
   * and it is sent with the show-question event and the share call, so a value written once stays
   * in place for later events.
   */
  HashMap<String, String> mAnalyticsProperties;
  private FlashcardShareData mFlashcardShareData;
  /**
   * Scratchpad button of the most recently bound explanation row, kept so updateCategory can
   * re-render it without rebinding the row.
   */
  private View mExplanationScratchpadButton;
  /**
   * When true, the explanation and each answer rationale are covered by an upgrade overlay; it is
   * set through updateLockedRationales.
   */
  private boolean bLockRationale;
  /**
   * Starts true, so the question row is absent at first. Every position helper reads it, so it
   * must only change inside toggleQuestion, together with the matching insert or remove
   * notification.
   */
  boolean mQuestionCollapsed = true;

  /**
   * Null until startStatsAnimations runs. Once set, binding shows answer percentages and the
   * answered/percent banner directly instead of the plain status.
   */
  private FlashcardMetaDataAsset mFlashcardMetaDataAsset;
  /**
   * Null means there are no discussion rows at all; updateDiscussions sets it.
   */
  private DiscussionLoader.DiscussionData mDiscussionData;

  /**
   * Handed to each discussion header and item holder when that holder is created.
   */
  private SuperDialogFragment.OnDismissListener mDiscussionDialogDismissListener;


  /**
   * Constructs a new instance.
   *
   * @param context             The context.
   * @param flashcardShareData  The share data.
   * @param analyticsProperties The analytics properties.
   */
  public FlashcardBackAdapter(@NonNull Context context, @Nullable FlashcardShareData flashcardShareData, @Nullable HashMap<String, String> analyticsProperties) {
    // Share data and analytics properties may both be null; a null share data keeps the share
    // button hidden.
    super(context);
    mFlashcardShareData = flashcardShareData;
    mAnalyticsProperties = analyticsProperties;
  }

  /**
   * Binds the explanation row: its content, image button, associations, scratchpad and share
   * button, plus the upgrade overlay when bLockRationale is set.
   */
  private void bindExplanationView(ExplanationHolder holder) {
    Debug.v();

    holder.explanation.setContent(mFlashcardAsset, mFlashcardAsset.getRationale());
    holder.itemView.setContentDescription(mFlashcardAsset.getRationale());

    // Determine if the user answered correct.
    boolean answeredCorrect = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);

    // Handle images, if applicable.
    renderImageButton(holder.imageButton, answeredCorrect);

    // Associations assets if provided.
    holder.associationsHolderView.setAssociations(mFlashcardAsset.getAssetAssociables(), "rationale", mFlashcardAsset.getId(), associable -> recordRationaleAssetViewed(associable));

    // Handle scratchpad, if applicable.  Save reference for updates when category changes.
    mExplanationScratchpadButton = holder.scratchpadButton;
    renderScratchpadButton(mExplanationScratchpadButton);

    // Handle sharing, if applicable.
    if (mFlashcardShareData != null) {
      holder.shareButton.setVisibility(View.VISIBLE);
      holder.shareButton.setOnClickListener(view -> onShareClicked(view));
    }

    if (bLockRationale) {
      holder.rationaleOverlayLockView.setVisibility(View.VISIBLE);

      AppAsset appAsset = App.getInstance(mContext);

      // The title comes from a product variable, with the built-in explanation-locked text as its
      // fallback.
      holder.rationaleOverlayLockTitleView.setText(AssetHelper.loadProductVar(mContext, mContext.getString(R.string.locked_rationale_alert_title), mContext.getString(R.string.explanation_locked)));

      // Subscription apps with a trial period above zero offer the trial, subscription apps
      // without one offer to subscribe, and any other purchase type offers an unlock.
      if ("Subscription".equals(appAsset.getPurchaseOrderTypeName())) {
        if (appAsset.getSubscriptionTrialPeriod() > 0) {
          holder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.start_free_trial_to_access_explanations));
          holder.rationaleOverlayLockButton.setText(mContext.getString(R.string.start_trial_now));
        } else {
          holder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.subscribe_to_access_explanations));
          holder.rationaleOverlayLockButton.setText(mContext.getString(R.string.subscribe_now));
        }
      } else {
        holder.rationaleOverlayLockMessageView.setText(mContext.getString(R.string.upgrade_now_to_access_explanation));
        holder.rationaleOverlayLockButton.setText(mContext.getString(R.string.unlock_now));
      }

      // A product-variable body, when one exists, replaces whichever message was chosen above.
      // Because the default is null, a missing variable leaves that message in place.
      String rationaleMessage = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.locked_rationale_alert_body), null);
      if (rationaleMessage != null) {
        holder.rationaleOverlayLockMessageView.setText(rationaleMessage);
      }

      holder.rationaleOverlayLockButton.setOnClickListener(view -> onLockedRationaleUpgradeClicked(view));
    } else {
      // Set explicitly so a reused row that was locked before does not keep its overlay.
      holder.rationaleOverlayLockView.setVisibility(View.GONE);
    }
  }

  /**
   * Paints the top row green or red by whether the user answered correctly; cards with no answers
   * are left as inflated.
   */
  private void bindQuestionStatusHolder(QuestionStatusHolder holder) {
    Debug.v();

    // Validate assets
    if (mFlashcardAsset.getAnswers().isEmpty()) {
      return;
    }

    // The result is cached on the row view's tag. The first bind computes it with Utils and stores
    // it, and later binds of the same view read it back, so the check runs once per view.
    Object tag = holder.itemView.getTag();
    boolean answeredCorrect;
    if (tag == null) {
      // Determine if the user answered correct.
      answeredCorrect = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);

      // Save tag for later.
      holder.itemView.setTag(answeredCorrect);
    } else {
      answeredCorrect = (boolean) tag;
    }

    Debug.v("Answered correctly: %b", answeredCorrect);

    // Set background color.
    holder.questionStatusHolder.setBackgroundResource(answeredCorrect ? R.color.accent_four : R
        .color.accent_two);
    holder.questionStatusHolder.setContentDescription(mContext.getString(answeredCorrect ? R
        .string.correct : R.string.incorrect));

    // Set status.
    holder.questionStatus.setText(answeredCorrect ? R.string.correct : R.string.incorrect);
    holder.questionStatus.setCompoundDrawablesWithIntrinsicBounds(answeredCorrect ? R.drawable
        .icon_correct : R.drawable.icon_incorrect, 0, 0, 0);

    holder.questionStatus.setTag("tag_question_status");

    // Validate that flashcard meta data exists.
    if (mFlashcardMetaDataAsset != null) {
      setupStatsBanner(holder);
      holder.questionStatus.setAlpha(0.0f);
      holder.totalAnswered.setAlpha(1.0f);
      holder.percentCorrect.setAlpha(1.0f);
    }
  }

  /**
   * While collapsed the toggle reads "view question" with a down arrow; while expanded it reads
   * "hide question" with an up arrow.
   */
  private void bindToggleItem(ToggleQuestionViewHolder holder) {
    if (mQuestionCollapsed) {
      toggleViewCollapse(holder.toggleTextView);
    } else {
      toggleViewExpand(holder.toggleTextView);
    }
  }

  /**
   * The discussion header follows the explanation row, or takes its place when there is no
   * rationale. Example: with answers starting at 2 and four answers, the explanation is at 6 and
   * the header at 7; without a rationale the header is at 6.
   */
  private int getDiscussionHeaderItemPosition() {
    return getExplanationItemPosition() + (hasExplanationView() ? 1 : 0);
  }

  /**
   * Maps an adapter position to a comment or reply by walking the comments in order. Each comment
   * counts as one row, followed by its replies when that comment is expanded. Example: comment A
   * is expanded with two replies, then comment B. Relative position 2 falls in A's replies (rows 1
   * and 2), so reply index 2 - 1 = 1 is returned, and position 3 reaches B. Returns null past the
   * last row.
   */
  private DiscussionAsset getDiscussionItem(int position, int offset) {
    int adapterPosition = position - offset;
    int itemPosition = 0;
    for (DiscussionAsset discussionAsset : mDiscussionData.discussionAssets) {
      if (itemPosition == adapterPosition) {
        return discussionAsset;
      }

      itemPosition++;

      if (discussionAsset.isExpanded) {
        // If the target falls inside this comment's replies, the reply index is its distance from
        // the first reply row.
        if (itemPosition + discussionAsset.replies.size() > adapterPosition) {
          return discussionAsset.replies.get(adapterPosition - itemPosition);
        }

        itemPosition += discussionAsset.replies.size();
      }
    }

    return null;
  }

  /**
   * Zero when no discussion data is set, which also switches off the discussion branches in
   * getItemViewType.
   */
  private int getDiscussionItemCount() {
    int count = 0;

    // One item for the discussion header, plus the visible comments when expanded.
    if (mDiscussionData != null) {
      count++;

      if (mDiscussionData.isExpanded) {
        count += mDiscussionData.getVisibleCommentsCount();
      }
    }

    return count;
  }

  /**
   * First comment row, directly after the header.
   */
  private int getDiscussionItemOffset() {
    return getDiscussionHeaderItemPosition() + 1;
  }

  /**
   * Example: collapsed with three answers gives 2 + 3 = 5 for the explanation row.
   */
  private int getExplanationItemPosition() {
    // Need to account for answer items count.
    return getAnswersItemOffset() + getAnswersItemCount();
  }

  /**
   * Whether or not this shows an explanation view.  Used to determine variance between items in
   * {@link #getItemCount()}.
   *
   * @return True if shows explanation view, false if not.
   */
  private boolean hasExplanationView() {
    return !TextUtils.isEmpty(mFlashcardAsset.getRationale());
  }

  /**
   * Records the id of the associated asset viewed from the rationale. Each view overwrites the
   * previous value under the same key, so only the latest id is kept.
   */
  private void recordRationaleAssetViewed(AssetAssociable assetAssociable) {
    mAnalyticsProperties.put(mContext.getString(R.string.property_viewed_asset_in_rationale), String.valueOf(assetAssociable.getAssetId()));
  }

  /**
   * Callback when share button is tapped.
   *
   * @param view The view.
   */
  private void onShareClicked(View view) {
    // Add the source to the analytics properties.
    mAnalyticsProperties.put(mContext.getString(R.string.property_source), mContext.getString(R
        .string.value_question_explanation));

    // Launch onto share helper.
    ShareHelper.shareFlashcard((Activity) mContext, mFlashcardShareData, mFlashcardAsset.getId(),
        mAnalyticsProperties);
  }

  /**
   * Opens the upgrade screen with the locked-rationale source, the current category and the card
   * id as a string.
   */
  private void onLockedRationaleUpgradeClicked(View view) {
    FragmentFactory.showUpgradeScreen(mContext, mCategoryAsset, mContext.getString(R.string.property_upgrade_screen_source_locked_rationale), String.valueOf(mFlashcardAsset.getId()));
  }

  /**
   * Renders the background and click listener for the view image button.  The button is shown,
   * opening the images dialog when tapped, if images are not disabled and the card has images or
   * image attachments.
   * <p>
   * The background is {@link R.drawable#btn_icon_pic_correct} if the user answered correctly,
   * {@link R.drawable#btn_icon_pic_incorrect} otherwise.
   *
   * @param imageButton     The image button.
   * @param answeredCorrect True if the user answered correctly, false if not.
   */
  private void renderImageButton(@NonNull ImageView imageButton, boolean answeredCorrect) {
    Debug.v();

    // Skip if images are disabled.
    boolean disableImages = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.flashcards_disable_image_ids), false);
    Debug.v("disableImages: %s", disableImages);
    if (!disableImages) {
      ArrayList<AssetAssociable> images = new ArrayList<>();

      // Add images explicitly associated with card first.
      images.addAll(mFlashcardAsset.getImages());

      // Add any image attachments.
      for (AttachmentAsset attachmentAsset : mFlashcardAsset.getAttachments()) {
        // Only attachments whose content type is an image are added, after the card's own images,
        // so the dialog shows them in that order.
        if (MediaHelper.isMediaTypeImage(attachmentAsset.getContentContentType())) {
          images.add(attachmentAsset);
        }
      }

      if (images.size() > 0) {
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setBackgroundResource(answeredCorrect ? R.drawable.btn_icon_pic_correct : R
            .drawable.btn_icon_pic_incorrect);
        // The lambda captures this bind's list, so the dialog shows the images collected when the
        // row was bound.
        imageButton.setOnClickListener(view -> showImagesDialog(images, view));
      }
    }
  }

  /**
   * The context must be a FragmentActivity, since its support fragment manager hosts the dialog;
   * the class's simple name serves as the fragment tag.
   */
  private void showImagesDialog(ArrayList<AssetAssociable> images, View view) {
    Debug.v("View image");

    ImagesDialogFragment.newInstance(images).show(((FragmentActivity) mContext)
        .getSupportFragmentManager(), ImagesDialogFragment.class.getSimpleName());
  }

  /**
   * Finds this answer's percentage by id in the metadata's stats list, stopping at the first
   * match; an answer with no entry shows 0%. It then swaps the status icon for the percentage
   * view.
   */
  private void setupAnswerStat(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answerAsset) {
    int statValue = 0;
    for (FlashcardMetaDataAsset.AnswerStat stat : mFlashcardMetaDataAsset.answer_stats) {
      if (stat.answer_id == answerAsset.getId()) {
        statValue = stat.percentage;
        break;
      }
    }
    holder.answerStatusView.setVisibility(View.GONE);
    holder.answerCompareStatHolder.setVisibility(View.VISIBLE);
    holder.answerCompareStatView.setText(mContext.getString(R.string.value_percent, statValue));
  }

  /**
   * Shows the answer's own rationale only when its raw text is non-empty; otherwise the rationale
   * views are left as they are. When locked, the text is drawn at half alpha under an overlay.
   */
  private void setupMultipleChoiceAnswerRationales(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answerAsset) {
    if (!TextUtils.isEmpty(answerAsset.getRawRationale())) {
      if (bLockRationale) {
        holder.answerRationaleView.setTextAlpha(0.5f);
        holder.answerRationaleViewOverlay.setVisibility(View.VISIBLE);
      } else {
        holder.answerRationaleView.setTextAlpha(1.0f);
        holder.answerRationaleViewOverlay.setVisibility(View.GONE);
      }

      holder.answerRationaleView.setContent(answerAsset, answerAsset.getRawRationale());
      holder.answerRationaleHolder.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Correct takes precedence over selected. A correct answer is shown as correct whether or not
   * the user picked it, a wrong pick is shown as incorrect, and an unpicked wrong answer is only
   * deselected. mIsSata selects checkbox backgrounds over radio backgrounds for the stat holder.
   */
  private void setupMultipleChoiceCorrectStates(@NonNull MultipleChoiceAnswerHolder holder, boolean answerIsCorrect, boolean answerIsSelected) {
    if (answerIsCorrect) {
      holder.answerStatusView.setImageState(new int[]{R.attr.state_correct}, true);
      holder.answerStatusHolder.setContentDescription("Correct");
      holder.answerCompareStatHolder.setBackgroundResource(mIsSata ? R.drawable.bg_checkbox_correct : R.drawable.bg_radio_correct);
      holder.answerCompareStatView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
    } else if (answerIsSelected) {
      holder.answerStatusView.setImageState(new int[]{R.attr.state_incorrect}, true);
      holder.answerStatusHolder.setContentDescription("Incorrect");
      holder.answerCompareStatHolder.setBackgroundResource(mIsSata ? R.drawable.bg_checkbox_incorrect : R.drawable.bg_radio_incorrect);
      holder.answerCompareStatView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
    } else {
      holder.answerStatusView.setSelected(false);
      holder.answerCompareStatHolder.setBackgroundResource(mIsSata ? R.drawable.bg_checkbox_unselected : R.drawable.bg_radio_unselected);
    }
  }

  /**
   * Fills the banner texts from metadata; the answer count is formatted with the default locale's
   * number grouping.
   */
  private void setupStatsBanner(@NonNull QuestionStatusHolder holder) {
    // Add the question stats back into the QuestionStatusHolder
    // Set total answered
    holder.totalAnswered.setText(mContext.getString(R.string.answered_x_times, NumberFormat.getNumberInstance().format(mFlashcardMetaDataAsset.num_answered)));

    // Set percent correct
    int percentCorrect = 0;
    // The guard makes a card that was never answered show 0% instead of dividing by zero. Example:
    // 7 correct out of 9 gives 700 / 9 = 77.8, rounded to 78.
    if (mFlashcardMetaDataAsset.num_answered > 0) {
      percentCorrect = Math.round((mFlashcardMetaDataAsset.num_answered_correctly * 100.0f) / mFlashcardMetaDataAsset.num_answered);
    }
    holder.percentCorrect.setText(mContext.getString(R.string.x_percent_correct, percentCorrect));
  }

  /**
   * The flag is flipped before notifying because getItemCount and getItemViewType read it. The
   * question row sits at position 1, so collapsing removes it and expanding inserts it. The toggle
   * row, now at 1 when collapsed or 2 when expanded, is then rebound to swap its label and arrow.
   * Only expanding logs the analytics event.
   */
  private void toggleQuestion() {
    Debug.v();

    mQuestionCollapsed = !mQuestionCollapsed;

    if (mQuestionCollapsed) {
      Debug.v("Removing question and status");
      notifyItemRangeRemoved(1, 1);
    } else {
      Debug.v("Inserting question and status");
      notifyItemRangeInserted(1, 1);
      Analytics.getInstance().trackEvent(R.string.event_tapped_show_question, mAnalyticsProperties);
    }
    notifyItemChanged(mQuestionCollapsed ? 1 : 2);
  }

  private void toggleViewCollapse(@NonNull TextView view) {
    view.setText(mContext.getString(R.string.view_question));
    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_down, 0);
  }

  private void toggleViewExpand(@NonNull TextView view) {
    view.setText(mContext.getString(R.string.hide_question));
    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_drop_up, 0);
  }

  /**
   * Example: collapsed gives 2, so answers start at position 2; expanded gives 3.
   */
  @Override
  int getAnswersItemOffset() {
    // Account for the status item, the question when expanded, and the toggle item.
    return 1 + (mQuestionCollapsed ? 0 : 1) + 1;
  }

  /**
   * Adds to the superclass count the explanation row when a rationale exists, the question row
   * when expanded, one fixed extra row, and the discussion rows.
   */
  @Override
  public int getItemCount() {
    return super.getItemCount() + (hasExplanationView() ? 1 : 0) + (mQuestionCollapsed ? 0 : 1) + 1 + getDiscussionItemCount();
  }

  // View types handled here: 0 question status, 1 toggle question, 5 explanation,
  // 6 discussion header, 7 discussion item, 8 discussion footer.
  @Override
  public int getItemViewType(int position) {
    // Positions 0 to 2 are fixed by the collapse state. While collapsed, position 2 is already the
    // first answer, so its type comes from the superclass.
    switch (position) {
      case 0:
        return TYPE_QUESTION_STATUS;

      case 1:
        return mQuestionCollapsed ? TYPE_TOGGLE_QUESTION : TYPE_QUESTION;

      case 2:
        return mQuestionCollapsed ? super.getItemViewType(position) : TYPE_TOGGLE_QUESTION;

      default:
        // If the explanation view exists and this is the explanation position, return item view
        // type explanation.
        if (hasExplanationView() && position == getExplanationItemPosition()) {
          return TYPE_EXPLANATION;
        }

        if (getDiscussionItemCount() != 0) {
          // If this is the discussion item header position
          if (position == getDiscussionHeaderItemPosition()) {
            return TYPE_DISCUSSION_HEADER;
          }

          // If this is the discussion item range, then return type discussion item.
          if (position >= getDiscussionItemOffset() && position < (getItemCount() - 1)) {
            return TYPE_DISCUSSION_ITEM;
          }
        }

        return super.getItemViewType(position);
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // The type is recomputed from the position, so each cast relies on onCreateViewHolder having
    // built the matching holder for that type.
    int viewType = getItemViewType(position);
    switch (viewType) {
      case TYPE_EXPLANATION:
        bindExplanationView((ExplanationHolder) holder);
        break;

      case TYPE_QUESTION_STATUS:
        bindQuestionStatusHolder((QuestionStatusHolder) holder);
        break;

      case TYPE_TOGGLE_QUESTION:
        bindToggleItem((ToggleQuestionViewHolder) holder);
        break;

      case TYPE_DISCUSSION_HEADER:
        ((DiscussionHeaderHolder) holder).bindAsset(mContext, mDiscussionData);
        break;

      case TYPE_DISCUSSION_ITEM:
        ((DiscussionItemHolder) holder).bindAsset(mContext, getDiscussionItem(position, getDiscussionItemOffset()));
        break;

      // Footer rows are created by the superclass in onCreateViewHolder, but bound here with the
      // discussion data.
      case TYPE_FOOTER:
        ((FlashcardFooterHolder) holder).bindAsset(mContext, mDiscussionData);
        break;

      default:
        super.onBindViewHolder(holder, position);
        break;
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    switch (viewType) {
      case TYPE_EXPLANATION:
        return new ExplanationHolder(mLayoutInflater.inflate(R.layout.flashcard_explanation, parent, false));

      case TYPE_QUESTION_STATUS:
        return new QuestionStatusHolder(mLayoutInflater.inflate(R.layout.question_status, parent, false));

      case TYPE_TOGGLE_QUESTION:
        return new ToggleQuestionViewHolder(mLayoutInflater.inflate(R.layout.toggle_view_item, parent, false));

      // Discussion holders inflate their own views into the parent and receive this adapter and
      // the current dismiss listener.
      case TYPE_DISCUSSION_HEADER:
        return new DiscussionHeaderHolder(mContext, parent, this, mDiscussionDialogDismissListener);

      case TYPE_DISCUSSION_ITEM:
        return new DiscussionItemHolder(mContext, parent, this, mDiscussionDialogDismissListener);

      default:
        return super.onCreateViewHolder(parent, viewType);
    }

  }

  /**
   * Shows the user's fraction in read-only fields tinted by correctness; the correct fraction
   * appears only after a wrong answer.
   */
  @Override
  void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder) {
    Debug.v();

    // Determine if the user answered correct.
    boolean answeredCorrect = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);

    // Set up "your answer".
    holder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
    holder.userAnswerStatus.setImageResource(answeredCorrect ? R.drawable
        .icon_radio_correct : R.drawable.icon_radio_incorrect);
    holder.userAnswerStatus.setContentDescription(mContext.getString(answeredCorrect ? R.string
        .correct : R.string.incorrect));
    int textColor = ContextCompat.getColor(mContext, R.color.text_primary);
    int backgroundColor = answeredCorrect ? R.color.accent_four : R.color.accent_two;
    holder.userAnswerNumerator.setTextColor(textColor);
    holder.userAnswerNumerator.setBackgroundResource(backgroundColor);
    holder.userAnswerNumerator.setEnabled(false);
    holder.userAnswerDenominator.setTextColor(textColor);
    holder.userAnswerDenominator.setBackgroundResource(backgroundColor);
    holder.userAnswerDenominator.setEnabled(false);

    // If the user didn't answer correctly, then show the correct numerator & denominator.
    if (!answeredCorrect) {
      holder.correctAnswerHolder.setVisibility(View.VISIBLE);
      holder.correctAnswerLabel.setText(mContext.getString(R.string.correct_answer));
      holder.correctAnswerStatus.setImageResource(R.drawable.icon_radio_correct);

      // Set up "correct answer".
      AnswerNumericEntry numericEntry = mFlashcardAsset.getAnswers().get(0).getAnswerAsNumericEntry();
      holder.correctAnswerNumerator.setText(numericEntry.getNumerator());
      holder.correctAnswerDenominator.setText(numericEntry.getDenominator());
    }
  }

  /**
   * Paints one matrix-grid row from the answer's per-row correct and selected lists, indexed by
   * matrixGridRow. If either list is null, the row is left after its cover is hidden.
   */
  @Override
  void renderMatrixGridAnswers(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answerAsset, int matrixGridRow) {
    Debug.v();

    holder.itemView.setActivated(true);
    holder.answerHideView.setVisibility(View.GONE);

    ArrayList<Boolean> correctList = answerAsset.getMatrixGridCorrect();
    ArrayList<Boolean> selectedList = answerAsset.getMatrixGridSelected();

    if (correctList == null || selectedList == null) {
      return;
    }

    boolean answerIsCorrect = correctList.get(matrixGridRow);
    boolean answerIsSelected = selectedList.get(matrixGridRow);
    setupMultipleChoiceCorrectStates(holder, answerIsCorrect, answerIsSelected);

    // only load rationale if full state, on the last row
    if (showFullUI() && matrixGridRow == correctList.size() - 1) {
      // Vertical padding is twice the start padding. Example: a start padding of 16 px gives 16 px
      // on the sides and 32 px at top and bottom.
      int paddingHorizontal = holder.answerRationaleView.getPaddingStart();
      int paddingVertical = paddingHorizontal * 2;
      holder.answerRationaleView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
      holder.answerRationaleHolder.setBackgroundResource(R.color.white);
      holder.answerRationaleDivider.setVisibility(View.VISIBLE);

      setupMultipleChoiceAnswerRationales(holder, answerAsset);
    }
  }

  @Override
  void renderMatrixGridHeader(@NonNull MatrixGridAnswerHeaderHolder answerHeaderHolder, @NonNull AnswerAsset answerAsset) {
    Debug.v();

    // Clears the header's selected state, then sets the status icon state from whether the whole
    // matrix-grid answer is correct.
    answerHeaderHolder.answerHeaderHolder.setSelected(false);

    boolean answerIsCorrect = Utils.isSingleMatrixGridAnswerCorrect(answerAsset);
    answerHeaderHolder.answerStatusView.setImageState(new int[]{answerIsCorrect ? R.attr.state_correct : R.attr.state_incorrect}, true);
    answerHeaderHolder.answerStatusView.setContentDescription(answerIsCorrect ? "Correct" : "Incorrect");
  }

  /**
   * Uncovers the answer and marks it by correctness and selection. With full UI it also shows the
   * stat percentage when metadata exists, and the answer's rationale.
   */
  @Override
  void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answerAsset, int position, int answerItemOffset) {
    Debug.v();

    holder.itemView.setActivated(true);
    holder.answerHideView.setVisibility(View.GONE);

    boolean answerIsCorrect = answerAsset.getCorrect();
    boolean answerIsSelected = answerAsset.isSelected();

    setupMultipleChoiceCorrectStates(holder, answerIsCorrect, answerIsSelected);

    // Tags the status view with "correct", "incorrect" or "unselected", using the same precedence
    // as setupMultipleChoiceCorrectStates.
    setAnswerStatusTag(holder.answerStatusView, position, answerItemOffset, answerIsCorrect ?
        "correct" : answerIsSelected ?
        "incorrect" : "unselected");

    // only load rationale if full state
    if (showFullUI()) {
      if (mFlashcardMetaDataAsset != null) {
        setupAnswerStat(holder, answerAsset);

        // Let the answer stat holder fill its parent.
        holder.answerCompareStatHolder.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.answerCompareStatView.setAlpha(1.0f);
      }

      setupMultipleChoiceAnswerRationales(holder, answerAsset);
    }
  }

  /**
   * Same layout as the fraction version, but the correct value and unit come from the numericEntry
   * argument and are skipped when it is null.
   */
  @Override
  void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder, AnswerNumericEntry numericEntry) {
    Debug.v();

    // Determine if the user answered correct.
    boolean answeredCorrect = Utils.isAnsweredCorrectly(mContext, mFlashcardAsset);

    // Set up "your answer".
    holder.userAnswerLabel.setText(mContext.getString(R.string.your_answer));
    holder.userAnswerStatus.setImageResource(answeredCorrect ? R.drawable
        .icon_radio_correct : R.drawable.icon_radio_incorrect);
    holder.userAnswerStatus.setContentDescription(mContext.getString(answeredCorrect ? R.string
        .correct : R.string.incorrect));
    holder.userAnswer.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
    holder.userAnswer.setBackgroundResource(answeredCorrect ? R.color.accent_four : R.color
        .accent_two);
    holder.userAnswer.setEnabled(false);

    // If the user didn't answer correctly, then show the correct answer & unit.
    if (!answeredCorrect) {
      holder.correctAnswerHolder.setVisibility(View.VISIBLE);
      holder.correctAnswerLabel.setText(mContext.getString(R.string.correct_answer));
      holder.correctAnswerStatus.setImageResource(R.drawable.icon_radio_correct);

      // Set up "correct answer".
      if (numericEntry != null) {
        holder.correctAnswer.setText(numericEntry.getNumeric());
        holder.correctAnswerUnit.setText(numericEntry.getUnit());
      }
    }
  }

  @Override
  void renderOrderedResponseAnswers(@NonNull ImageView answerStatusView, int position, int answerItemOffset) {
    int resource;
    AnswerAsset answer = mFlashcardAsset.getAnswers().get(position - answerItemOffset);
    // position - answerItemOffset is the answer's 0-based place in the list, while getCorrectOrder is
    // 1-based. The row at index 2 is correct only when its correct order is 3.
    if (answer.getCorrectOrder() == position - answerItemOffset + 1) {
      resource = R.drawable.icon_radio_correct;
    } else {
      resource = R.drawable.icon_radio_incorrect;
    }
    answerStatusView.setImageResource(resource);
    // The chosen resource id is also kept as the tag, so the shown state can be read back from the
    // view.
    answerStatusView.setTag(resource);
  }

  /**
   * Only the question container's content description is set here.
   */
  @Override
  void renderQuestion(@NonNull QuestionHolder holder) {
    Debug.v();
    holder.questionContainer.setContentDescription(mFlashcardAsset.getQuestion());
  }

  /**
   * Draws the user's tap as a target over the image and, after a wrong tap, a second target at the
   * middle of the correct region. Nothing is drawn when the card has no saved state.
   */
  @Override
  void setupHotspotImageView(@NonNull HotSpotHolder holder, @NonNull HotspotAsset hotspotAsset, int displayWidth) {
    Debug.v();
    final FlashcardState state = mFlashcardAsset.getFlashcardState();
    if (state != null) {
      final HotspotEntry hotspotEntry = state.getRawAnswerDataAsHotspotEntry();
      Debug.v("hotspot: %s", hotspotEntry);
      final boolean correct = hotspotEntry.isAnsweredCorrectly(hotspotAsset);
      Debug.v("correct: %b", correct);

      int targetSize = mContext.getResources().getDimensionPixelSize(R.dimen.target_size);

      // Asset coordinates are scaled to the displayed width. Example: a 540-wide asset shown at
      // 1080 px gives a scale of 2, so a tap at (100, 50) is drawn centred at (200, 100).
      final float scale = (float) displayWidth / hotspotAsset.getWidth();
      Debug.v("Scale: %s", scale);

      holder.hotspotTarget.setVisibility(View.VISIBLE);
      // Half the target size is subtracted so the target image is centred on the point instead of
      // having its corner there. Example with a 48 px target: x becomes 200 - 24 = 176.
      holder.hotspotTarget.setX((int) (hotspotEntry.getX() * scale) - (targetSize / 2));
      holder.hotspotTarget.setY((int) (hotspotEntry.getY() * scale) - (targetSize / 2));
      holder.hotspotTarget.setImageResource(correct ? R.drawable.ic_target_correct : R.drawable.ic_target_incorrect);
      holder.hotspotTarget.setContentDescription((hotspotEntry.getX() * scale) + "," + (hotspotEntry.getY() * scale));

      if (!correct) {
        holder.hotspotTargetCorrect.setVisibility(View.VISIBLE);
        // The correct target is centred between x1 and x2 and between y1 and y2, then scaled and
        // offset the same way. Example: x1 100 and x2 200 give 150 before scaling.
        holder.hotspotTargetCorrect.setX(((hotspotAsset.getX1() + ((hotspotAsset.getX2() - hotspotAsset.getX1()) / 2)) * scale) - (targetSize / 2));
        holder.hotspotTargetCorrect.setY(((hotspotAsset.getY1() + ((hotspotAsset.getY2() - hotspotAsset.getY1()) / 2)) * scale) - (targetSize / 2));
        holder.hotspotTargetCorrect.setContentDescription(((hotspotAsset.getX1() + ((hotspotAsset.getX2() - hotspotAsset.getX1()) / 2)) * scale) + "," + ((hotspotAsset.getY1() + ((hotspotAsset.getY2() - hotspotAsset.getY1()) / 2)) * scale));
      }
    }
  }

  /**
   * Stores the metadata, then animates the visible rows from plain status to stats. Only rows
   * currently laid out are animated, because findViewHolderForAdapterPosition gives null for the
   * others; rows bound later show stats directly through the binding code. Three stages run in
   * order: the status fade-out, which starts the status icon animations; then all stat-holder
   * widths together; then all stat text alphas together.
   */
  public void startStatsAnimations(@NonNull RecyclerView recyclerView, @NonNull FlashcardMetaDataAsset metaDataAsset) {
    // Save meta data for later use when binding items.
    mFlashcardMetaDataAsset = metaDataAsset;

    // One duration from resources is used for every stage; setting it on statAnimator and
    // statTextAlphaAnimator applies it to each child animator they play.
    int duration = recyclerView.getResources().getInteger(R.integer.answer_status_animation_component_duration);

    // Create list of animators to be played sequentially.
    ArrayList<Animator> listAnimator = new ArrayList<>();

    // Create set animator to hold animations for state related of flashcard.
    AnimatorSet setAnimator = new AnimatorSet();

    // Create separate animator to animate the answer stat holders width.
    AnimatorSet statAnimator = new AnimatorSet();

    // Create separate animator to animate alpha of answer stat text.
    AnimatorSet statTextAlphaAnimator = new AnimatorSet();

    // Set the common duration.
    statAnimator.setDuration(duration);
    statTextAlphaAnimator.setDuration(duration);

    ArrayList<AnimatedVectorDrawable> avds = new ArrayList<>();
    // The loop walks only the answer positions; i serves as both the row offset and the index into
    // the answer list.
    int startPosition = getAnswersItemOffset();
    int itemCount = getAnswersItemCount();

    // Collect the answer status drawables and animate each answer stat holder.
    for (int i = 0; i < itemCount; i++) {
      int position = i + startPosition;
      RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
      // Matrix grid option rows do not map onto the answers, and show no stats when bound.
      if (holder instanceof MultipleChoiceAnswerHolder && !"Matrix Grid".equals(mFlashcardAsset.getQuestionType())) {
        // Answer rows map one to one, in order, onto getAnswers(), so row i shows answer i.
        AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(i);
        MultipleChoiceAnswerHolder mcHolder = (MultipleChoiceAnswerHolder) holder;
        // The status view's drawable must be a StateListDrawable; its current drawable is queued
        // when it is an AnimatedVectorDrawable.
        StateListDrawable statusList = (StateListDrawable) mcHolder.answerStatusView.getDrawable();
        Drawable currentAnswerDrawable = statusList.getCurrent();

        // store drawable to start later
        if (currentAnswerDrawable instanceof AnimatedVectorDrawable) {
          avds.add((AnimatedVectorDrawable) currentAnswerDrawable);
        }

        // Animate the answer stat holder from its current width to its parent's width.
        // On start, setupAnswerStat hides the status view and shows the stat view.
        final int answerWidth = mcHolder.answerCompareStatHolder.getWidth();
        final int parentWidth = ((View) mcHolder.answerCompareStatHolder.getParent()).getWidth();
        // Example: a 120 px holder in a 900 px parent has its layout width animated from 120 to
        // 900, with a layout request on each frame.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(answerWidth, parentWidth);
        valueAnimator.addListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
            // The icon is swapped for the percentage as soon as this width animation starts.
            setupAnswerStat(mcHolder, answerAsset);
          }

          @Override
          public void onAnimationEnd(Animator animation) {

          }

          @Override
          public void onAnimationCancel(Animator animation) {

          }

          @Override
          public void onAnimationRepeat(Animator animation) {

          }
        });
        valueAnimator.addUpdateListener(animation -> {
          ViewGroup.LayoutParams layoutParams = mcHolder.answerCompareStatHolder.getLayoutParams();
          layoutParams.width = (Integer) valueAnimator.getAnimatedValue();
          mcHolder.answerCompareStatHolder.requestLayout();
        });
        // Each call to play adds an independent node, so all width animators in this set start
        // together.
        statAnimator.play(valueAnimator);
        statTextAlphaAnimator.play(ObjectAnimator.ofFloat(mcHolder.answerCompareStatView, "alpha", 1.0f));
      }
    }

    // Position 0 is always the status row, as getItemViewType shows.
    QuestionStatusHolder questionStatusHolder = (QuestionStatusHolder) recyclerView.findViewHolderForAdapterPosition(0);
    // When the status row is off screen, the fade-out stage is left out and the status icon
    // animations are not started here.
    if (questionStatusHolder != null) {
      setupStatsBanner(questionStatusHolder);

      ObjectAnimator questionStatusFadeOut = ObjectAnimator.ofFloat(questionStatusHolder.questionStatus, "alpha", 0f);
      questionStatusFadeOut.setDuration(duration);
      questionStatusFadeOut.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
          // Start all of the Animated Vector Drawables
          for (AnimatedVectorDrawable avd : avds) {
            // Drawables that are already running are left alone so they do not restart.
            if (!avd.isRunning()) {
              avd.start();
            }
          }
        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
      });
      listAnimator.add(questionStatusFadeOut);

      statTextAlphaAnimator.play(ObjectAnimator.ofFloat(questionStatusHolder.totalAnswered, "alpha", 1.0f));
      statTextAlphaAnimator.play(ObjectAnimator.ofFloat(questionStatusHolder.percentCorrect,
          "alpha", 1.0f));
    }

    // Add the stat animator so that it animates after the drawables animation starts.
    listAnimator.add(statAnimator);

    // Add the text alpha animator last.
    listAnimator.add(statTextAlphaAnimator);

    // Play the animators in the received order.
    setAnimator.playSequentially(listAnimator);

    // Start the animation.
    setAnimator.start();
  }

  /**
   * After the superclass applies the category, the saved explanation scratchpad button is rendered
   * again for the new category.
   */
  @Override
  public void updateCategory(@NonNull CategoryAsset categoryAsset) {
    super.updateCategory(categoryAsset);

    // Handle scratchpad, if applicable.
    renderScratchpadButton(mExplanationScratchpadButton);
  }

  /**
   * Replaces the discussion data and dismiss listener, then refreshes everything, because both the
   * row count and the row types after the explanation change. Null data removes all discussion
   * rows.
   */
  public void updateDiscussions(@Nullable DiscussionLoader.DiscussionData discussionData, @Nullable SuperDialogFragment.OnDismissListener onDismissListener) {
    mDiscussionData = discussionData;
    mDiscussionDialogDismissListener = onDismissListener;
    notifyDataSetChanged();
  }

  /**
   * Refreshes the whole list, since the lock affects the explanation row and every answer
   * rationale.
   */
  public void updateLockedRationales(boolean locked) {
    bLockRationale = locked;
    notifyDataSetChanged();
  }

  /**
   * Gates answer stats and rationales in the render overrides; here it always returns true.
   */
  boolean showFullUI() {
    return true;
  }

  /**
   * Holds the explanation row's views; the lock title, message and button are looked up inside the
   * overlay view.
   */
  private class ExplanationHolder extends RecyclerView.ViewHolder {
    ContentSmartView explanation;
    ImageView imageButton;
    ImageView scratchpadButton;
    AssetAssociationFlexboxLayout associationsHolderView;
    Button shareButton;
    ViewGroup rationaleOverlayLockView;
    TextView rationaleOverlayLockTitleView;
    TextView rationaleOverlayLockMessageView;
    Button rationaleOverlayLockButton;

    ExplanationHolder(View itemView) {
      super(itemView);
      explanation = itemView.findViewById(R.id.explanation);
      imageButton = itemView.findViewById(R.id.btn_view_image);
      scratchpadButton = itemView.findViewById(R.id.scratchpad_button);
      rationaleOverlayLockView = itemView.findViewById(R.id.rationale_overlay_lock);
      rationaleOverlayLockTitleView = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_title);
      rationaleOverlayLockMessageView = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_message);
      rationaleOverlayLockButton = rationaleOverlayLockView.findViewById(R.id.card_overlay_lock_button);
      associationsHolderView = itemView.findViewById(R.id.associations_holder);
      shareButton = itemView.findViewById(R.id.share_button);
    }
  }

  /**
   * The click listener is set once at creation, so rebinding only changes the label and arrow.
   */
  class ToggleQuestionViewHolder extends RecyclerView.ViewHolder {
    View toggleQuestionButton;
    TextView toggleTextView;

    ToggleQuestionViewHolder(View itemView) {
      super(itemView);
      toggleQuestionButton = itemView.findViewById(R.id.toggle_button);
      toggleQuestionButton.setOnClickListener(view -> onToggleClicked(view));
      toggleQuestionButton.setBackground(ContextCompat.getDrawable(mContext,
          R.drawable.bg_toggle_question));
      toggleTextView = itemView.findViewById(R.id.toggle_text);
    }

    private void onToggleClicked(View view) {
      toggleQuestion();
    }
  }

  /**
   * Status row holding the correct/incorrect text and the stats texts that replace it once
   * metadata arrives.
   */
  public class QuestionStatusHolder extends RecyclerView.ViewHolder {
    TextView questionStatus;
    TextView totalAnswered;
    TextView percentCorrect;
    View questionStatusHolder;

    QuestionStatusHolder(View itemView) {
      super(itemView);
      questionStatusHolder = itemView.findViewById(R.id.question_status_holder);
      questionStatus = itemView.findViewById(R.id.question_status);
      totalAnswered = itemView.findViewById(R.id.total_answered);
      percentCorrect = itemView.findViewById(R.id.percent_correct);
    }
  }
}
