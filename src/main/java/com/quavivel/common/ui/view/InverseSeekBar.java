package com.quavivel.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.quavivel.R;

/**
 * Progress bar drawn rotated by 180 degrees, with a text label on top.
 */
public class InverseSeekBar extends ProgressBar {
    /**
     * Loaded by every constructor. createFromAsset throws if the asset is missing.
     */
    private static final String TTF = "fonts/DalilaBold.ttf";
    private String text = "77:77";
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Typeface mFace = null;

    /**
     * Instantiates a new inverse seek bar.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public InverseSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFace = Typeface.createFromAsset(getContext().getAssets(), TTF);
        textPaint.setColor(context.getResources().getColor(R.color.kOptionRallyBlue));
        // Raw pixels, not scaled by screen density.
        textPaint.setTextSize(16);
    }
    
    /**
     * Instantiates a new inverse seek bar.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public InverseSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFace = Typeface.createFromAsset(getContext().getAssets(), TTF);
        textPaint.setColor(context.getResources().getColor(R.color.kOptionRallyBlue));
        textPaint.setTextSize(16);
    }

    /**
     * Instantiates a new inverse seek bar.
     *
     * @param context the context
     */
    public InverseSeekBar(Context context) {
        super(context);
        mFace = Typeface.createFromAsset(getContext().getAssets(), TTF);
        textPaint.setColor(context.getResources().getColor(R.color.kOptionRallyBlue));
        textPaint.setTextSize(16);
    }

    /* (non-Javadoc)
     * @see android.widget.ProgressBar#onDraw(android.graphics.Canvas)
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotate the canvas around the middle
        canvas.save();
        // Rotating about the centre reverses the fill direction while staying in bounds.
        // save/restore limits the rotation to the bar, so the label draws upright.
        float py = getHeight() / 2.0f;
        float px = getWidth() / 2.0f;
        canvas.rotate(180f, px, py);
        super.onDraw(canvas);
        canvas.restore();

        textPaint.setAntiAlias(true);
        Rect bounds = new Rect();
        textPaint.setTypeface(mFace);
        // The position comes from the sample "77:77", not from the current text. centerY is
        // negative above the baseline, so y places the sample's middle at the view's middle. For
        // example, bounds -12..0 give y = h/2 + 6.
        textPaint.getTextBounds("77:77", 0, "77:77".length(), bounds);
        int x = bounds.centerX();
        int y = getHeight() / 2 - bounds.centerY();
        canvas.drawText(text, x, y, textPaint);
    }

    /**
     * Sets the text.
     *
     * @param text the new text
     */
    public synchronized void setText(String text) {
        // synchronized with onDraw, so the label does not change mid-draw.
        this.text = text;
        this.drawableStateChanged();
        invalidate();
    }
}
