package com.qualadex.android.dialog;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs: hands the result a dialog closes with to its dismiss listener.
 */
public class SuperDialogFragment extends DialogFragment {

    /**
     * Told the result a dialog closed with.
     */
    public interface OnDismissListener {
        /**
         * @param result what the dialog closed with; null for no change
         */
        void onDismiss(@Nullable String result);
    }

    private OnDismissListener mOnDismissListener;

    /**
     * Sets the listener told the result when the dialog closes with one.
     */
    public void setOnDismissListener(@Nullable OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * Closes the dialog and hands the result to the dismiss listener.
     */
    public void dismiss(@Nullable String result) {
        dismiss();
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(result);
        }
    }
}
