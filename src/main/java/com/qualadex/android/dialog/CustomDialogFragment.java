/*
 * Shows a dialog built from dialog_custom, with an icon from a drawable resource or from an
 * address loaded by Picasso, and a title with an optional size. Below these come a subtitle that
 * is hidden when empty and optional positive and neutral buttons. Builder creates the fragment up
 * front and writes each setting straight into its fields; create returns that same instance, and
 * show adds it to the activity's fragment manager. onCreateDialog reads the fields only when the
 * dialog is built, so every setting must be made before show.
 */
package com.qualadex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.R;
import com.squareup.picasso.Picasso;

/**
 * The app's message dialog: an optional icon, a title, a subtitle and up to two buttons, put
 * together with a {@link Builder}.
 */
public class CustomDialogFragment extends SuperDialogFragment {

    /**
     * This is the context given to the Builder; show casts it to FragmentActivity, so it must be
     * one.
     */
    private Context mContext;
    /**
     * Zero means no drawable resource; when both this and mIconUrl are unset, the icon's
     * visibility is left untouched.
     */
    private int mIconResId;
    private String mIconUrl;
    /**
     * Zero keeps the layout's icon size; any other value sets both width and height from that
     * dimension.
     */
    private int mIconSizeResId;
    private CharSequence mTitle;
    /**
     * Zero keeps the layout's title text size.
     */
    private int mTitleSizeResId;
    private CharSequence mSubTitle;
    /**
     * Null leaves the positive button out; a null listener still adds the button, which then only
     * dismisses the dialog.
     */
    private CharSequence mPositiveText;
    private DialogInterface.OnClickListener mPositiveListener;
    /**
     * Null leaves the neutral button out, with the same listener rule as the positive button.
     */
    private CharSequence mNeutralText;
    private DialogInterface.OnClickListener mNeutralListener;

    /**
     * Shows the dialog in the activity the builder was given.
     */
    public void show() {
        // The tag is the class's simple name, "CustomDialogFragment".
        show(((FragmentActivity) mContext).getSupportFragmentManager(), CustomDialogFragment.class.getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // There is no parent yet because the AlertDialog attaches this view itself through
        // setView.
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_custom, null);
        ImageView icon = view.findViewById(R.id.icon);
        // The icon shows when either source is set, and the drawable resource wins when both are:
        // setIcon plus setIconUrl shows the resource and never loads the address.
        if (mIconResId != 0 || !TextUtils.isEmpty(mIconUrl)) {
            icon.setVisibility(View.VISIBLE);
            if (mIconSizeResId != 0) {
                // Width and height get the same pixel size, which gives a square icon, and they
                // are set before the dialog is laid out.
                int size = getResources().getDimensionPixelSize(mIconSizeResId);
                icon.getLayoutParams().width = size;
                icon.getLayoutParams().height = size;
            }
            if (mIconResId != 0) {
                icon.setImageResource(mIconResId);
            } else {
                Picasso.get().load(mIconUrl).into(icon);
            }
        }
        TextView title = view.findViewById(R.id.title);
        title.setText(mTitle);
        if (mTitleSizeResId != 0) {
            // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX; the
            // default sp unit would scale it a second time.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(mTitleSizeResId));
        }
        TextView subTitle = view.findViewById(R.id.subtitle);
        subTitle.setText(mSubTitle);
        // An empty or null subtitle is hidden so it takes no space.
        subTitle.setVisibility(TextUtils.isEmpty(mSubTitle) ? View.GONE : View.VISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setView(view);
        // Only null omits the button; an empty string still adds a button with no label.
        if (mPositiveText != null) {
            builder.setPositiveButton(mPositiveText, mPositiveListener);
        }
        if (mNeutralText != null) {
            builder.setNeutralButton(mNeutralText, mNeutralListener);
        }
        return builder.create();
    }

    /**
     * Puts a {@link CustomDialogFragment} together.
     */
    public static class Builder {
        /**
         * The builder holds one fragment from the start, so calling create twice returns the same
         * fragment.
         */
        private final CustomDialogFragment mDialog = new CustomDialogFragment();

        /**
         * @param context the activity the dialog shows in
         */
        public Builder(@NonNull Context context) {
            // The context is stored before any setter runs, which the resource-id setters need in
            // order to resolve their strings.
            mDialog.mContext = context;
        }

        public Builder setIcon(@DrawableRes int iconResId) {
            mDialog.mIconResId = iconResId;
            return this;
        }

        /**
         * An icon loaded from the given address; none when null.
         */
        public Builder setIconUrl(@Nullable String iconUrl) {
            mDialog.mIconUrl = iconUrl;
            return this;
        }

        public Builder setIconSize(@DimenRes int iconSizeResId) {
            mDialog.mIconSizeResId = iconSizeResId;
            return this;
        }

        public Builder setTitle(@StringRes int titleResId) {
            // The resource is resolved at once with the builder's context, then stored as plain
            // text.
            return setTitle(mDialog.mContext.getString(titleResId));
        }

        public Builder setTitle(@Nullable String title) {
            mDialog.mTitle = title;
            return this;
        }

        public Builder setTitleSize(@DimenRes int titleSizeResId) {
            mDialog.mTitleSizeResId = titleSizeResId;
            return this;
        }

        public Builder setSubTitle(@StringRes int subTitleResId) {
            // getText keeps any styling in the string resource, unlike getString in setTitle.
            return setSubTitle(mDialog.mContext.getText(subTitleResId));
        }

        /**
         * A subtitle written in HTML, e.g. a privacy policy.
         */
        public Builder setSubTitle(@Nullable String subTitle) {
            // The ternary's type is Spanned, so this calls the CharSequence overload rather than
            // itself; null passes through, and the subtitle is then hidden.
            return setSubTitle(subTitle != null ? Html.fromHtml(subTitle, Html.FROM_HTML_MODE_LEGACY) : null);
        }

        public Builder setSubTitle(@Nullable CharSequence subTitle) {
            mDialog.mSubTitle = subTitle;
            return this;
        }

        public Builder setPositiveButton(@StringRes int textResId, @Nullable DialogInterface.OnClickListener listener) {
            return setPositiveButton(mDialog.mContext.getString(textResId), listener);
        }

        public Builder setPositiveButton(@Nullable String text, @Nullable DialogInterface.OnClickListener listener) {
            mDialog.mPositiveText = text;
            mDialog.mPositiveListener = listener;
            return this;
        }

        /**
         * Unlike setPositiveButton, this has no String overload, so the text is resolved and
         * stored right here.
         */
        public Builder setNeutralButton(@StringRes int textResId, @Nullable DialogInterface.OnClickListener listener) {
            mDialog.mNeutralText = mDialog.mContext.getString(textResId);
            mDialog.mNeutralListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            // Goes to the fragment's own setCancelable, which applies to the dialog it creates.
            mDialog.setCancelable(cancelable);
            return this;
        }

        public CustomDialogFragment create() {
            return mDialog;
        }
    }
}
