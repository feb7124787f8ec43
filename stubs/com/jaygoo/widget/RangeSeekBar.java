/*
 * Stand-in for Jay-Goo's RangeSeekBar, which no registry here serves: only the members that
 * ConfigFragment calls, written from that caller. Its range is 0 to the layout's android:max.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with a low and a high thumb. Dragging a thumb moves its value (the low never past the
 * high) and tells the listener with isFromUser true; setValue tells it with false.
 */
public class RangeSeekBar extends View {
    private float mMax;
    private float mLow = 0;
    private float mHigh;
    private boolean mDragLow;
    private OnRangeChangedListener mListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMax = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
        mHigh = mMax;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        mListener = listener;
    }

    public void setValue(float min, float max) {
        mLow = min;
        mHigh = max;
        invalidate();
        if (mListener != null) {
            mListener.onRangeChanged(this, mLow, mHigh, false);
        }
    }

    private float radius() {
        return getHeight() / 4f;
    }

    private float toX(float value) {
        return radius() + value / mMax * (getWidth() - 2 * radius());
    }

    private float toValue(float x) {
        float value = (x - radius()) / (getWidth() - 2 * radius()) * mMax;
        return Math.round(Math.max(0, Math.min(mMax, value)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        mPaint.setStrokeWidth(radius() / 2);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(0), y, toX(mMax), y, mPaint);
        mPaint.setColor(Color.rgb(30, 136, 229));
        canvas.drawLine(toX(mLow), y, toX(mHigh), y, mPaint);
        canvas.drawCircle(toX(mLow), y, radius(), mPaint);
        canvas.drawCircle(toX(mHigh), y, radius(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float toLow = Math.abs(x - toX(mLow));
            float toHigh = Math.abs(x - toX(mHigh));
            mDragLow = toLow < toHigh || (toLow == toHigh && x < toX(mLow));
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        float value = toValue(x);
        if (mDragLow) {
            mLow = Math.min(value, mHigh);
        } else {
            mHigh = Math.max(value, mLow);
        }
        invalidate();
        if (mListener != null) {
            mListener.onRangeChanged(this, mLow, mHigh, true);
        }
        return true;
    }

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser);
    }
}
