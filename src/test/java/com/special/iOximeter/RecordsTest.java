/*
 * Robolectric tests of the Records screen and what it opens: the chart and report activities, the
 * empty case and swipe-to-delete. Sessions are made through MenuActivity.onReceive with three-byte
 * frames (marker 0x81, SpO2, pulse rate), with the shadow clock stepped a second between readings,
 * and are then saved with the Home buttons. openRecords builds the same three sessions for most
 * tests. Rows are built straight from the list's adapter so their texts and colours can be read,
 * and intents captured from the activity are replayed into Robolectric-built ChartActivity and
 * ReportActivity.
 */
package com.special.iOximeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RecordsTest extends AppTest {

	// Saves one session as Home does: a first reading, start, the readings one second apart, save
	static void recordSession(MenuActivity activity, int[]... readings) {
		// This frame comes before start, and the chart test shows it is not part of the session:
		// the older session holds only 98 / 75 and 89 / 79.
		activity.onReceive(new byte[] { (byte) 0x81, 99, 60 });
		idle();
		activity.findViewById(R.id.startbutton).performClick();
		for (int[] reading : readings) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			// The (byte) cast keeps a value above 127, such as 0x81, as the same bit pattern in a
			// signed byte.
			activity.onReceive(new byte[] { (byte) 0x81, (byte) reading[0], (byte) reading[1] });
			idle();
		}
		activity.findViewById(R.id.savebutton).performClick();
	}

	// Two sessions: the older ends with 89 / 79, the newer holds 95 / 85; a third, saved with no
	// reading, is empty
	MenuActivity openRecords() {
		MenuActivity activity = openMenuActivity();
		recordSession(activity, new int[] { 98, 75 }, new int[] { 89, 79 });
		recordSession(activity, new int[] { 95, 85 });
		// The third session is saved with no readings and must not get a row: the list count
		// checked below is 2, not 3.
		recordSession(activity);
		clickMenuItem(activity, R.string.app_record);
		return activity;
	}

	static ListView list(MenuActivity activity) {
		return (ListView) activity.findViewById(R.id.listView1);
	}

	static View row(MenuActivity activity, int position) {
		ListView list = list(activity);
		// Asks the adapter for a fresh row with no view to reuse, so a test can read any
		// position's texts without depending on which rows the list itself has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsEachSessionNewestFirst() {
		MenuActivity activity = openRecords();
		assertEquals(2, list(activity).getAdapter().getCount());
		// Each row shows its session's last reading: the older session ends with 89 / 79 after 98
		// / 75.
		View newest = row(activity, 0);
		assertEquals("95", text(newest, R.id.textView12));
		assertEquals("85", text(newest, R.id.textView9));
		View older = row(activity, 1);
		assertEquals("89", text(older, R.id.textView12));
		assertEquals("79", text(older, R.id.textView9));
		// The older row's 89 and 79 get these colours, while the deletion test expects the 95 / 85
		// values in opaque black.
		assertEquals(0xFFF70F2A, ((TextView) older.findViewById(R.id.textView12)).getCurrentTextColor());
		assertEquals(0xFFFBB203, ((TextView) older.findViewById(R.id.textView9)).getCurrentTextColor());
		// The date is the recordDate of the newest reading in table '0', the older session's table
		// (the chart test gets Table_line 0 for it), so a row is dated by its last reading.
		assertEquals(MenuActivity.mgr.query_spo2_pr_date("select * from '0' order by recordDate desc")
				.get(0).getTime(), text(older, R.id.textView7));
		assertEquals("default", MenuActivity.mgr.query_record("select * from '0'").get(0).email);

		((RecordFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment")).addData();
		assertEquals("95", text(row(activity, 0), R.id.textView12));
	}

	@Test
	public void noRecordsBeforeAnySession() {
		MenuActivity activity = openMenuActivity();
		clickMenuItem(activity, R.string.app_record);
		assertEquals("no Records", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chartDrawsTheRowsSession() {
		MenuActivity activity = openRecords();
		// imageView2 on the older row opens the chart for that session; the captured intent is
		// then replayed to build a ChartActivity.
		row(activity, 1).findViewById(R.id.imageView2).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(0, intent.getIntExtra("Table_line", -1));
		ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
		// Two records in saving order, 98 / 75 then 89 / 79; the 99 / 60 frame sent before start
		// is not among them.
		assertEquals(2, chart.records.size());
		assertEquals(98, chart.records.get(0).spo2);
		assertEquals(79, chart.records.get(1).pulseRate);
		assertTrue(findByText(chart.getWindow().getDecorView(), chart.records.get(0).getTime()).isShown());
	}

	@Test
	public void reportSumsUpEachSession() {
		MenuActivity activity = openRecords();
		// imageView1 opens the report, which gives min / mean / max per measure for each session.
		// For the older session, SpO2 89 and 98 give 89 / 93.5 / 98, since (98 + 89) / 2 = 93.5,
		// and PR 75 and 79 give 75 / 77.0 / 79.
		row(activity, 0).findViewById(R.id.imageView1).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		// The older session's block is headed by the date its row shows and numbered (2), so it
		// must come after the newer block, numbered (1).
		String date = text(row(activity, 1), R.id.textView7);
		ViewGroup scroll = (ViewGroup) ((ViewGroup) report.findViewById(android.R.id.content)).getChildAt(0);
		String text = ((TextView) scroll.getChildAt(0)).getText().toString();
		int newer = text.indexOf("(1)\nSpO2  95 / 95.0 / 95\nPR  85 / 85.0 / 85");
		assertTrue(text, newer >= 0 && newer < text.indexOf(date + "  (2)\nSpO2  89 / 93.5 / 98\nPR  75 / 77.0 / 79"));
	}

	@Test
	public void deletedSessionStaysGone() {
		MenuActivity activity = openRecords();
		View older = row(activity, 1);
		// A 100-pixel drag to the left, from x 200 to 100, on the standalone row uncovers its
		// delete button; the events go to the row itself, not through the list.
		older.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
		older.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 10, 0));
		older.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0));
		View delete = older.findViewById(R.id.Btn_del);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals(1, list(activity).getAdapter().getCount());
		// The red row, reused for the 95 / 85 one
		list(activity).getAdapter().getView(0, older, list(activity));
		// Passing the old view as convertView checks that the adapter sets both colours back to
		// opaque black for 95 / 85 instead of keeping the older row's colours.
		assertEquals(0xFF000000, ((TextView) older.findViewById(R.id.textView12)).getCurrentTextColor());
		assertEquals(0xFF000000, ((TextView) older.findViewById(R.id.textView9)).getCurrentTextColor());

		// The count after leaving and reopening Records shows that the deletion was kept.
		clickMenuItem(activity, R.string.app_audio);
		clickMenuItem(activity, R.string.app_record);
		assertEquals(1, list(activity).getAdapter().getCount());
		row(activity, 0).findViewById(R.id.imageView2).performClick();
		// The remaining session still opens table 1 after table 0 is deleted, so the tables are
		// not renumbered.
		assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("Table_line", -1));
	}
}
