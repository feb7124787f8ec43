/*
 * Robolectric tests that drive MenuActivity through its side menu: they open the menu, pick
 * entries, and check the title and fragment that appear. The Setting test drags the SpO2 high
 * limit and switches its alarm on and off, then follows the value into SharedPreferences, the
 * Audio screen and back. Screens that end the process run through exitStatus, which turns
 * System.exit into a returned status so the test keeps running. The language test then reruns the
 * application's onCreate and reopens the activity to see the saved choice take effect.
 */
package com.special.iOximeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.jaygoo.widget.RangeSeekBar;
import com.special.iOximeter.cache.ACache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.Locale;

public class MenuTest extends AppTest {
	/**
	 * Titles of every side-menu entry; the first test checks that each one is visible once the
	 * menu is open, not their order.
	 */
	static final int[] ITEMS = { R.string.app_audio, R.string.app_record, R.string.app_setting,
			R.string.app_member, R.string.app_language, R.string.app_guide, R.string.app_exit };

	// The status that System.exit was called with while running click, or -1
	static int exitStatus(Runnable click) {
		SecurityManager before = System.getSecurityManager();
		// The replacement passes every permission check, so neither the code run by click nor the
		// reset in finally is refused, but it turns an exit into a SecurityException whose message
		// carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			click.run();
			return -1;
		} catch (SecurityException e) {
			// The message is "exit " followed by the status, so the text after those five
			// characters is the number: System.exit(0) gives "exit 0", which returns 0.
			return Integer.parseInt(e.getMessage().substring(5));
		} finally {
			// Runs even when click throws something else, so later tests run under the previous
			// manager.
			System.setSecurityManager(before);
		}
	}

	@Test
	public void sideMenuShowsEachItemsScreen() {
		MenuActivity activity = openMenuActivity();
		// The title bar's left button opens the side menu, and every entry must be visible before
		// one is chosen.
		activity.findViewById(R.id.title_bar_left_menu).performClick();
		for (int item : ITEMS) {
			assertTrue(findByText(activity.getResideMenu(), activity.getString(item)).isShown());
		}
		clickMenuItem(activity, R.string.app_record);
		assertEquals(activity.getString(R.string.config_Record_title), HomeTest.text(activity, R.id.title_main_menu));
		// Choosing an entry also closes the menu, so its items are no longer shown.
		assertFalse(findByText(activity.getResideMenu(), activity.getString(R.string.app_exit)).isShown());
	}

	@Test
	public void alarmLimitIsSavedAndShown() {
		MenuActivity activity = openMenuActivity();
		clickMenuItem(activity, R.string.app_setting);
		RangeSeekBar spo2 = (RangeSeekBar) activity.findViewById(R.id.seekbartg2);
		float y = spo2.getHeight() / 2f;
		// Pressing at the right end takes the high thumb, and moving to nine tenths of the width
		// lowers it, so the shown high limit drops below 100; if it does not, the value becomes
		// the assertion's message.
		spo2.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, spo2.getWidth() - 1, y, 0));
		spo2.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, spo2.getWidth() * 0.9f, y, 0));
		String high = HomeTest.text(activity, R.id.spo2_high_value);
		assertTrue(high, Integer.parseInt(high) < 100);
		// Preferences are read right after the toggle, before any screen change, so the toggle's
		// click alone must write the limit under SPO2_HIGH.
		activity.findViewById(R.id.tb_spo2_high).performClick();
		assertEquals(Integer.parseInt(high), activity.getSharedPreferences("SAVEUSERINFO", 0).getInt("SPO2_HIGH", 0));

		// Audio then shows the same limit; reopening Setting brings back the dragged value and the
		// checked toggle, while the untouched low limit stays at 85.
		clickMenuItem(activity, R.string.app_audio);
		assertEquals(high, HomeTest.text(activity, R.id.text_spo2_high));
		clickMenuItem(activity, R.string.app_setting);
		assertEquals(high, HomeTest.text(activity, R.id.spo2_high_value));
		assertTrue(((ToggleButton) activity.findViewById(R.id.tb_spo2_high)).isChecked());
		assertEquals("85", HomeTest.text(activity, R.id.spo2_low_value));

		// Switching the alarm off survives a reopening of Setting, and Audio then shows 100 in
		// place of the dragged limit.
		activity.findViewById(R.id.tb_spo2_high).performClick();
		clickMenuItem(activity, R.string.app_setting);
		assertFalse(((ToggleButton) activity.findViewById(R.id.tb_spo2_high)).isChecked());
		clickMenuItem(activity, R.string.app_audio);
		assertEquals("100", HomeTest.text(activity, R.id.text_spo2_high));
	}

	@Test
	public void languageIsSavedAndAppliedOnTheNextStart() {
		final MenuActivity activity = openMenuActivity();
		// The device's own locale, English with a country
		Configuration config = activity.getResources().getConfiguration();
		config.locale = Locale.US;
		activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
		clickMenuItem(activity, R.string.app_language);
		final ListView languages = (ListView) activity.findViewById(R.id.myArrayList);
		// With the device in en-US, the list names the languages in English, with Chinese at
		// position 0 and Spanish at 2.
		assertEquals("Chinese", languages.getAdapter().getItem(0));
		assertEquals("Spanish", languages.getAdapter().getItem(2));
		// The exit throws inside the click handler, so anything the handler does after System.exit
		// is skipped; the checks below show that saving "zh" and starting MenuActivity both happen
		// before it.
		assertEquals(0, exitStatus(new Runnable() {
			public void run() {
				languages.performItemClick(null, 0, 0);
			}
		}));
		assertEquals("zh", ACache.get(activity, "language").getAsString("language"));
		assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The old activity is stopped and the application's onCreate is run again to act as a
		// fresh process; the device is still set to en-US, so the Chinese title and menu text can
		// only come from the saved choice.
		stopMenuActivity();
		RuntimeEnvironment.getApplication().onCreate(); // the new process
		MenuActivity restarted = openMenuActivity();
		assertEquals("血氧仪", HomeTest.text(restarted, R.id.title_main_menu));
		assertTrue(findByText(restarted.getResideMenu(), "记录") != null);
	}

	@Test
	public void membersListsTheRegisteredAccounts() {
		// Two accounts are registered before the activity opens, and the Member screen must list
		// exactly these, in registration order.
		LoginTest.register("ann@example.com", "secret");
		LoginTest.register("bob@example.com", "pw");
		MenuActivity activity = openMenuActivity();
		clickMenuItem(activity, R.string.app_member);
		assertEquals(activity.getString(R.string.app_member), HomeTest.text(activity, R.id.title_main_menu));
		// The member list is taken as the first child of the main_fragment container.
		ListView members = (ListView) ((ViewGroup) activity.findViewById(R.id.main_fragment)).getChildAt(0);
		assertEquals(2, members.getAdapter().getCount());
		assertEquals("ann@example.com", members.getAdapter().getItem(0));
		assertEquals("bob@example.com", members.getAdapter().getItem(1));
	}

	@Test
	public void guideShowsTheUserGuide() {
		MenuActivity activity = openMenuActivity();
		clickMenuItem(activity, R.string.app_guide);
		assertEquals(activity.getString(R.string.app_guide), HomeTest.text(activity, R.id.title_main_menu));
		// The guide text is looked for only inside main_fragment, so it must be shown there and
		// not merely somewhere in the window.
		assertTrue(findByText(activity.findViewById(R.id.main_fragment), activity.getString(R.string.user_guide)).isShown());
	}

	@Test
	public void exitEndsTheApp() {
		final MenuActivity activity = openMenuActivity();
		// Exit must call System.exit(0); exitStatus keeps that call from ending the test JVM.
		assertEquals(0, exitStatus(new Runnable() {
			public void run() {
				clickMenuItem(activity, R.string.app_exit);
			}
		}));
		menuController = null; // Exit has destroyed it already
	}
}
