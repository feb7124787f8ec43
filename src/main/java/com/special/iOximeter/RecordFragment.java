/*
 * Lists the first reading from each numbered database table. The host must be MenuActivity:
 * onCreateView casts to it and sets its title bar. Every onStart points MenuActivity.mgr at a new
 * DBManager, reads the user email preference, then runs queryDatabase. That query walks tables
 * Table_num-1 down to 0 and keeps the first row of each as a flat SpO2, pulse rate, date triple in
 * the static list_Person_Data. It then turns each triple into a row map for a ListView_Record
 * adapter. addData reuses those triples, so it needs queryDatabase to have run first.
 */
package com.special.iOximeter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordFragment extends Fragment {

	private View parentView;
	private String str_name;				// 保存当前用户的用户名
	private User_Share user_Share;
	SharedPreferences mySharedPreferences;		// 存储参数
	SharedPreferences.Editor editor;
	private ListView listView;
	private LinearLayout mLl_parent;
	private Button Backbutton;
	private ListView_Record ListView_Record;

	Context mContext;
	/**
	 * Row maps handed to ListView_Record; queryDatabase replaces this list and addData appends to
	 * it.
	 */
	private List<Map<String, Object>> mList;
	/**
	 * Groups of three strings (SpO2, pulse rate, date), one group per table that returned a row.
	 * It is static, so all instances share whichever list the last queryDatabase built.
	 */
	private static ArrayList<String> list_Person_Data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取 R.layout.record 中定义的布局视图
		parentView = inflater.inflate(R.layout.record, container, false);
		listView = (ListView) parentView.findViewById(R.id.listView1);
		// Throws ClassCastException if the fragment sits in any activity other than MenuActivity.
		MenuActivity parentActivity = (MenuActivity) getActivity();
		parentActivity.SetTitle(this.getString(R.string.config_Record_title));
		parentActivity.findViewById(R.id.title_bar_right_menu).setVisibility(
				View.INVISIBLE);
		Backbutton = (Button) parentActivity
				.findViewById(R.id.title_bar_left_menu);
		Backbutton.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.title_icon_back));
		return parentView;
	}

	@Override
	public void onStart() {
		// mContext is reset on every start, so initData and queryDatabase must run after this
		// line.
		mContext = getActivity();  
		
		initData();
		queryDatabase();
		super.onStart();
	}

	public void initData() {
		user_Share = new User_Share();
		// Replaces the shared static DBManager on each onStart, so queryDatabase uses the one
		// built from the current activity.
		MenuActivity.mgr = new DBManager(mContext);

		mySharedPreferences = mContext.getSharedPreferences(user_Share.MY_PREFS,
				Context.MODE_PRIVATE);
		editor = mySharedPreferences.edit();
		str_name = mySharedPreferences.getString(user_Share.USER_INFO_EMAIL, "");
		// The stored email is discarded, so str_name is always "default", the same literal that
		// the query's email filter uses.
		str_name = "default";
	}
	
	// 查询数据表的数据
	public void queryDatabase() {
		// The fields that addData reads again.
		list_Person_Data = new ArrayList<String>();
		mList = new ArrayList<Map<String, Object>>();
		ArrayList<Integer> list_Table = new ArrayList<Integer>();
		// Tables are named by number. With Table_num 3 the loop queries '2', then '1', then '0',
		// so the list runs from the highest table number down.
		int Table_temp = MenuActivity.Table_num - 1;
		if (Table_temp >= 0) {
		
			for (; Table_temp >= 0; Table_temp--) {
				String str_sql = "select *  from '" + Table_temp
						+ "' where email = 'default'" + "order by "
						+ "recordDate" + " desc";
				
				List<Record> persons = MenuActivity.mgr.query_spo2_pr_date(str_sql);
				Iterator<Record> iterator = persons.iterator();
				// Only the first row under the descending recordDate order is kept. An empty table
				// adds no triple and no entry to list_Table, which keeps the two lists aligned.
				if (iterator.hasNext()) {
					Record temp_record = iterator.next();
					list_Person_Data.add(temp_record.getSPO2());
					list_Person_Data.add(temp_record.getPulseRate());
					list_Person_Data.add(temp_record.getTime());
					list_Table.add(Table_temp);
				}
			}
			
			
			Log.v("addData", String.valueOf(MenuActivity.Table_num));
			// With no rows the user is told so, but an empty adapter is still set below.
			if (list_Person_Data.size() <= 0) {
				Toast.makeText(mContext, "用户无数据", Toast.LENGTH_SHORT).show();
			}
			// Steps over whole triples: with six strings, i is 0 and then 3, and i / 3 picks
			// list_Table entries 0 and 1.
			for (int i = 0; i < list_Person_Data.size(); i=i+3) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("SPO2", list_Person_Data.get(i));
				map.put("PR", list_Person_Data.get(i+1));
				map.put("Date", list_Person_Data.get(i+2));
				map.put("Table", list_Table.get(i / 3));
				// Drawable resource ids for the row's report, chart and share icons, the same for
				// every row.
				map.put("REPORT", R.drawable.record_icon_report);
				map.put("CHART", R.drawable.record_icon_chart);
				map.put("SHARE", R.drawable.record_icon_share);
				mList.add(map);
			}
			
			ListView_Record = new ListView_Record(mContext, mList);
			listView.setAdapter(ListView_Record);
			
			listView.invalidate();
			listView.postInvalidate();
			
			} else { 
				Toast.makeText(mContext, "no Records", Toast.LENGTH_SHORT).show();
			}
		}
		
	private void initView1() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
					long l) {
				
			}
		});
	}
	
	/**
	 * Adds the rows of the data that queryDatabase read to its list once more. Its rows carry no
	 * "Date" key.
	 */
	public void addData() {
		// Throws NullPointerException if no queryDatabase has run in any instance, since
		// list_Person_Data starts null.
		for (int i = 0; i < list_Person_Data.size(); i=i+3) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("SPO2", list_Person_Data.get(i));
			map.put("PR", list_Person_Data.get(i+1));
			map.put("REPORT", R.drawable.record_icon_report);
			map.put("CHART", R.drawable.record_icon_chart);
			map.put("SHARE", R.drawable.record_icon_share);
			mList.add(map);
		}
		ListView_Record = new ListView_Record(mContext, mList);
		listView.setAdapter(ListView_Record);
		ListView_Record.notifyDataSetChanged();
		// 刷新数据
		ListView_Record.refresh(mList);
	}

	private void initView() {
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				this.getActivity(), android.R.layout.simple_list_item_1,
				getCalendarData());
		listView.setAdapter(arrayAdapter);

		mLl_parent = (LinearLayout) this.getActivity()
				.findViewById(R.id.Record1);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Each click inflates a fresh record_list view and appends it to the Record1
				// layout, so repeated clicks stack more views.
				mLl_parent.addView(addView1());
			}

			private View addView1() {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.record_list, null);
				view.setLayoutParams(lp);
				return view;
			}
		});

	}

	/**
	 * Fixed list of 18 holiday labels used by initView's ArrayAdapter.
	 */
	private ArrayList<String> getCalendarData() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("Monday");
		list.add("St. Valentine's Day");
		list.add("Easter Day");
		list.add("April Fool's Day");
		list.add("Mother's Day");
		list.add("Memorial Day");
		list.add("National Flag Day");
		list.add("Father's Day");
		list.add("Independence Day");
		list.add("Labor Day");
		list.add("Columbus Day");
		list.add("Halloween");
		list.add("All Soul's Day");
		list.add("Veterans Day");
		list.add("Thanksgiving Day");
		list.add("Election Day");
		list.add("Forefather's Day");
		list.add("Christmas Day");
		return list;
	}
	
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Toast.makeText(mContext, "功能未实现", Toast.LENGTH_SHORT).show();
		}
	};
}
