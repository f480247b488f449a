/*
 * Shows one flashcard as a RecyclerView list: a question row at position 0, a number of answer
 * rows that depends on the question type, and a footer as the last row. mFlashcardAsset drives the
 * item count, the view types and each bind. Its question type picks both the answer holder class
 * and the setup routine, so those two switches must stay in step. updateFlashcard sets the card
 * and the mIsSata flag and then rebinds everything, and updateCategory controls the scratchpad
 * button. User input goes back into the card: selection taps, matrix-grid row expansion, and
 * numeric text written into the flashcard state. Several empty package-private hooks (the render
 * methods, setupHotspotImageView and updateSubmitButtonState) are called at fixed points so that a
 * subclass can add its own behaviour.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.dialog.CaseDialogFragment;
import com.qualadex.android.dialog.DrawDialogFragment;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.AnswerNumericEntry;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.ImageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.AnswerButtonType;
import com.qualadex.android.ui.AssetAssociationFlexboxLayout;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.viewholder.FlashcardFooterHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Abstract base for the flashcard list adapters. The shown code tests for the
 * FlashcardFrontAdapter subclass to decide whether answer input is editable.
 */
public abstract class FlashcardAdapter extends BaseRecyclerViewAdapter {

    /**
     * Row view types. Only question, matrix-grid answer header, answer and footer are produced by
     * getItemViewType and built by onCreateViewHolder here.
     */
    public static final int TYPE_QUESTION_STATUS = 0;
    public static final int TYPE_TOGGLE_QUESTION = 1;
    public static final int TYPE_QUESTION        = 2;
    public static final int TYPE_MATRIX_GRID_ANSWER_HEADER = 3;
    public static final int TYPE_ANSWER         = 4;
    public static final int TYPE_EXPLANATION    = 5;
    public static final int TYPE_DISCUSSION_HEADER = 6;
    public static final int TYPE_DISCUSSION_ITEM   = 7;
    public static final int TYPE_FOOTER         = 8;

    /**
     * Cast to FragmentActivity when showing dialogs, embedding fragments and navigating, so it
     * must be one for those paths to work.
     */
    Context mContext;

    LayoutInflater mLayoutInflater;

    /**
     * Placeholder until updateFlashcard supplies the real card. Almost every count and bind reads
     * its question type and answers.
     */
    FlashcardAsset mFlashcardAsset = new FlashcardAsset();

    /**
     * Replaced by updateCategory. Only its scratchpad setting is read here.
     */
    CategoryAsset mCategoryAsset = new CategoryAsset();

    /**
     * Computed in updateFlashcard. It picks checkbox rather than radio icons, shows the
     * select-all-that-apply label, and decides whether the matrix header lists every selected
     * column or stops at the first.
     */
    boolean mIsSata;

    /**
     * Read once from a product variable in the constructor. When true, answer icons come from the
     * lettered abcd drawable sets with an index suffix.
     */
    private boolean mUsesMultipleChoiceLetters;

    /**
     * Scratchpad button of the most recently bound question row, kept so updateCategory can
     * re-render it without a rebind.
     */
    private View mScratchPadButton;

    /**
     * Result of mapping an adapter position onto the matrix-grid layout, where each answer takes
     * one header row plus, when expanded, one row per option column.
     */
    static class MatrixGridInfo {

        /**
         * -1 means the type is still undecided, which puts getMatrixGridInfo into classify mode.
         */
        public int itemType;

        public AnswerAsset answerAsset;

        /**
         * Column header text for an option row, and that option's index into the answer's
         * matrixGridSelected list. The index is the header index minus one, because header 0 is
         * never used as an option.
         */
        public String answerOption;
        public int    answerOptionIndex;

        /**
         * A null type maps to -1, so getItemViewType can ask for classification without knowing
         * the row type.
         */
        public MatrixGridInfo(@Nullable Integer type) {
            itemType = type != null ? type : -1;
        }

    }

