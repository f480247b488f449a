/*
 * Shows one interactive case study grouping: its HTML-formatted name, plus a state icon when
 * purchased or a lock when not. Tapping opens the grouping if it is purchased and shows the
 * upgrade screen otherwise.
 */
package com.qualadex.android.viewholder;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.GroupingAsset;

public class InteractiveCaseStudyListItem  extends BaseViewHolder {

    private final TextView mContent;
    private final ImageView mIcon;
    private final TextView mIconText;

    public InteractiveCaseStudyListItem(
            @NonNull Context context,
            @NonNull ViewGroup parent) {

        this(LayoutInflater.from(context).inflate(
                R.layout.interactive_case_study_list_item,
                parent,
                false));
    }

    @Override
    public <T> void bindAsset(@NonNull Context context, @NonNull T asset) {
        Debug.v();
        GroupingAsset groupingAsset = (GroupingAsset) asset;

        // The name is parsed as HTML, so tags in it format the text instead of appearing
        // literally.
        mContent.setText(Html.fromHtml(groupingAsset.getName()));
        // Hidden up front so only the state-2 branch shows the label, which also resets it on
        // recycled rows.
        mIconText.setVisibility(View.GONE);

        if (groupingAsset.isPurchased()) {
            // Only states 2, 1 and 4 set an icon. Any other state keeps whatever icon the view
            // already holds.
            switch (groupingAsset.getState()) {
                case 2:
                    mIconText.setText(R.string.continue_button);
                    mIconText.setVisibility(View.VISIBLE);
                    mIcon.setImageResource(R.drawable.ic_card_arrow);
                    break;

                case 1:
                    mIcon.setImageResource(R.drawable.ic_card_arrow);
                    break;

                case 4:
                    mIcon.setImageResource(R.drawable.ic_target_correct);
                    break;
            }
        } else {
            // For groupings not purchased, the lock icon takes the place of any state icon.
            mIcon.setImageResource(R.drawable.icon_lock_library);
            mIcon.setContentDescription("lock");
        }

        // Purchase status is read again at tap time instead of being captured at bind time.
        itemView.setOnClickListener(v -> {
            if (groupingAsset.isPurchased()) {
                Utils.openGrouping(context, groupingAsset);
            } else {
                FragmentFactory.showUpgradeScreen(context, null, null);
            }
        });
    }

    private InteractiveCaseStudyListItem(@NonNull View itemView) {
        super(itemView);
        Debug.v();

        mContent = itemView.findViewById(R.id.content);
        mIcon = itemView.findViewById(R.id.icon);
        mIconText = itemView.findViewById(R.id.icon_text);
    }
}
