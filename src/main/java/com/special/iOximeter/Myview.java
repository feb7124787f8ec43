/*
 * Custom view that reports touch down, move and up to the console, also logs the down event, and
 * never consumes the event.
 */
package com.special.iOximeter;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class Myview extends View {

	public Myview(final Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();

		switch (action) {

		case MotionEvent.ACTION_DOWN:
			System.out.println("父类点击onTouchEvent");
			Log.i("", "onTouchEvent  ACTION_DOWN");
			break;

		case MotionEvent.ACTION_MOVE:
			System.out.println("父类滑动onTouchEvent");
			break;

		case MotionEvent.ACTION_UP:
			System.out.println("父类放开onTouchEvent");
			break;
	
		}
		// Returning false for ACTION_DOWN leaves the gesture to the parent.
		return false;
	}
}
