/*
 * Runs one aggregate query per session table, from the newest down to 0, and appends a block for
 * each table that has rows. The whole report is then shown in one scrolling TextView.
 */
package com.special.iOximeter;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * For each saved session, newest first: the date of its newest reading, how many readings it
 * holds, and the lowest, average and highest SpO2 and pulse rate.
 */
public class ReportActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DBManager mgr = new DBManager(this);
		StringBuilder str_report = new StringBuilder("SpO2 / PR: min / avg / max\n\n");
		// Tables are named by number, so with Table_num 3 tables 2, 1 and 0 are read in that
		// order.
		for (int i_table = MenuActivity.Table_num - 1; i_table >= 0; i_table--) {
			Cursor c = mgr.queryTheCursor("select max(recordDate), count(*), min(spo2), avg(spo2),"
					+ " max(spo2), min(pulseRate), avg(pulseRate), max(pulseRate) from '"
					+ i_table + "'");
			// A table with no rows is skipped, as its min, avg and max would be null.
			if (c.moveToFirst() && c.getInt(1) > 0) {
				// Two readings of SpO2 95 and 97 print as 95 / 96.0 / 97; the count goes in
				// brackets after the date.
				str_report.append(String.format("%s  (%d)\nSpO2  %d / %.1f / %d\nPR  %d / %.1f / %d\n\n",
						c.getString(0), c.getInt(1), c.getInt(2), c.getDouble(3), c.getInt(4),
						c.getInt(5), c.getDouble(6), c.getInt(7)));
			}
			c.close();
		}

		TextView textView = new TextView(this);
		textView.setTextColor(Color.BLACK);
		textView.setPadding(32, 32, 32, 32);
		textView.setText(str_report);
		ScrollView scrollView = new ScrollView(this);
		scrollView.setBackgroundColor(Color.WHITE);
		scrollView.addView(textView);
		setContentView(scrollView);
	}
}
