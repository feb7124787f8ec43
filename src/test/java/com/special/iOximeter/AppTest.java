package com.special.iOximeter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens MenuActivity as the login does and stops it after each test, which ends HomeFragment's
 * drawing thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	ActivityController<MenuActivity> menuController;

	// A MenuActivity still open from earlier in the test is stopped first, so that its drawing
	// thread ends too
	MenuActivity openMenuActivity() {
		stopMenuActivity();
		menuController = Robolectric.buildActivity(MenuActivity.class).setup();
		idle();
		return menuController.get();
	}

	// A new process starts with no session number and save mode off
	@Before
	public void newProcess() {
		MenuActivity.Table_num = 0;
		MenuActivity.Save_flag = 0;
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	@After
	public void stopMenuActivity() {
		if (menuController != null && !menuController.get().isDestroyed()) {
			menuController.pause().stop().destroy();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The view under root that shows this text, or null
	static View findByText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = findByText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// Taps the side menu's item with this title
	static void clickMenuItem(MenuActivity activity, int title) {
		((View) findByText(activity.getResideMenu(), activity.getString(title)).getParent())
				.performClick();
		idle();
	}
}
