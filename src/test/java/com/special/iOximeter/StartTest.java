/*
 * Runs the real start-up path without AppTest and checks that the launcher is LoginActivity with
 * its login form visible; the printed tree is only for reading in the test output.
 */
package com.special.iOximeter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, MyApplication and then the manifest's launcher activity, and
 * prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void start() throws Exception {
		// The activity comes from the manifest's launcher entry, not from a class named in the
		// test.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.special.iOximeter");
		// asSubclass fails with ClassCastException if the manifest names a class that is not an
		// Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume, so its views are attached
		// and isShown can be checked.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("\nStarted " + RuntimeEnvironment.getApplication().getClass().getSimpleName()
				+ ", then " + launcher.getSimpleName() + ". The screen shows:");
		print(activity.getWindow().getDecorView(), "  ");

		assertTrue(activity instanceof LoginActivity);
		for (int id : new int[] { R.id.username, R.id.password, R.id.checkBox1, R.id.btn_login,
				R.id.btn_register }) {
			assertTrue(activity.findViewById(id).isShown());
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only TextViews, including subclasses such as buttons and edit fields, are printed, and
		// groups are walked into; the indent never grows, so the listing is flat.
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			System.out.println(indent + view.getClass().getSimpleName() + " \"" + textView.getText()
					+ "\"" + (textView.getHint() != null ? " hint \"" + textView.getHint() + "\"" : ""));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
