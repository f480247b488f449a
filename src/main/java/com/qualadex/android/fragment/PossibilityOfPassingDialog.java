package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.qualadex.android.R;
import com.qualadex.android.dialog.SuperDialogFragment;
import com.qualadex.android.loader.PossibilityOfPassingLoader;

/**
 * The possibility of passing dialogs: the message about the estimate
 * ({@code fragment_possibility_of_passing_message}), whose button goes on to the statistics, and
 * the statistics ({@code fragment_possibility_of_passing_stats}).
 */
public class PossibilityOfPassingDialog extends SuperDialogFragment {

    private static final String ARGS_DATA = "data";
    private static final String ARGS_LAYOUT_RES_ID = "layout_res_id";

    private PossibilityOfPassingLoader.Data mData;
    private int mLayoutResId;
    private WidgetPossibilityOfPassingFragment.Notification mNotification;

    /**
     * @param notification told to show the statistics when the message dialog's button is pressed
     */
    public static DialogFragment newInstance(@NonNull PossibilityOfPassingLoader.Data data, @LayoutRes int layoutResId,
                                             @Nullable WidgetPossibilityOfPassingFragment.Notification notification) {
        PossibilityOfPassingDialog dialog = new PossibilityOfPassingDialog();
        // The data and layout go in the arguments, so a dialog the system rebuilds shows the same.
        Bundle args = new Bundle();
        args.putSerializable(ARGS_DATA, data);
        args.putInt(ARGS_LAYOUT_RES_ID, layoutResId);
        dialog.setArguments(args);
        dialog.mNotification = notification;
        return dialog;
    }

    /**
     * Hands a dialog the system rebuilt its callback again; only the message dialog has one.
     */
    public void setNotification(@Nullable WidgetPossibilityOfPassingFragment.Notification notification) {
        if (requireArguments().getInt(ARGS_LAYOUT_RES_ID) == R.layout.fragment_possibility_of_passing_message) {
            mNotification = notification;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (PossibilityOfPassingLoader.Data) requireArguments().getSerializable(ARGS_DATA);
        mLayoutResId = requireArguments().getInt(ARGS_LAYOUT_RES_ID);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(mLayoutResId, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.possibility_of_passing);
        boolean message = mLayoutResId == R.layout.fragment_possibility_of_passing_message;
        ((TextView) view.findViewById(R.id.message)).setText(message ? getString(R.string.possibility_of_passing_beta) : mData.statsInfo);
        view.findViewById(R.id.button).setOnClickListener(v -> {
            dismiss();
            if (mNotification != null) {
                mNotification.showStatsDialog(mData);
            }
        });
        return view;
    }
}
