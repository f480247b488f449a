/*
 * Lays the argument images out in a vertical list inside a scroll view, each loaded by Picasso
 * from the path the helper returns for its URL. Entries whose path comes back empty are skipped.
 */
package com.qualadex.android.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.Imagery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows a flashcard's images, one under the other.
 */
public class ImagesDialogFragment extends SuperDialogFragment {

    private static final String ARGS_IMAGES = "args_images";

    /**
     * @param images images and image attachments
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ImagesDialogFragment newInstance(@NonNull ArrayList<AssetAssociable> images) {
        Bundle args = new Bundle();
        // The raw cast lets a list typed as AssetAssociable go into a Parcelable list; each
        // element must actually be Parcelable.
        args.putParcelableArrayList(ARGS_IMAGES, (ArrayList) images);
        ImagesDialogFragment fragment = new ImagesDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LinearLayout imagesHolder = new LinearLayout(requireContext());
        imagesHolder.setOrientation(LinearLayout.VERTICAL);
        // The same padding surrounds the list and separates each image from the next one.
        int padding = getResources().getDimensionPixelSize(R.dimen.global_padding);
        imagesHolder.setPadding(padding, padding, padding, padding);
        ArrayList<Parcelable> images = requireArguments().getParcelableArrayList(ARGS_IMAGES);
        for (Parcelable image : images) {
            // Each element is also cast to Imagery, so every item passed in must implement it.
            String url = Utils.getImagePathWithUrlAsDefault(requireContext(), ((Imagery) image).getUrl());
            if (!TextUtils.isEmpty(url)) {
                ImageView imageView = new ImageView(requireContext());
                // The image keeps its aspect ratio when fitted to the dialog's width.
                imageView.setAdjustViewBounds(true);
                imageView.setPadding(0, 0, 0, padding);
                imagesHolder.addView(imageView);
                // Picasso loads the image in the background and fills the view once it is ready.
                Picasso.get().load(url).into(imageView);
            }
        }
        // Scrolling lets the images run taller than the dialog.
        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.addView(imagesHolder);
        return new AlertDialog.Builder(requireContext())
                .setView(scrollView)
                .setPositiveButton(R.string.close, null)
                .create();
    }
}
