/*
 * Shows a finger-drawing pad sized to half the screen height, layered over a PNG stored in the
 * app's files directory under the flashcard state's local image name. The drawing view paints the
 * stored bitmap first and then one path that gathers every stroke. Save renders the whole view,
 * including its white background, back into that file. Clear deletes the file. When the editable
 * argument is false, the view ignores touches and only shows the stored image.
 */
package com.qualadex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.FlashcardState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A scratchpad for working out a flashcard: the user draws with a finger. The drawing is kept on
 * the device under the state's local image name until it is uploaded, and shown again next time.
 */
public class DrawDialogFragment extends SuperDialogFragment {

    private static final String ARGS_FLASHCARD_STATE = "args_flashcard_state";
    private static final String ARGS_EDITABLE = "args_editable";

    /**
     * @param editable whether the user can draw, or only sees the drawing
     */
    public static DrawDialogFragment newInstance(@NonNull FlashcardState flashcardState, boolean editable) {
        Bundle args = new Bundle();
        args.putParcelable(ARGS_FLASHCARD_STATE, flashcardState);
        args.putBoolean(ARGS_EDITABLE, editable);
        DrawDialogFragment fragment = new DrawDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FlashcardState flashcardState = requireArguments().getParcelable(ARGS_FLASHCARD_STATE);
        // The local image name is resolved relative to the app's private files directory.
        File file = new File(requireContext().getFilesDir(), flashcardState.getLocalImageUrl());
        // The stored bitmap is decoded only when the file exists; otherwise the pad starts blank.
        DrawView drawView = new DrawView(requireContext(), file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null);
        // A disabled view refuses touches in onTouchEvent, which makes the dialog view-only.
        drawView.setEnabled(requireArguments().getBoolean(ARGS_EDITABLE));
        // Half the screen height in pixels, for example 1000 on a 2000-pixel-high display.
        drawView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().heightPixels / 2));
        // Save overwrites the file with what is on screen. Clear removes the file, so the next
        // opening starts blank. Cancel leaves the file untouched.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.scratchpad)
                .setView(drawView)
                .setPositiveButton(R.string.save, (dialog, which) -> drawView.save(file))
                .setNeutralButton(R.string.clear, (dialog, which) -> file.delete())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Draws the strokes of a finger over the earlier drawing.
     */
    static class DrawView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * A single path holds every stroke made while the dialog is open; each new touch adds a
         * subpath to it.
         */
        private final Path mPath = new Path();
        /**
         * The earlier drawing, drawn under the new strokes; null when no file existed.
         */
        @Nullable
        private final Bitmap mDrawing;

        DrawView(@NonNull Context context, @Nullable Bitmap drawing) {
            super(context);
            mDrawing = drawing;
            mPaint.setColor(ContextCompat.getColor(context, R.color.text_primary));
            mPaint.setStyle(Paint.Style.STROKE);
            // Three density-independent pixels, for example 6 px on a device with density 2.0.
            mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false lets a disabled view pass the touch on without drawing.
            if (!isEnabled()) {
                return false;
            }
            // A press starts a new subpath at the finger; every other action, including the lift,
            // extends a straight line to the current point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPath.moveTo(event.getX(), event.getY());
            } else {
                mPath.lineTo(event.getX(), event.getY());
            }
            // Requests a redraw so the stroke appears while the finger moves.
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(@NonNull Canvas canvas) {
            super.onDraw(canvas);
            // The old bitmap is placed at the top-left at its own pixel size, and the strokes are
            // drawn over it.
            if (mDrawing != null) {
                canvas.drawBitmap(mDrawing, 0, 0, null);
            }
            canvas.drawPath(mPath, mPaint);
        }

        /**
         * Keeps the drawing as a PNG in the file.
         */
        void save(@NonNull File file) {
            // createBitmap rejects zero sizes, so a view not yet laid out still yields a 1x1
            // bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            // draw also paints the white background, so the saved PNG is opaque.
            draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // A write failure is only logged; the caller is not told.
                Debug.w(e);
            }
        }
    }
}
