/*
 * Builds an alert dialog that shows a CaseAsset's content in a padded scroll view, with a single
 * Close button. The title is the case's button text, or the case_study string when that text is
 * empty. newInstance packs the case and the flashcard id into the arguments, so the dialog can be
 * rebuilt from them after the fragment is recreated; the flashcard id is only logged.
 */
package com.qualadex.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CaseAsset;
import com.qualadex.android.ui.ContentSmartView;

/**
 * Shows the case a flashcard's question is about.
 */
public class CaseDialogFragment extends SuperDialogFragment {

    private static final String ARGS_CASE = "args_case";
    private static final String ARGS_FLASHCARD_ID = "args_flashcard_id";

    /**
     * @param flashcardId the card the case is opened from
     */
    public static CaseDialogFragment newInstance(@NonNull CaseAsset caseAsset, @NonNull String flashcardId) {
        // The case travels in the arguments, not in fields, so it is still there when the
        // FragmentManager recreates the fragment.
        Bundle args = new Bundle();
        args.putParcelable(ARGS_CASE, caseAsset);
        args.putString(ARGS_FLASHCARD_ID, flashcardId);
        CaseDialogFragment fragment = new CaseDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        CaseAsset caseAsset = requireArguments().getParcelable(ARGS_CASE);
        Debug.v("case: %s, flashcard: %s", caseAsset, requireArguments().getString(ARGS_FLASHCARD_ID));
        // The content sits inside a ScrollView, so a long case scrolls within the dialog instead
        // of being cut off.
        ContentSmartView content = new ContentSmartView(requireContext());
        content.setContent(caseAsset, caseAsset.getRawContent());
        int padding = getResources().getDimensionPixelSize(R.dimen.global_padding);
        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.setPadding(padding, padding, padding, padding);
        scrollView.addView(content);
        // The Close button has a null listener, so a tap only dismisses the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(TextUtils.isEmpty(caseAsset.getButtonText()) ? getString(R.string.case_study) : caseAsset.getButtonText())
                .setView(scrollView)
                .setPositiveButton(R.string.close, null)
                .create();
    }
}
