package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;

/**
 * Draws a one-pixel divider under each row of a vertical list, except under rows whose view id
 * {@link #isIgnoreViewId(int)} names.
 */
public class RecyclerViewListDivider extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();

    public RecyclerViewListDivider(@NonNull Context context) {
        mPaint.setColor(ContextCompat.getColor(context, R.color.divider));
    }

    /**
     * Whether a row with this view id gets no divider.
     */
    protected boolean isIgnoreViewId(int viewId) {
        return false;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, isIgnoreViewId(view.getId()) ? 0 : 1);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isIgnoreViewId(child.getId())) {
                canvas.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, mPaint);
            }
        }
    }
}
