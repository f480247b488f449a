package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * A horizontal bar split into coloured segments, one per value, each as wide as its share of the
 * total; the rest of the bar stays in the track colour.
 */
public class ProgressMeter extends View {

    private final Paint mPaint = new Paint();
    private int mTrackColor;
    private int[] mColors = new int[0];
    private int[] mValues = new int[0];
    private int mTotal;

    public ProgressMeter(Context context) {
        this(context, null);
    }

    public ProgressMeter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mTrackColor = ContextCompat.getColor(context, R.color.divider);
    }

    /**
     * The colour of each segment, in the order of the values.
     */
    public void setColors(@NonNull Context context, @ColorRes int... colors) {
        mColors = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            mColors[i] = ContextCompat.getColor(context, colors[i]);
        }
        invalidate();
    }

    /**
     * Shows the values as shares of the total, e.g. total 10 with values 2 and 3 fills a fifth
     * of the bar in the first colour and the next three tenths in the second.
     *
     * @param animate unused: the bar is redrawn at once
     */
    public void updateProgressBar(boolean animate, int total, int... values) {
        Debug.v("total: %d", total);
        mTotal = total;
        mValues = values;
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(mTrackColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        float left = 0;
        for (int i = 0; i < mValues.length && i < mColors.length && mTotal > 0; i++) {
            float width = getWidth() * (float) mValues[i] / mTotal;
            mPaint.setColor(mColors[i]);
            canvas.drawRect(left, 0, left + width, getHeight(), mPaint);
            left += width;
        }
    }
}
