package com.qualadex.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;

/**
 * A group of rows on the profile screens, under an optional title.
 */
public class ProfileSection extends LinearLayout {

    private final TextView mTitle;

    public ProfileSection(@NonNull Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_profile_section, this);
        mTitle = findViewById(R.id.title);
    }

    /**
     * Shows the title above the rows; none for null or empty.
     */
    public void setTitle(@Nullable String title) {
        mTitle.setText(title);
        mTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    /**
     * Adds a row below the others.
     */
    public void addItem(@NonNull ProfileSectionItem item) {
        addView(item);
    }
}
