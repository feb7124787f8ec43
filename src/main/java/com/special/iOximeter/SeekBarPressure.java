package com.special.iOximeter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Holds a low and a high progress for ConfigFragment; the RangeSeekBars are the controls that
 * the user drags.
 */
public class SeekBarPressure extends View {
	private int i_progress_low;
	private int i_progress_high;

	public SeekBarPressure(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgressHigh(int progressHigh) {
		i_progress_high = progressHigh;
	}

	public void setProgressLow(int progressLow) {
		i_progress_low = progressLow;
	}

	public interface OnSeekBarChangeListener {
		void onProgressBefore();

		void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh);

		void onProgressAfter();
	}
}
