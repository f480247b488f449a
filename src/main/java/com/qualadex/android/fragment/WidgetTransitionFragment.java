/*
 * Shows the text of a transition banner in a tappable view, and on a tap asks the shared
 * TransitionHelper to check for a message. newInstance stores the banner in the fragment's
 * arguments, and onCreateView reads it back to fill in the text.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.model.transitions.Banner;

/**
 * The transition banner at the top of the first dashboard; a tap shows the transition message due.
 */
public class WidgetTransitionFragment extends BaseFragment {

    private static final String ARGS_BANNER = "args_banner";

    /**
     * Use this instead of the constructor, since onCreateView reads the banner from the arguments,
     * which the system keeps when it re-creates the fragment.
     */
    public static WidgetTransitionFragment newInstance(@NonNull Banner banner) {
        WidgetTransitionFragment fragment = new WidgetTransitionFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_BANNER, banner);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_widget_transition, container, false);
        // requireArguments throws when the fragment was built without newInstance.
        Banner banner = requireArguments().getParcelable(ARGS_BANNER);
        ((TextView) mView.findViewById(R.id.text)).setText(banner.text);
        // The fragment is its own click listener, so a tap anywhere on the banner reaches onClick.
        mView.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        TransitionHelper.getInstance().checkForMessage(mContext);
    }

    /**
     * Left empty, since the banner text is set only once, when the view is created.
     */
    @Override
    public void updateView(int reason) {
    }
}
