/*
 * Reads every row of the person table through DBManager and shows each email in a
 * one-line-per-item ListView, after setting the host's title to the member label.
 */
package com.special.iOximeter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the emails of the registered accounts.
 */
public class MemberFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MenuActivity parentActivity = (MenuActivity) getActivity();
		parentActivity.SetTitle(getString(R.string.app_member));

		ArrayList<String> list_email = new ArrayList<String>();
		// Replaces the static MenuActivity.mgr, so code that reads mgr afterwards uses this
		// instance.
		MenuActivity.mgr = new DBManager(parentActivity);
		List<Person> persons = MenuActivity.mgr.query("select * from person");
		// query gives null when there are no rows, and the list is then shown empty.
		if (persons != null) {
			for (Person person : persons) {
				list_email.add(person.email);
			}
		}

		ListView listView = new ListView(parentActivity);
		listView.setAdapter(new ArrayAdapter<String>(parentActivity,
				android.R.layout.simple_list_item_1, list_email));
		return listView;
	}
}
