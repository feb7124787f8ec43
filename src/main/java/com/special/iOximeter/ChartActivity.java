/*
 * Loads every reading of one session ordered by recordDate, shows the first reading's time above
 * the chart and gives the rest of a vertical layout to ChartView. Its onDraw finds one scale
 * shared by both series, draws a baseline, then calls drawLine once for SpO2 and once for pulse
 * rate. records is read once in onCreate and used by every redraw.
 */
package com.special.iOximeter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Draws one session's SpO2 (red) and pulse rate (blue) over time, under the session's date. The
 * extra "Table_line" is the session's table number.
 */
public class ChartActivity extends Activity {
	List<Record> records;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extra the first session, table 0, is shown.
		int i_table = getIntent().getIntExtra("Table_line", 0);
		records = new DBManager(this).query_spo2_pr_date("select * from '"
				+ i_table + "' order by recordDate");

		TextView tv_date = new TextView(this);
		tv_date.setTextColor(Color.BLACK);
		// An empty table leaves the date blank, and drawLine then draws an empty path.
		if (records.size() > 0) {
			tv_date.setText(records.get(0).getTime());
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.addView(tv_date);
		// Height 0 with weight 1 gives the chart all the height left under the date.
		layout.addView(new ChartView(this), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
	}

	class ChartView extends View {

		ChartView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Starting at 1 keeps the division in drawLine away from zero when there are no
			// readings or all are 0.
			int i_max = 1;
			for (Record record : records) {
				i_max = Math.max(i_max, Math.max(record.spo2, record.pulseRate));
			}
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextSize(32);
			paint.setColor(Color.BLACK);
			canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
			drawLine(canvas, paint, Color.RED, "SpO2", true, i_max);
			drawLine(canvas, paint, Color.BLUE, "PR", false, i_max);
		}

		// One point per reading, left to right in time order, scaled so i_max reaches the top.
		private void drawLine(Canvas canvas, Paint paint, int color, String label,
				boolean is_spo2, int i_max) {
			Path path = new Path();
			int i_count = records.size();
			for (int i = 0; i < i_count; i++) {
				Record record = records.get(i);
				// Spreads readings over the full width: with 5 readings and width 400, reading 2
				// sits at x = 200. A single reading sits at x = 0.
				float x = i_count > 1 ? (float) i * getWidth() / (i_count - 1) : 0;
				// The top 40 px stay free for the labels: with height 440 and i_max 100, a value
				// of 50 lands at 440 - 50 * 400 / 100 = 240.
				float y = getHeight() - (float) (is_spo2 ? record.spo2
						: record.pulseRate) * (getHeight() - 40) / i_max;
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(label, is_spo2 ? 10 : 120, 32, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			canvas.drawPath(path, paint);
		}
	}
}
