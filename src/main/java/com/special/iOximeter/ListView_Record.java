/*
 * Adapts a list of record maps into list rows that show the "SPO2", "PR" and "Date" strings, with
 * chart, report and delete buttons on each row. getView reuses inflated rows through a ViewHolder
 * kept in the view's tag, then binds the data and attaches fresh listeners for the current
 * position. A per-row touch listener compares the press and release x positions to reveal that
 * row's delete button. The adapter-wide curDel_btn field remembers the last revealed button so the
 * next press hides it. Deleting removes the database row by its "Table" id, then the list entry,
 * then redraws the list.
 */
package com.special.iOximeter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

public class ListView_Record extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;
	/**
	 * x is set on ACTION_DOWN and compared with ux on ACTION_UP; both are adapter fields, so every
	 * row shares them.
	 */
	private float x; // 按下的坐标x轴位置
	private float ux; // 放开的坐标X轴位置

	public ListView_Record(Context context, List<Map<String, Object>> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Swaps the backing list reference and calls notifyDataSetChanged so the ListView asks for
	 * getCount and getView again.
	 */
	public void refresh(List<Map<String, Object>> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		Log.v("getItem", String.valueOf(position));
		return position;
	}

	@Override
	public long getItemId(int position) {

		// The row id is the Integer stored under "Table"; a missing value throws when it is
		// unboxed to long, and a value of another type fails the cast. The chart and delete
		// handlers both rely on this id.
		return (Integer) mList.get(position).get("Table");
	}

	/**
	 * Caches the child views found once per inflated row, so binding a recycled row skips
	 * findViewById.
	 */
	public static class ViewHolder {
		public TextView textView_spo2;
		public TextView textView_pr;
		public TextView textView_date;
		public TextView textView_email;
		public ImageButton button_report;
		public ImageButton button_chart;
		public ImageButton button_share;
		public ImageButton btnDel;
	}

	/**
	 * The delete button most recently revealed by a swipe; it is null until the first swipe.
	 */
	private ImageButton curDel_btn;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.record_list, null);
			holder = new ViewHolder();
			holder.textView_spo2 = (TextView) convertView
					.findViewById(R.id.textView12);

			holder.textView_pr = (TextView) convertView
					.findViewById(R.id.textView9);

			holder.textView_date = (TextView) convertView
					.findViewById(R.id.textView7);

			holder.button_report = (ImageButton) convertView
					.findViewById(R.id.imageView1);

			holder.button_chart = (ImageButton) convertView
					.findViewById(R.id.imageView2);
			holder.button_share = (ImageButton) convertView
					.findViewById(R.id.imageView3);
			holder.btnDel = (ImageButton) convertView.findViewById(R.id.Btn_del);
			// Only freshly inflated rows hide the delete button here; a recycled row keeps the
			// visibility it had.
			holder.btnDel.setVisibility(View.GONE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView_spo2.setText((String) mList.get(position).get("SPO2"));
		// Integer.parseInt needs SPO2 to be a decimal string; "90" takes the highlight colour and
		// "91" the other one. Both branches set a colour, so a recycled row never keeps the
		// previous row's colour.
		if (Integer.parseInt((String) mList.get(position).get("SPO2")) <= 90) {
			holder.textView_spo2.setTextColor(0xFFF70F2A);
		} else {
			holder.textView_spo2.setTextColor(0xFF000000);
		}
		holder.textView_pr.setText((String) mList.get(position).get("PR"));
		// The same rule applies with a threshold of 80: "80" is highlighted and "81" is not.
		if (Integer.parseInt((String) mList.get(position).get("PR")) <= 80) {
			holder.textView_pr.setTextColor(0xFFFBB203);
		} else {
			holder.textView_pr.setTextColor(0xFF000000);
		}
		holder.textView_date.setText((String) mList.get(position).get("Date"));


		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.v("click", "点击成功");
			}
		});
		// On DOWN, a visible remembered delete button is hidden and the press is consumed. If no
		// button has been remembered yet, this row's button is shown. On UP, a long enough
		// horizontal travel reveals and remembers this row's button. Returning false lets the
		// row's click listener run.
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Reads the holder from the touched view's tag, so it matches the row actually
				// pressed even after recycling.
				ViewHolder holder = (ViewHolder) v.getTag();
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					Log.v("onTouch", "action_move");
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.v("onTouch", "Down");
					x = event.getX();
					if (curDel_btn != null) {
						if (curDel_btn.getVisibility() == View.VISIBLE) {
							curDel_btn.setVisibility(View.GONE);
							return true;
						}
					} else {
						holder.btnDel.setVisibility(View.VISIBLE);
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.v("onTouch", "Up");
					ux = event.getX();

					if (holder.btnDel != null) {
						// Travel of more than 40 pixels counts as a swipe; for example, x=100 and
						// ux=150 gives 50, which reveals the button. Returning true then consumes
						// the release.
						if (Math.abs(x - ux) > 40) {
							holder.btnDel.setVisibility(View.VISIBLE);
							curDel_btn = holder.btnDel;
							return true;
						}
					}
				}
				return false;
			}
		});

		holder.button_chart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChartActivity.class);
				Bundle bundle = new Bundle();
				// Hands the row's "Table" id to ChartActivity under "Table_line"; position is the
				// value captured when this row was last bound.
				bundle.putInt("Table_line", (int) getItemId(position));
				intent.putExtras(bundle);
				Log.v("clicklistener",String.valueOf(getItemId(position)));
				mContext.startActivity(intent);
				Toast.makeText(mContext, "创建表格", Toast.LENGTH_SHORT).show();
			}
		});

		holder.button_report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ReportActivity.class);
				mContext.startActivity(intent);
			}
		});

		holder.btnDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (curDel_btn != null) {
					curDel_btn.setVisibility(View.GONE);
				}
				// getItemId reads mList, so the database delete must run before
				// mList.remove(position). notifyDataSetChanged then rebinds the rows that shifted
				// up.
				DBManager.delete((int)(getItemId(position)));
				mList.remove(position);
				notifyDataSetChanged();
				Toast.makeText(mContext, "删除数据", Toast.LENGTH_SHORT).show();
			}
		});

		return convertView;
	}

}
