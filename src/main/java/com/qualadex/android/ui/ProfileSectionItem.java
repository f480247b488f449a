package com.qualadex.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;
import com.qualadex.android.fragment.UserProfileFragment;

/**
 * One row of a {@link ProfileSection}: a text, an optional description below it, and optionally
 * an info button and an arrow that marks a row leading somewhere.
 */
public class ProfileSectionItem extends LinearLayout {

    private final TextView mText;
    private final TextView mDescription;

    public ProfileSectionItem(@NonNull Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        int padding = getResources().getDimensionPixelSize(R.dimen.global_padding);
        setPadding(padding, padding, padding, padding);
        inflate(context, R.layout.view_profile_section_item, this);
        mText = findViewById(R.id.text);
        mDescription = findViewById(R.id.description);
    }

    public void setText(@Nullable String text) {
        mText.setText(text);
    }

    /**
     * Shows the description below the text; none for null or empty.
     */
    public void setDescription(@Nullable String description) {
        mDescription.setText(description);
        mDescription.setVisibility(TextUtils.isEmpty(description) ? GONE : VISIBLE);
    }

    /**
     * Tells the notification when the row or its info button is tapped.
     *
     * @param selectable whether tapping the row selects it
     * @param showArrow  whether the row shows an arrow (it leads somewhere)
     * @param showInfo   whether the row shows an info button
     */
    public void setNotification(@NonNull UserProfileFragment.ItemNotification notification, boolean selectable, boolean showArrow, boolean showInfo) {
        setOnClickListener(selectable ? view -> notification.onItemSelected(this) : null);
        setClickable(selectable);
        findViewById(R.id.arrow).setVisibility(showArrow ? VISIBLE : GONE);
        findViewById(R.id.info).setVisibility(showInfo ? VISIBLE : GONE);
        findViewById(R.id.info).setOnClickListener(showInfo ? view -> notification.onInfoSelected() : null);
    }
}
