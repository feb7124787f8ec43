/*
 * Language picker that lists Chinese, English and Spanish with labels in the current UI language.
 * Tapping a row sets that locale on the app resources, saves its code ("zh", "en" or "es") under
 * the key "language" in an ACache store of the same name, and restarts MenuActivity in a cleared
 * task before ending the process.
 */
package com.special.iOximeter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.special.ResideMenu.ResideMenu;
import com.special.iOximeter.cache.ACache;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LanguageFragment extends Fragment {
	private View parentView;
	private ResideMenu resideMenu;
	private ListView mlistView;

	private ListView_Record ListView_Record;
	Resources resources;
	Configuration config; // 配置信息
	DisplayMetrics dm; // 显示信息
	private ArrayList<String> mArrayList;
	private List<Map<String, Object>> mList;
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.language, container, false);
		mlistView = (ListView) parentView.findViewById(R.id.myArrayList);
		initLanguageView();
		return parentView;
	}

	/**
	 * Row order from getData must match the positions handled in onItemClick: 0 Chinese, 1
	 * English, 2 Spanish.
	 */
	public void initLanguageView() {
		mlistView = (ListView) parentView.findViewById(R.id.myArrayList);
		mlistView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_expandable_list_item_1, getData()));
		mList = new ArrayList<Map<String, Object>>();
		mlistView.setOnItemClickListener(onItemClick);
	}

	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			 // Any other position changes nothing, but the app still restarts.
			 switch (position) {
			    case 0:
			     changeAppLanguage(0);
			     break;
			    case 1:
			     changeAppLanguage(1);
			     break;
			    case 2:
			     changeAppLanguage(2);
			     break;
			 }
		
			// 重新启动MenuActivity
			Intent intent = new Intent(getActivity(), MenuActivity.class);
			// NEW_TASK together with CLEAR_TASK removes the existing activities, so the relaunched
			// MenuActivity starts a fresh task; the intent is sent before the process is killed.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			// 关闭应用程序
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);

		}

		// Updates the shared resource configuration in place and persists the choice. For example,
		// position 2 sets locale es_ES and stores "es".
		private void changeAppLanguage(int i) {
			Resources resources = getResources(); // 获得res资源对象
			DisplayMetrics dm = resources.getDisplayMetrics(); // 获得屏幕参数

			Configuration config = resources.getConfiguration(); // 获得设置对象
			switch(i){
			case 0:
				config.locale = Locale.SIMPLIFIED_CHINESE;
				 ACache.get(getActivity(),
		                    "language").put("language", "zh");
				break;
			case 1:
				config.locale = Locale.ENGLISH;
				 ACache.get(getActivity(),
		                    "language").put("language", "en");
				break;
			case 2:
				config.locale = new Locale("es", "Es");
				 ACache.get(getActivity(),
		                    "language").put("language", "es");
				break;
			}
			// The locale change only reaches views inflated afterwards, which is why the caller
			// restarts the activity.
			resources.updateConfiguration(config, dm);
		}
		
	};

	private ArrayList<String> getData() {
		ArrayList<String> mArrayList = new ArrayList<String>();
		Locale curLocale;

		curLocale = getResources().getConfiguration().locale;
		// Labels follow the current locale: "zh" gives Chinese names, "es" gives Spanish names and
		// any other language gives English names.
		if (curLocale.getLanguage().equals("zh")) {
			mArrayList.add("中文");
			mArrayList.add("英文");
			mArrayList.add("西班牙文");
		} else if (!curLocale.getLanguage().equals("es")) {
			mArrayList.add("Chinese");
			mArrayList.add("English");
			mArrayList.add("Spanish");
		} else {
			mArrayList.add("Chino");
			mArrayList.add("Inglés");
			mArrayList.add("España");
		}

		return mArrayList;
	}

}