    /**
     * The context must stay the activity hosting this list, because later calls cast it to
     * FragmentActivity.
     */
    FlashcardAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // The product variable's key comes from a string resource, and it defaults to false when
        // the variable is absent.
        mUsesMultipleChoiceLetters = AssetHelper.loadProductVar(mContext, context.getString(R.string.uses_answer_choice_letters), false);
    }

    /**
     * Starts media playback only when the attachment has a URL. Otherwise the tap does nothing.
     */
    private void openAttachment(AttachmentAsset asset, View clickedView) {
        if (asset.getUrl() != null) {
            MediaHelper.startMediaAttachments(mContext, asset, null);
        }
    }

    /**
     * Passes the case and the flashcard id as a string to the dialog. The dialog is shown on the
     * activity's support fragment manager, tagged with its class name.
     */
    private void showCase(CaseAsset asset, View clickedView) {
        CaseDialogFragment dialog = CaseDialogFragment.newInstance(asset, String.valueOf(mFlashcardAsset.getId()));
        FragmentActivity activity = (FragmentActivity) mContext;
        dialog.show(activity.getSupportFragmentManager(), CaseDialogFragment.class.getSimpleName());
    }

    /**
     * Picks the holder class for answer rows by the current question type. Every answer row shares
     * TYPE_ANSWER, so the question type is the only thing that tells the holders apart.
     */
    private RecyclerView.ViewHolder createAnswerViewHolder(ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder = null;
        String questionType = mFlashcardAsset.getQuestionType();
        switch (questionType) {
            case "Blank Text Completion"   : viewHolder = new BlankTextCompletionAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_blank_text_completion_row, parent, false), mFlashcardAsset.getBlankTextColumns());; break;
            // Answer input is editable only when this adapter is a FlashcardFrontAdapter;
            // otherwise no text watcher is attached.
            case "Fractional Numeric Entry": viewHolder = new FractionNumericEntryAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_fraction_entry, parent, false), this instanceof FlashcardFrontAdapter); break;
            case "Hotspot"                 : viewHolder = new HotSpotHolder(mLayoutInflater.inflate(R.layout.flashcard_hotspot_answer, parent, false)); break;
            case "Numeric Entry"           : viewHolder = new NumericEntryAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_numeric_entry, parent, false), this instanceof FlashcardFrontAdapter); break;
            case "Ordered Response"        : viewHolder = new OrderedResponseAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_ordered_response_answer_row, parent, false)); break;
            case "Matrix Grid"             :
            case "Multiple Choice"         :
            case "Single Correct SATA"     :
            // Matrix Grid option rows, Multiple Choice, Single Correct SATA and any unknown type
            // all use the multiple-choice row layout.
            default                        : viewHolder = new MultipleChoiceAnswerHolder(mLayoutInflater.inflate(R.layout.flashcard_multiple_choice_answer_row, parent, false)); break;
        }
        return viewHolder;
    }

    /**
     * Fills a StateListDrawable with icon states. StateListDrawable uses the first entry whose
     * state set matches, so the order matters: correct and incorrect win over selection,
     * selected-and-focused or selected-and-pressed come before plain focused or pressed, and the
     * empty set at the end is the fallback. For example, a pressed selected view matches the entry
     * using "_selected" with pressed before it can reach the plain pressed entry using
     * "_unselected".
     */
    private void createButtonStates(@NonNull StateListDrawable drawable, @NonNull String name, @Nullable String suffix) {
        Debug.v(name);
        setupState(drawable, name, suffix, "_correct"  , false, new int[]{R.attr.state_correct});
        setupState(drawable, name, suffix, "_incorrect", false, new int[]{R.attr.state_incorrect});
        setupState(drawable, name, suffix, "_selected"  , true , new int[]{android.R.attr.state_selected,  android.R.attr.state_focused});
        setupState(drawable, name, suffix, "_selected"  , true , new int[]{android.R.attr.state_selected,  android.R.attr.state_pressed});
        setupState(drawable, name, suffix, "_unselected", true , new int[]{                               android.R.attr.state_focused});
        setupState(drawable, name, suffix, "_unselected", true , new int[]{                               android.R.attr.state_pressed});
        setupState(drawable, name, suffix, "_selected"  , false, new int[]{android.R.attr.state_selected});
        setupState(drawable, name, suffix, "_unselected", false, new int[]{android.R.attr.state_activated});
        setupState(drawable, name, suffix, "_hidden", false, new int[]{});
    }

    /**
     * Opens the exhibit screen for the given topics and ignores the clicked view.
     */
    private void openExhibit(ArrayList<TopicAsset> exhibits, View clickedView) {
        showExhibit(exhibits);
    }

    /**
     * Opens the drawing dialog with the card's flashcard state.
     */
    private void openScratchpad(View clickedView) {
        DrawDialogFragment dialogFragment = DrawDialogFragment.newInstance(mFlashcardAsset.getFlashcardState(), true);
        FragmentActivity activity = (FragmentActivity) mContext;
        dialogFragment.show(activity.getSupportFragmentManager(), DrawDialogFragment.class.getSimpleName());
    }

    /**
     * Background for answer rows and matrix headers, built fresh for each call. A selected row
     * shows the primary tint combined with white by Utils.convertARGBToRGB. An activated row shows
     * plain white, and any other row shows the translucent accent tint. Because selected is added
     * first, a selected header still gets the selected colour even though it is also activated.
     */
    private StateListDrawable getAnswerHolderBackground() {
        int whiteColor   = ContextCompat.getColor(mContext, R.color.white);
        int selectedRGB  = Utils.convertARGBToRGB(ContextCompat.getColor(mContext, R.color.primary_10_transparent), whiteColor);
        int unselectedRGB = ContextCompat.getColor(mContext, R.color.accent_one_10_transparent);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected }, new ColorDrawable(selectedRGB  ));
        drawable.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(whiteColor   ));
        drawable.addState(new int[]{}, new ColorDrawable(unselectedRGB   ));
        return drawable;
    }

    /**
     * Counts the answer rows between the question and the footer. Blank Text Completion uses
     * integer division: 6 answers in 3 columns give 2 rows, 7 answers also give 2, and 0 columns
     * would throw. Matrix Grid adds the column-header count for each expanded answer and 1 for
     * each collapsed one. With 4 headers and answers expanded, collapsed, collapsed, that gives
     * 4+1+1=6.
     */
    int getAnswersItemCount() {
        int answersItemCount = 0;
        String questionType = mFlashcardAsset.getQuestionType();
        switch (questionType) {
            case "Blank Text Completion"   : answersItemCount = mFlashcardAsset.getAnswers().size() / mFlashcardAsset.getBlankTextColumns();
                                             break;
            // Numeric entry types always show exactly one row; extra answers are only logged.
            case "Fractional Numeric Entry": if (mFlashcardAsset.getAnswers().size() > 1) {
                                                 Debug.w("Question type does not support multiple answers");
                                             }
                                             answersItemCount = 1;
                                             break;
            case "Hotspot"                 : answersItemCount = 1;
                                             break;
            case "Matrix Grid"             : int answerOptionCount = mFlashcardAsset.getMatrixGridColumnHeaders().size();
                                             for (AnswerAsset answerAsset : mFlashcardAsset.getAnswers()) {
                                                 answersItemCount += answerAsset.isExpanded() ? answerOptionCount : 1;
                                             }
                                             break;
            case "Multiple Choice"         : answersItemCount = mFlashcardAsset.getAnswers().size();
                                             break;
            case "Numeric Entry"           : if (mFlashcardAsset.getAnswers().size() > 1) {
                                                 Debug.w("Question type does not support multiple answers");
                                             }
                                             answersItemCount = 1;
                                             break;
            case "Ordered Response"        : answersItemCount = mFlashcardAsset.getAnswers().size();
                                             break;
            case "Single Correct SATA"     : answersItemCount = mFlashcardAsset.getAnswers().size();
                                             break;
            default                        : answersItemCount = mFlashcardAsset.getAnswers().size();
                                             break;
        }
        return answersItemCount;
    }

    /**
     * Answers start right after the question row at position 0. Setup methods subtract this to
     * turn an adapter position into an answer or row index.
     */
    int getAnswersItemOffset() {
        return 1;
    }

    /**
     * Question row, plus answer rows, plus footer. Four multiple-choice answers give 6 rows: 0 is
     * the question, 1 to 4 are answers, and 5 is the footer.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        count += 1; // question
        count += getAnswersItemCount();
        count += 1; // footer
        return count;
    }

    /**
     * The footer check uses getItemCount, so it follows the current answer count and matrix
     * expansion state.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        if (position == 0) {                                                          // question
            type = TYPE_QUESTION;
        } else if (position == getItemCount() - 1) {                                  // footer
            type = TYPE_FOOTER;
        } else if ("Matrix Grid".equals(mFlashcardAsset.getQuestionType())) {
            // Matrix Grid rows are classified by walking the answers, because header and option
            // rows interleave.
            type = getMatrixGridInfo(null, position).itemType;
        } else {
            type = TYPE_ANSWER;
        }
        return type;
    }

    /**
     * Maps a position in three modes. With a null type it classifies the row: the first row of an
     * answer block is a header, and any later row in an expanded block is an answer, returned
     * without an asset. With the header type it only finds the owning answer. With the answer type
     * it also works out the option column. Example: 4 headers, answer A expanded, B collapsed, and
     * adapter position 3. The relative position is 2, and A's block ends at 4 with 2 < 4, so
     * optionIndex = 4-(4-2) = 2, answerOption is header 2, and answerOptionIndex is 1. A position
     * past every answer leaves answerAsset null.
     */
    @NonNull
    MatrixGridInfo getMatrixGridInfo(@Nullable Integer overrideItemType, int position) {
        MatrixGridInfo info = new MatrixGridInfo(overrideItemType);
        int answerOptionCount = mFlashcardAsset.getMatrixGridColumnHeaders().size();
        int answerItemOffset  = getAnswersItemOffset();
        position -= answerItemOffset;
        int answerChoiceLocation = 0;
        for (AnswerAsset asset : mFlashcardAsset.getAnswers()) {
            // Only in classify mode does landing exactly on a block start mark a header.
            if (info.itemType == -1 && position == answerChoiceLocation) {
                info.itemType = TYPE_MATRIX_GRID_ANSWER_HEADER;
                break;
            }
            // An expanded answer occupies answerOptionCount rows, which is its header plus one row
            // per option column from header 1 on.
            answerChoiceLocation += asset.isExpanded() ? answerOptionCount : 1;
            if (position < answerChoiceLocation) {
                // Reaching this point in classify mode means the position is inside an expanded
                // block after its header, so it is an option row.
                if (info.itemType != TYPE_MATRIX_GRID_ANSWER_HEADER) {
                    if (info.itemType != TYPE_ANSWER) {
                        info.itemType = TYPE_ANSWER;
                        break;
                    }
                    // The offset from the block start, from 1 to answerOptionCount-1, which is the
                    // header index of this option.
                    int optionIndex = answerOptionCount - (answerChoiceLocation - position);
                    info.answerOption      = mFlashcardAsset.getMatrixGridColumnHeaders().get(optionIndex);
                    info.answerOptionIndex = optionIndex - 1;
                }
                info.answerAsset = asset;
                break;
            }
        }
        return info;
    }

    /**
     * Only question, matrix header and answer rows are bound here; footer rows get no binding in
     * this method. The casts rely on onCreateViewHolder having built the matching holder class for
     * the view type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_QUESTION            : setupQuestionHolder((QuestionHolder) holder); break;
            case TYPE_MATRIX_GRID_ANSWER_HEADER: setupMatrixGridAnswerHeader((MatrixGridAnswerHeaderHolder) holder, position); break;
            case TYPE_ANSWER              : setupAnswerViewHolder(holder, position); break;
        }
    }

    /**
     * Each new holder is added to mWeakReferenceViewHolders, which is shared with the base
     * adapter. The weak reference does not keep a holder alive.
     */
    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_FOOTER              : viewHolder = new FlashcardFooterHolder(mContext, parent, this); break;
            case TYPE_QUESTION            : viewHolder = new QuestionHolder(mLayoutInflater.inflate(R.layout.flashcard_question, parent, false)); break;
            case TYPE_ANSWER              : viewHolder = createAnswerViewHolder(parent); break;
            case TYPE_MATRIX_GRID_ANSWER_HEADER: viewHolder = new MatrixGridAnswerHeaderHolder(mLayoutInflater.inflate(R.layout.flashcard_matrix_grid_answer_header, parent, false)); break;
        }
        mWeakReferenceViewHolders.add(new WeakReference<>(viewHolder));
        return viewHolder;
    }

    /**
     * The embedded fragment is rebuilt every time the question row is attached to the window, not
     * on bind, when the holder's views are part of the activity's window.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof QuestionHolder) {
            renderEmbedBeforeQuestionContent(((QuestionHolder) holder).embedBeforeHolder);
        }
    }

    /**
     * The saved height is applied as a minimum when the row is bound again, so content that loads
     * late does not make the row collapse and jump.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof QuestionHolder) {
            // store height so it can be restored as the minimum height when rebound
            ((QuestionHolder) holder).holderHeight = holder.itemView.getHeight();
        }
    }

    /**
     * Rebuilds the attachment rows from scratch on every bind. It hides and empties the container,
     * skips everything when the product variable disables attachments, and adds a row only for
     * audio or video content types. The container becomes visible again only if at least one row
     * was added.
     */
    private void renderAttachments(@NonNull ViewGroup attachmentHolder) {
        Debug.v();
        attachmentHolder.setVisibility(View.GONE);
        // clear existing
        attachmentHolder.removeAllViews();
        boolean disableAttachments = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.flashcards_disable_attachment_ids), false);
        Debug.v("disableAttachments: %s", disableAttachments);
        if (!disableAttachments) {
            for (AttachmentAsset asset : mFlashcardAsset.getAttachments()) {
                int resIcon  = 0;
                int resTitle = 0;
                String contentType = asset.getContentContentType();
                if (MediaHelper.isMediaTypeAudio(contentType)) {
                    resIcon  = R.drawable.icon_play;
                    resTitle = R.string.listen_to_audio_clip;
                } else if (MediaHelper.isMediaTypeVideo(contentType)) {
                    resIcon  = R.drawable.icon_play_video;
                    resTitle = R.string.watch_video_clip;
                }
                // Attachments that are neither audio nor video get no row.
                if (resIcon != 0 && resTitle != 0) {
                    View holder = mLayoutInflater.inflate(R.layout.attachment, attachmentHolder, false);
                    attachmentHolder.addView(holder);
                    holder.findViewById(R.id.attachment_clickable).setOnClickListener(v -> openAttachment(asset, v));
                    // attachment thumb
                    String url = Utils.getImagePreviewUrl(mContext, asset, 1);
                    // The thumbnail is loaded only when a preview URL exists; otherwise the
                    // layout's default image stays.
                    if (!TextUtils.isEmpty(url)) {
                        ImageView imgThumb = holder.findViewById(R.id.attachment_thumb);
                        Picasso.get().load(url).into(imgThumb);
                    }
                    ImageView imgPlay     = holder.findViewById(R.id.attachment_play       );
                    TextView  txtDesc     = holder.findViewById(R.id.attachment_description);
                    imgPlay.setImageResource(resIcon);
                    txtDesc.setText(mContext.getString(resTitle));
                }
            }
        }
        if (attachmentHolder.getChildCount() > 0) {
            attachmentHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the case button only when the card has a case. The layout's button text is kept unless
     * the case supplies non-empty text.
     */
    private void renderCaseButton(@NonNull Button caseButton) {
        Debug.v();
        CaseAsset caseAsset = mFlashcardAsset.getCase();
        Debug.v("caseAsset: %s", caseAsset);
        if (caseAsset != null) {
            if (!TextUtils.isEmpty(caseAsset.getButtonText())) {
                caseButton.setText(caseAsset.getButtonText());
            }
            caseButton.setVisibility(View.VISIBLE);
            caseButton.setOnClickListener(v -> showCase(caseAsset, v));
        }
    }

    /**
     * Removes any fragment already in embed_before_holder, then embeds the first association whose
     * asset-A context is "question" and whose display type is "embed_before", both compared
     * ignoring case, and only if it is a TopicAsset. Matches that are not topics are skipped. The
     * container is shown only when FragmentFactory returns a fragment.
     */
    private void renderEmbedBeforeQuestionContent(@NonNull ViewGroup embedBeforeHolder) {
        Debug.v();
        FragmentActivity activity = (FragmentActivity) mContext;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // remove existing
        Fragment existingFragment = fragmentManager.findFragmentById(R.id.embed_before_holder);
        if (existingFragment != null) {
            // commitNow removes the old fragment synchronously, before the views are cleared and a
            // new fragment is added into the same container id.
            fragmentManager.beginTransaction().remove(existingFragment).commitNow();
        }
        embedBeforeHolder.setVisibility(View.GONE);
        embedBeforeHolder.removeAllViews();

        for (AssetAssociable assetAssociable : mFlashcardAsset.getAssetAssociables()) {
            if ("question".equalsIgnoreCase(assetAssociable.getAssetAssociationAssetAContext()) &&
                    "embed_before".equalsIgnoreCase(assetAssociable.getAssetAssociationDisplayType())) {
                if (assetAssociable instanceof TopicAsset) {
                    // create navigation asset to use in fragment factory
                    NavigationItemAsset embeddedAsset = new NavigationItemAsset();
                    embeddedAsset.setNavigationDestination("topic");
                    embeddedAsset.setExtraParcelable((TopicAsset) assetAssociable);
                    Bundle extras = embeddedAsset.getExtraBundle();
                    // These extras tell the topic fragment that it is embedded, and pass the
                    // source flashcard and category.
                    extras.putBoolean("key_embedded"        , true            );
                    extras.putParcelable ("key_source_asset"   , mFlashcardAsset);
                    extras.putParcelable ("key_source_category" , mCategoryAsset);
                    Fragment embeddedFragment = FragmentFactory.getFragment(activity, embeddedAsset);
                    if (embeddedFragment != null) {
                        fragmentManager.beginTransaction().add(R.id.embed_before_holder, embeddedFragment).commitNow();
                        embedBeforeHolder.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Always applies the card's exhibit button text, but shows the button and sets its click
     * handler only when there is at least one exhibit topic.
     */
    private void renderExhibitButton(@NonNull Button exhibitButton) {
        Debug.v();
        ArrayList<TopicAsset> exhibits = mFlashcardAsset.getExhibitTopics();
        exhibitButton.setText(mFlashcardAsset.getExhibitButtonText());
        Debug.v("exhibits: %s", exhibits);
        if (exhibits != null && exhibits.size() > 0) {
            exhibitButton.setVisibility(View.VISIBLE);
            exhibitButton.setOnClickListener(v -> openExhibit(exhibits, v));
        }
    }

    /**
     * Hook called after the stored fraction has been written into the user fields; it does nothing
     * here.
     */
    void renderFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder) {
    }

    /**
     * Hook called for a matrix option row before its column text is set, with the option's index
     * into matrixGridSelected.
     */
    void renderMatrixGridAnswers(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answerAsset, int answerOptionIndex) {
    }

    /**
     * Hook called for a matrix header after its icons and expansion state are set and before the
     * answer content is applied.
     */
    void renderMatrixGridHeader(@NonNull MatrixGridAnswerHeaderHolder holder, @NonNull AnswerAsset answerAsset) {
    }

    /**
     * Hook called for each multiple-choice row after its selection state is set and before its
     * content is applied.
     */
    void renderMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder holder, @NonNull AnswerAsset answerAsset, int position, int answerItemOffset) {
    }

    /**
     * Hook called for numeric entry, given the correct answer parsed from the first answer.
     */
    void renderNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder, AnswerNumericEntry answerNumericEntry) {
    }

    /**
     * Hook called for each ordered-response row with its status icon view.
     */
    void renderOrderedResponseAnswers(@NonNull ImageView answerStatusView, int position, int answerItemOffset) {
    }

    /**
     * Hook called after the question content and SATA label are set and before attachments, case,
     * exhibit and associations are rendered.
     */
    void renderQuestion(@NonNull QuestionHolder holder) {
    }

    /**
     * Only ever makes the button visible. The null check covers updateCategory being called before
     * any question row has been bound.
     */
    void renderScratchpadButton(View scratchPadButton) {
        Debug.v();
        if (mCategoryAsset.isScratchpadEnabled() && scratchPadButton != null) {
            scratchPadButton.setVisibility(View.VISIBLE);
            scratchPadButton.setOnClickListener(v -> openScratchpad(v));
        }
    }

    /**
     * Hook that receives "selected" or "unselected" for a multiple-choice status icon; it does
     * nothing here.
     */
    void setAnswerStatusTag(@NonNull ImageView answerStatusView, int position, int answerItemOffset, String extra) {
    }

    /**
     * Mirrors the switch in createAnswerViewHolder. Each cast holds only if the holder was created
     * while the card had the same question type.
     */
    private void setupAnswerViewHolder(RecyclerView.ViewHolder holder, int position) {
        int answerItemOffset = getAnswersItemOffset();
        String questionType  = mFlashcardAsset.getQuestionType();
        switch (questionType) {
            case "Blank Text Completion"   : setupBlankTextCompletionAnswers((BlankTextCompletionAnswerHolder) holder, position, answerItemOffset, this instanceof FlashcardFrontAdapter); break;
            case "Fractional Numeric Entry": setupFractionNumericEntryAnswer((FractionNumericEntryAnswerHolder) holder); break;
            case "Hotspot"                 : setupHotSpotAnswer((HotSpotHolder) holder); break;
            case "Matrix Grid"             : setupMatrixGridAnswerOption((MultipleChoiceAnswerHolder) holder, position); break;
            case "Multiple Choice"         : setupMultipleChoiceAnswers((MultipleChoiceAnswerHolder) holder, position, answerItemOffset); break;
            case "Numeric Entry"           : setupNumericEntryAnswer((NumericEntryAnswerHolder) holder); break;
            case "Ordered Response"        : setupOrderedResponseAnswers((OrderedResponseAnswerHolder) holder, position, answerItemOffset); break;
            case "Single Correct SATA"     : setupMultipleChoiceAnswers((MultipleChoiceAnswerHolder) holder, position, answerItemOffset); break;
            default                        : setupMultipleChoiceAnswers((MultipleChoiceAnswerHolder) holder, position, answerItemOffset); break;
        }
    }

    /**
     * Binds one row of Blank Text Completion choices. Row r shows answers r*columns through
     * r*columns+columns-1, so row 1 with 3 columns shows answers 3, 4 and 5. In the selectable
     * adapter each column is tappable. Otherwise the columns are disabled and marked: correct
     * answers get the correct background, and a selected wrong answer gets the incorrect
     * background.
     */
    private void setupBlankTextCompletionAnswers(@NonNull BlankTextCompletionAnswerHolder holder, int position, int answerItemOffset, boolean selectable) {
        Debug.v("Position %s; Selectable: %s", position, selectable);
        int row = position - answerItemOffset;
        int blankTextColumns = mFlashcardAsset.getBlankTextColumns();
        StringBuilder rowId = new StringBuilder();
        // The row label is row+1 copies of "i": row 0 gives "i", and row 2 gives "iii".
        for (int rowNum = 0; rowNum <= row; rowNum++) {
            rowId.append("i");
        }
        holder.rowDescription.setText(mContext.getString(R.string.blank_text_completion_header, rowId.toString()));
        holder.answerChoiceHolder.setContentDescription("Answer Row: " + row);
        // The weight sum equals the column count, so the column views' weights are measured
        // against it.
        holder.answerChoiceHolder.setWeightSum(blankTextColumns);
        for (int colNum = 0; colNum < blankTextColumns; colNum++) {
            int answerListPosition      = row * blankTextColumns + colNum;
            AnswerAsset answerAsset     = mFlashcardAsset.getAnswers().get(answerListPosition);
            boolean isSelected          = answerAsset.isSelected();
            // Relies on the holder having inflated at least blankTextColumns column views, with
            // the content view as the first child of each.
            ViewGroup answerChoiceHolder = (ViewGroup) holder.answerChoiceHolder.getChildAt(colNum);
            ContentSmartView answerChoiceCSV = (ContentSmartView) answerChoiceHolder.getChildAt(0);
            answerChoiceHolder.setBackgroundResource(R.drawable.btn_blank_text_completion);
            answerChoiceHolder.setSelected(isSelected);
            answerChoiceCSV.setTextTypeFace(isSelected ? Typeface.BOLD : Typeface.NORMAL);
            answerChoiceCSV.setTextColor(ContextCompat.getColor(mContext, isSelected ? R.color.text_primary : R.color.text_tertiary));
            // The content view is made non-clickable so taps reach the column container and its
            // listener.
            answerChoiceCSV.setClickable(false);
            if (selectable) {
                // The tag holds the answer's index in the card's answer list, which
                // updateBlankTextSelection reads back.
                answerChoiceHolder.setTag(answerListPosition);
                answerChoiceHolder.setOnClickListener(v -> {
                    updateBlankTextSelection(answerChoiceHolder, row, blankTextColumns, position, holder, v);
                });
            } else {
                answerChoiceHolder.setEnabled(false);
                // Correct answers are highlighted even when the user did not pick them.
                if (answerAsset.getCorrect()) {
                    answerChoiceHolder.setBackgroundResource(R.drawable.btn_blank_text_completion_correct);
                    answerChoiceCSV.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
                } else if (isSelected) {
                    answerChoiceHolder.setBackgroundResource(R.drawable.btn_blank_text_completion_incorrect);
                }
            }
            answerChoiceCSV.setContent(answerAsset, answerAsset.getRawContent());
        }
    }

    /**
     * Restores the user's numerator and denominator from the flashcard state. In the front adapter
     * each setText fires the holder's text watcher, which writes the raw answer back from both
     * fields. With no flashcard state the fields are left as they are.
     */
    private void setupFractionNumericEntryAnswer(@NonNull FractionNumericEntryAnswerHolder holder) {
        Debug.v();
        if (mFlashcardAsset.getFlashcardState() != null) {
            AnswerNumericEntry userAnswer = mFlashcardAsset.getFlashcardState().getRawAnswerDataAsNumericEntry();
            holder.userAnswerNumerator  .setText(userAnswer.getNumerator()  );
            holder.userAnswerDenominator.setText(userAnswer.getDenominator());
        }
        renderFractionNumericEntryAnswer(holder);
    }

    /**
     * Looks up the card's hotspot, then its image. Only when the image has a URL does it load that
     * image into the holder, scaled to the screen width minus two global paddings. A height of 0
     * lets Picasso keep the aspect ratio, so 1080 px with 16 px padding gives 1048 px. Load errors
     * are only logged.
     */
    private void setupHotSpotAnswer(@NonNull HotSpotHolder hotSpotHolder) {
        HotspotAsset hotspot = AssetHelper.loadHotspot(mContext.getContentResolver(), mFlashcardAsset.getId());
        Debug.v("Hotspot: %s", hotspot);
        if (hotspot != null) {
            ImageAsset image = AssetHelper.loadImage(mContext.getContentResolver(), hotspot.getImageId());
            Debug.v("Image: %s", image);
            if (image != null && !TextUtils.isEmpty(image.getUrl())) {
                String hotspotUrl = Utils.getImagePathWithUrlAsDefault(mContext, image.getUrl());
                Debug.v("Image path: %s", hotspotUrl);
                final int hotspotWidth = mContext.getResources().getDisplayMetrics().widthPixels - mContext.getResources().getDimensionPixelSize(R.dimen.global_padding) * 2;
                Debug.v("Image width: %s", hotspotWidth);
                Picasso.get().load(hotspotUrl).resize(hotspotWidth, 0).into(hotSpotHolder.hotspotImage, new Callback() {

                    @Override
                    public void onError(Exception e) {
                        Debug.v();
                    }

                    @Override
                    public void onSuccess() {
                        Debug.v();
                        if (mContext != null) {
                            hotSpotHolder.hotspotImage.setContentDescription("Image id: " + hotspot.getImageId());
                            // The overlay hook runs only after a successful load, so it can rely
                            // on the image being in place at the same width used for resizing.
                            setupHotspotImageView(hotSpotHolder, hotspot, hotspotWidth);
                        }
                    }

                });
            }
        }
    }

    /**
     * Hook that receives the hotspot and the width the image was resized to; it does nothing here.
     */
    void setupHotspotImageView(@NonNull HotSpotHolder hotSpotHolder, @NonNull HotspotAsset hotspot, int hotspotWidth) {
    }

    /**
     * Binds a matrix-grid answer header. Checkbox or radio icons follow mIsSata. The selected
     * flags are turned into a comma list of column names, with flag i naming header i+1. With
     * headers H0 to H3 and flags false, true, true, a SATA card lists "H2, H3" and any other card
     * lists just "H2". The list is shown only while the row is collapsed.
     */
    private void setupMatrixGridAnswerHeader(@NonNull MatrixGridAnswerHeaderHolder holder, int position) {
        MatrixGridInfo matrixGridInfo = getMatrixGridInfo(TYPE_MATRIX_GRID_ANSWER_HEADER, position);
        AnswerAsset answerAsset = matrixGridInfo.answerAsset;
        // Returns early when no answer owns this position, or when the answer has no selection
        // list.
        if (answerAsset == null) {
            return;
        }
        ArrayList<Boolean> selected = answerAsset.getMatrixGridSelected();
        if (selected == null) {
            return;
        }
        holder.itemView.setContentDescription("Answer Index: " + mFlashcardAsset.getAnswers().indexOf(answerAsset));
        StateListDrawable drawable = new StateListDrawable();
        createButtonStates(drawable, mIsSata ? "checkbox_matrix_grid" : "radio_matrix_grid", null);
        holder.answerStatusView.setImageDrawable(drawable);
        ArrayList<String> columnHeaders = mFlashcardAsset.getMatrixGridColumnHeaders();
        StringBuilder selectedList = new StringBuilder();
        boolean isSelected = false;
        for (int index = 0; index < selected.size(); index++) {
            if (selected.get(index)) {
                selectedList.append(selectedList.length() == 0 ? "" : ", ");
                selectedList.append(columnHeaders.get(index + 1));
                isSelected = true;
                if (!mIsSata) {
                    break;
                }
            }
        }
        holder.answerHeaderHolder.setSelected(isSelected);
        holder.answerStatusView.setSelected(isSelected);
        holder.answerStatusView.setContentDescription(isSelected ? "Selected" : "Unselected");
        holder.selectedOptions.setVisibility(View.GONE);
        // Expanded rows show their options as separate rows, so the summary appears only when the
        // row is collapsed.
        if (!answerAsset.isExpanded() && isSelected) {
            holder.selectedOptions.setText(selectedList.toString());
            holder.selectedOptions.setVisibility(View.VISIBLE);
        }
        // The expand arrow is rotated 180 degrees while the row is expanded.
        holder.expandButton.setRotation(answerAsset.isExpanded() ? 180 : 0);
        holder.expandButton.setContentDescription(answerAsset.isExpanded() ? "Expanded" : "Collapsed");
        holder.answerHeaderHolder.setOnClickListener(v -> {
            toggleMatrixGridRow(holder, answerAsset, selected, v);
        });
        renderMatrixGridHeader(holder, answerAsset);
        holder.answerView.setContent(answerAsset, answerAsset.getRawContent());
        holder.answerView.setContentDescription(answerAsset.getText());
    }

    /**
     * Binds one option row under an expanded matrix answer. Its selected state is read from the
     * answer's matrixGridSelected at answerOptionIndex, and it displays the column header text
     * rather than the answer content. Index 0 is passed for the icons, so lettered icon sets use
     * the same letter on every option.
     */
    private void setupMatrixGridAnswerOption(@NonNull MultipleChoiceAnswerHolder holder, int position) {
        MatrixGridInfo matrixGridInfo = getMatrixGridInfo(TYPE_ANSWER, position);
        AnswerAsset answerAsset = matrixGridInfo.answerAsset;
        if (answerAsset == null) {
            return;
        }
        ArrayList<Boolean> selected = answerAsset.getMatrixGridSelected();
        if (selected == null) {
            return;
        }
        holder.itemView.setContentDescription("Answer/Option Index: " + mFlashcardAsset.getAnswers().indexOf(answerAsset) + ":" + matrixGridInfo.answerOptionIndex);
        // Clears any extra image state a previous binding of this recycled view may have set,
        // before the new icon drawable is applied.
        holder.answerStatusView.setImageState(null, false);
        setMultipleChoiceStates(holder.answerStatusView, 0);
        boolean aosSelected = selected.get(matrixGridInfo.answerOptionIndex);
        holder.itemView.setSelected(aosSelected);
        holder.answerStatusView.setSelected(aosSelected);
        holder.answerStatusHolder.setContentDescription(aosSelected ? "Selected" : "Unselected");
        holder.answerView.setTextTypeFace(aosSelected ? Typeface.BOLD : Typeface.NORMAL);
        holder.answerView.setClickable(false);
        renderMatrixGridAnswers(holder, answerAsset, matrixGridInfo.answerOptionIndex);
        holder.answerView.setContent(answerAsset, matrixGridInfo.answerOption);
    }

    /**
     * Binds a multiple-choice or SATA row for answer position-offset. The icon index comes from
     * indexOf, which returns the first equal answer. That index matches answerIndex unless an
     * earlier answer is equal to this one.
     */
    private void setupMultipleChoiceAnswers(@NonNull MultipleChoiceAnswerHolder holder, int position, int answerItemOffset) {
        int answerIndex = position - answerItemOffset;
        AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(answerIndex);
        Debug.v("Multiple choice answer: %s", answerAsset);
        holder.itemView.setContentDescription("Answer row: " + answerIndex);
        holder.answerStatusView.setImageState(null, false);
        setMultipleChoiceStates(holder.answerStatusView, mFlashcardAsset.getAnswers().indexOf(answerAsset));
        boolean isSelected = answerAsset.isSelected();
        holder.itemView.setSelected(isSelected);
        holder.answerStatusView.setSelected(isSelected);
        holder.answerStatusHolder.setContentDescription(isSelected ? "Selected" : "Unselected");
        holder.answerView.setTextTypeFace(isSelected ? Typeface.BOLD : Typeface.NORMAL);
        holder.answerView.setClickable(false);
        setAnswerStatusTag(holder.answerStatusView, position, answerItemOffset, (isSelected ? "selected" : "unselected"));
        renderMultipleChoiceAnswers(holder, answerAsset, position, answerItemOffset);
        holder.answerView.setContent(answerAsset, answerAsset.getRawContent());
    }

    /**
     * Restores the user's number from the flashcard state, if there is one, and takes the unit
     * from the first answer's parsed correct answer. An empty answer list would make get(0) throw.
     */
    private void setupNumericEntryAnswer(@NonNull NumericEntryAnswerHolder holder) {
        Debug.v();
        if (mFlashcardAsset.getFlashcardState() != null) {
            AnswerNumericEntry userAnswer = mFlashcardAsset.getFlashcardState().getRawAnswerDataAsNumericEntry();
            holder.userAnswer.setText(userAnswer.getNumeric());
        }
        AnswerNumericEntry correctAnswer = mFlashcardAsset.getAnswers().get(0).getAnswerAsNumericEntry();
        holder.userAnswerUnit.setText(correctAnswer.getUnit());
        renderNumericEntryAnswer(holder, correctAnswer);
    }

    /**
     * Binds ordered-response row position-offset, using the raw content as both the displayed
     * content and the accessibility description.
     */
    private void setupOrderedResponseAnswers(@NonNull OrderedResponseAnswerHolder holder, int position, int answerItemOffset) {
        AnswerAsset answerAsset = mFlashcardAsset.getAnswers().get(position - answerItemOffset);
        Debug.v("Ordered response answer: %s", answerAsset);
        holder.answerView.setContent(answerAsset, answerAsset.getRawContent());
        holder.answerView.setContentDescription(answerAsset.getRawContent());
        renderOrderedResponseAnswers(holder.answerStatusView, position, answerItemOffset);
    }

    /**
     * Binds the question row. It restores the minimum height saved at recycle time, which is 0
     * before any recycle. The SATA label is hidden for Matrix Grid even when mIsSata is true. The
     * scratchpad button reference is stored for updateCategory.
     */
    private void setupQuestionHolder(@NonNull QuestionHolder holder) {
        Debug.v();
        // protect height
        holder.itemView.setMinimumHeight(holder.holderHeight);
        holder.question.setContent(mFlashcardAsset, mFlashcardAsset.getQuestion());
        boolean sata = mIsSata && !"Matrix Grid".equals(mFlashcardAsset.getQuestionType());
        holder.selectAllThatApply.setVisibility(sata ? View.VISIBLE : View.GONE);
        renderQuestion            (holder);
        renderAttachments         (holder.attachmentHolder         );
        renderCaseButton          (holder.caseButton               );
        renderExhibitButton       (holder.exhibitButton            );
        holder.associationsHolderView.setAssociations(mFlashcardAsset.getAssetAssociables(), "question", mFlashcardAsset.getId(), null);

        mScratchPadButton = holder.scratchPadButton;
        renderScratchpadButton(mScratchPadButton);

        switch (mFlashcardAsset.getQuestionType()) {
            // Ordered Response gets an extra bottom margin by editing the row's existing
            // RecyclerView layout params directly.
            case "Ordered Response": RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                                     layoutParams.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.margin_20);
                                     break;
            // The description encodes the blank-text row count, for example "2::Blank Text
            // Completion" for 6 answers in 3 columns.
            case "Blank Text Completion": holder.questionContainer.setContentDescription((mFlashcardAsset.getAnswers().size() / mFlashcardAsset.getBlankTextColumns()) + "::Blank Text Completion");
                                          break;
        }
    }

    /**
     * Adds one icon state when the named drawable exists. The name is "icon_" + name + suffix +
     * post, so "abcd_radio", "_2" and "_selected" give "icon_abcd_radio_2_selected". A null post
     * uses name as given. A missing resource adds nothing, so matching falls through to later
     * entries. For pressable states, "icon_" + name + "_pressed", which has no suffix, is layered
     * on top if it exists.
     */
    private void setupState(@NonNull StateListDrawable drawable, @NonNull String name, @Nullable String suffix, @Nullable String post, boolean isPressable, int[] states) {
        String icon = "icon_" + name + (suffix == null ? "" : suffix) + post;
        if (post == null) {
            icon = name;
        }
        Debug.v("name: %s", icon);
        int resource = Utils.getResourceDrawableFromString(mContext, icon);
        if (resource > 0) {
            Drawable iconDrawable = ContextCompat.getDrawable(mContext, resource);
            Drawable iconPressed = null;
            if (isPressable) {
                icon = "icon_" + name + "_pressed";
                Debug.v("pressed: %s", icon);
                resource = Utils.getResourceDrawableFromString(mContext, icon);
                if (resource > 0) {
                    iconPressed = ContextCompat.getDrawable(mContext, resource);
                }
            }
            if (iconPressed != null) {
                Drawable[] layers = new Drawable[] {
                        iconDrawable,
                        iconPressed
                };
                // The LayerDrawable draws the pressed icon over the base icon.
                iconDrawable = new LayerDrawable(layers);
            }
            drawable.addState(states, iconDrawable);
        }
    }

    /**
     * Picks the icon family: checkbox when mIsSata is set and radio otherwise, using the lettered
     * abcd variant when mUsesMultipleChoiceLetters is set. Only the lettered variants use the
     * index as a suffix. Index 2 with letters on a non-SATA card gives names such as
     * "icon_abcd_radio_2_selected".
     */
    private void setMultipleChoiceStates(@NonNull ImageView answerStatusView, int index) {
        Debug.v();
        StateListDrawable drawable = new StateListDrawable();
        AnswerButtonType defaultButtonType = mUsesMultipleChoiceLetters ? AnswerButtonType.TYPE_ABCD_RADIO : AnswerButtonType.TYPE_RADIO;
        AnswerButtonType buttonType = mIsSata ? (mUsesMultipleChoiceLetters ? AnswerButtonType.TYPE_ABCD_CHECKBOX : AnswerButtonType.TYPE_CHECKBOX) : defaultButtonType;
        switch (buttonType) {
            case TYPE_RADIO:
                createButtonStates(drawable, "radio", null);
                break;
            case TYPE_CHECKBOX:
                createButtonStates(drawable, "checkbox", null);
                break;
            case TYPE_ABCD_RADIO:
                createButtonStates(drawable, "abcd_radio", "_" + index);
                break;
            case TYPE_ABCD_CHECKBOX:
                createButtonStates(drawable, "abcd_checkbox", "_" + index);
                break;
            default: break;
        }
        answerStatusView.setImageDrawable(drawable);
    }

    /**
     * Navigates to the internal exhibit destination, with the flashcard id as the resource id and
     * the exhibit topics passed along.
     */
    private void showExhibit(ArrayList<TopicAsset> exhibits) {
        Debug.v();
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_exhibit");
        navigationItemAsset.setResourceId(mFlashcardAsset.getId());
        FragmentFactory.setFragment(((FragmentActivity) mContext), navigationItemAsset, exhibits);
    }

    /**
     * Flips expansion before notifying, so getItemCount and getItemViewType already reflect the
     * new layout when RecyclerView asks. The header is rebound, then the option rows directly
     * below it are inserted or removed. The range assumes one selection flag per option column,
     * which is one fewer than the column headers, matching the change in getAnswersItemCount.
     */
    private void toggleMatrixGridRow(MatrixGridAnswerHeaderHolder answerHeaderHolder, AnswerAsset answerAsset, ArrayList<Boolean> selected, View clickedView) {
        int position = answerHeaderHolder.getAdapterPosition();
        boolean isExpanded = answerAsset.isExpanded();
        answerAsset.setExpanded(!isExpanded);
        notifyItemChanged(position);
        if (isExpanded) {
            notifyItemRangeRemoved(position + 1, selected.size());
        } else {
            notifyItemRangeInserted(position + 1, selected.size());
        }
    }

    /**
     * Swaps the category and re-renders the last bound scratchpad button, which only shows it when
     * the new category enables the scratchpad.
     */
    public void updateCategory(@NonNull CategoryAsset categoryAsset) {
        mCategoryAsset = categoryAsset;
        renderScratchpadButton(mScratchPadButton);
    }

    /**
     * Sets the card and computes mIsSata. Blank Text Completion is never SATA. Other types are
     * SATA when they are Single Correct SATA or when Utils.hasMultipleCorrectAnswers says the card
     * has several correct answers. A full data-set change is sent because the row count and types
     * may both differ.
     */
    public void updateFlashcard(@NonNull FlashcardAsset flashcardAsset) {
        mFlashcardAsset = flashcardAsset;
        Debug.v("answers: %d", mFlashcardAsset.getAnswers().size());
        String questionType = mFlashcardAsset.getQuestionType();
        mIsSata = !"Blank Text Completion".equals(questionType)
                && ("Single Correct SATA".equals(questionType) || Utils.hasMultipleCorrectAnswers(mFlashcardAsset));
        notifyDataSetChanged();
    }

    /**
     * Hook called after each answer change from blank-text taps and numeric text edits; it does
     * nothing here.
     */
    void updateSubmitButtonState() {
    }

    /**
     * Gives a blank-text row radio behaviour. Only the tapped answer in its row's range is
     * selected. With row 1 and 3 columns the range is answers 3 to 5, and a tag of 4 selects
     * answer 4 and clears 3 and 5. The row is then notified with its current height as the
     * payload.
     */
    private void updateBlankTextSelection(ViewGroup answerView, int row, int blankTextColumns, int position, BlankTextCompletionAnswerHolder holder, View v) {
        int selectedItem = (int) answerView.getTag();
        for (int i = row * blankTextColumns; i < (row * blankTextColumns) + blankTextColumns; i++) {
            mFlashcardAsset.getAnswers().get(i).setSelected(selectedItem == i);
        }
        notifyItemChanged(position, holder.itemView.getHeight());
        updateSubmitButtonState();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class QuestionHolder extends RecyclerView.ViewHolder {

        /**
         * Views of the question row, looked up once by id when the holder is created.
         */
        View questionContainer;
        ContentSmartView question;
        ViewGroup attachmentHolder;
        Button caseButton;
        Button exhibitButton;
        ViewGroup embedBeforeHolder;
        View scratchPadButton;
        View selectAllThatApply;

        AssetAssociationFlexboxLayout associationsHolderView;

        /**
         * Height saved in onViewRecycled. It stays 0 until the holder is first recycled, so the
         * first bind sets no real minimum.
         */
        int holderHeight;

        QuestionHolder(View itemView) {
            super(itemView);
            questionContainer       = itemView.findViewById(R.id.question_container);
            attachmentHolder        = itemView.findViewById(R.id.attachments_holder);
            embedBeforeHolder       = itemView.findViewById(R.id.embed_before_holder);
            question                = itemView.findViewById(R.id.question);
            caseButton              = itemView.findViewById(R.id.btn_case);
            exhibitButton           = itemView.findViewById(R.id.btn_exhibit);
            scratchPadButton        = itemView.findViewById(R.id.scratchpad_button);
            selectAllThatApply      = itemView.findViewById(R.id.select_all_that_apply);
            associationsHolderView  = itemView.findViewById(R.id.associations_holder);
        }
    }

    class MultipleChoiceAnswerHolder extends RecyclerView.ViewHolder {

        /**
         * Views of a multiple-choice or matrix-option row; several of them are set only by
         * subclass hooks.
         */
        View answerStatusHolder;
        ImageView answerStatusView;
        View answerCompareStatHolder;
        TextView answerCompareStatView;
        ContentSmartView answerView;
        ImageView answerHideView;
        ViewGroup answerRationaleHolder;
        View answerRationaleDivider;
        ContentSmartView answerRationaleView;
        View answerRationaleViewOverlay;

        View answerItem;

        MultipleChoiceAnswerHolder(View itemView) {
            super(itemView);
            answerStatusHolder      = itemView.findViewById(R.id.answer_status_holder);
            answerStatusView        = (ImageView          ) itemView.findViewById(R.id.answer_status_view       );
            answerCompareStatHolder = itemView.findViewById(R.id.answer_compare_stat_holder);
            answerCompareStatView   = (TextView           ) itemView.findViewById(R.id.answer_compare_stat_view  );
            answerView              = (ContentSmartView   ) itemView.findViewById(R.id.answer_view       );
            answerHideView          = (ImageView          ) itemView.findViewById(R.id.answer_hide       );
            answerRationaleHolder   = (ViewGroup          ) itemView.findViewById(R.id.answer_rationale_holder   );
            answerRationaleDivider  = itemView.findViewById(R.id.answer_rationale_divider);
            answerRationaleView     = (ContentSmartView   ) itemView.findViewById(R.id.answer_rationale);
            answerRationaleViewOverlay = itemView.findViewById(R.id.view_overlay);
            answerItem              = itemView.findViewById(R.id.answer_item);
            // Each holder gets its own background instance, because views sharing one
            // StateListDrawable would share its current state.
            answerItem.setBackground(getAnswerHolderBackground());
        }
    }

    class MatrixGridAnswerHeaderHolder extends RecyclerView.ViewHolder {

        /**
         * Views of a matrix-grid answer header row.
         */
        View      answerHeaderHolder;
        ImageView answerStatusView;
        ContentSmartView answerView;
        TextView  selectedOptions;
        ImageView expandButton;

        MatrixGridAnswerHeaderHolder(View itemView) {
            super(itemView);
            answerHeaderHolder = itemView.findViewById(R.id.header_holder);
            answerStatusView   = itemView.findViewById(R.id.answer_status_view);
            answerView         = itemView.findViewById(R.id.answer_view);
            selectedOptions    = itemView.findViewById(R.id.selected_options);
            expandButton       = itemView.findViewById(R.id.expand_button);
            answerView.setClickable(false);
            answerHeaderHolder.setBackground(getAnswerHolderBackground());
            // Activated makes an unselected header show white instead of the accent tint used for
            // unselected answer rows.
            answerHeaderHolder.setActivated(true);
        }
    }

    class HotSpotHolder extends RecyclerView.ViewHolder {

        /**
         * Views of the hotspot answer row; the target views are left to the setupHotspotImageView
         * hook.
         */
        ImageView hotspotImage;
        ImageView hotspotTarget;
        ImageView hotspotTargetCorrect;

        HotSpotHolder(View itemView) {
            super(itemView);
            hotspotImage         = itemView.findViewById(R.id.hotspot_image);
            hotspotTarget        = itemView.findViewById(R.id.hotspot_target);
            hotspotTargetCorrect = itemView.findViewById(R.id.hotspot_target_correct);
        }

    }

    private class BlankTextCompletionAnswerHolder extends RecyclerView.ViewHolder {

        /**
         * Row label and the horizontal container holding one view per blank-text column.
         */
        TextView rowDescription;
        LinearLayout answerChoiceHolder;

        BlankTextCompletionAnswerHolder(View itemView, int blankTextColumns) {
            super(itemView);
            rowDescription     = (TextView     ) itemView.findViewById(R.id.row_description);
            answerChoiceHolder = (LinearLayout ) itemView.findViewById(R.id.answer_choice_holder);
            // Inflates one column view per column when the holder is created, so the column count
            // is fixed for the life of the holder.
            for (int i = 0; i < blankTextColumns; i++) {
                answerChoiceHolder.addView(mLayoutInflater.inflate(R.layout.flashcard_blank_text_completion_answer, answerChoiceHolder, false));
            }
        }

    }

    class NumericEntryAnswerHolder extends RecyclerView.ViewHolder implements TextWatcher {
        /**
         * Correct-answer and user-answer fields for numeric entry; the correct-answer field is
         * always disabled.
         */
        View correctAnswerHolder;
        TextView correctAnswerLabel;
        ImageView correctAnswerStatus;
        EditText correctAnswer;
        TextView correctAnswerUnit;
        View userAnswerHolder;
        TextView userAnswerLabel;
        ImageView userAnswerStatus;
        EditText userAnswer;
        TextView userAnswerUnit;

        NumericEntryAnswerHolder(View itemView, boolean userAnswerIsEnabled) {
            super(itemView);
            correctAnswerHolder = itemView.findViewById(R.id.correct_answer);
            correctAnswerLabel  = correctAnswerHolder.findViewById(R.id.answer_label);
            correctAnswerStatus = correctAnswerHolder.findViewById(R.id.icon_status);
            correctAnswer       = correctAnswerHolder.findViewById(R.id.numeric);
            correctAnswer.setEnabled(false);
            correctAnswerUnit   = correctAnswerHolder.findViewById(R.id.unit);
            userAnswerHolder    = itemView.findViewById(R.id.user_answer);
            userAnswerLabel     = userAnswerHolder .findViewById(R.id.answer_label);
            userAnswerStatus    = userAnswerHolder .findViewById(R.id.icon_status);
            userAnswer          = userAnswerHolder .findViewById(R.id.numeric);
            userAnswerUnit      = userAnswerHolder.findViewById(R.id.unit);
            // Only the editable adapter listens for edits, so the other adapter never writes the
            // state back.
            if (userAnswerIsEnabled) {
                userAnswer.addTextChangedListener(this);
            }
        }

        /**
         * Stores the typed number as the raw answer, or "" when the field is empty or
         * AnswerNumericEntry rejects it. The value is written only when the card has a flashcard
         * state, and the submit hook runs either way.
         */
        @Override
        public void afterTextChanged(Editable s) {
            Debug.v(s);
            String rawAnswerData = "";
            if (!TextUtils.isEmpty(s.toString())) {
                AnswerNumericEntry answerNumericEntry = new AnswerNumericEntry();
                answerNumericEntry.setNumeric(s.toString());
                if (answerNumericEntry.hasValidNumericEntryData()) {
                    rawAnswerData = answerNumericEntry.toString();
                }
            }
            Debug.v("Raw answer: %s", rawAnswerData);
            if (mFlashcardAsset.getFlashcardState() != null) {
                mFlashcardAsset.getFlashcardState().setRawAnswerData(rawAnswerData);
            }
            updateSubmitButtonState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    class FractionNumericEntryAnswerHolder extends RecyclerView.ViewHolder implements TextWatcher {
        /**
         * Correct and user numerator and denominator fields; the correct fields are always
         * disabled.
         */
        View correctAnswerHolder;
        TextView correctAnswerLabel;
        ImageView correctAnswerStatus;
        EditText correctAnswerNumerator;
        EditText correctAnswerDenominator;
        View userAnswerHolder;
        TextView userAnswerLabel;
        ImageView userAnswerStatus;
        EditText userAnswerNumerator;
        EditText userAnswerDenominator;

        FractionNumericEntryAnswerHolder(View itemView, boolean userAnswerIsEnabled) {
            super(itemView);
            correctAnswerHolder     = itemView.findViewById(R.id.correct_answer);
            correctAnswerLabel      = correctAnswerHolder.findViewById(R.id.answer_label);
            correctAnswerStatus     = correctAnswerHolder.findViewById(R.id.icon_status);
            correctAnswerNumerator  = correctAnswerHolder.findViewById(R.id.numerator);
            correctAnswerNumerator.setEnabled(false);
            correctAnswerDenominator= correctAnswerHolder.findViewById(R.id.denominator);
            correctAnswerDenominator.setEnabled(false);
            userAnswerHolder        = itemView.findViewById(R.id.user_answer);
            userAnswerLabel         = userAnswerHolder .findViewById(R.id.answer_label);
            userAnswerStatus        = userAnswerHolder .findViewById(R.id.icon_status);
            userAnswerNumerator     = userAnswerHolder .findViewById(R.id.numerator);
            userAnswerDenominator   = userAnswerHolder .findViewById(R.id.denominator);
            // One watcher serves both fields, so an edit to either field re-reads both.
            if (userAnswerIsEnabled) {
                userAnswerNumerator.addTextChangedListener(this);
                userAnswerDenominator.addTextChangedListener(this);
            }
        }

        /**
         * s is only the field that changed. If that field is empty, "" is stored even when the
         * other field has text. Otherwise both fields are read, and the fraction is stored only if
         * AnswerNumericEntry accepts it. The submit hook runs after either case.
         */
        @Override
        public void afterTextChanged(Editable s) {
            Debug.v(s);
            String rawAnswerData = "";
            if (!TextUtils.isEmpty(s.toString())) {
                AnswerNumericEntry answerNumericEntry = new AnswerNumericEntry();
                answerNumericEntry.setNumerator(userAnswerNumerator.getText().toString());
                answerNumericEntry.setDenominator(userAnswerDenominator.getText().toString());
                if (answerNumericEntry.hasValidFractionalEntryData()) {
                    rawAnswerData = answerNumericEntry.toString();
                }
            }
            Debug.v("Raw answer: %s", rawAnswerData);
            if (mFlashcardAsset.getFlashcardState() != null) {
                mFlashcardAsset.getFlashcardState().setRawAnswerData(rawAnswerData);
            }
            updateSubmitButtonState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    class OrderedResponseAnswerHolder extends RecyclerView.ViewHolder {

        /**
         * Views of an ordered-response row; the content view is made non-clickable at creation.
         */
        View answerHolder;
        ImageView answerStatusView;
        ContentSmartView answerView;

        OrderedResponseAnswerHolder(View itemView) {
            super(itemView);
            answerHolder     = itemView.findViewById(R.id.answer_holder);
            answerStatusView = (ImageView        ) itemView.findViewById(R.id.answer_status_view);
            answerView       = (ContentSmartView ) itemView.findViewById(R.id.answer_view);
            answerView.setClickable(false);
        }

    }

}
