/*
 * Builds the guide page in code: a padded TextView holding user_guide inside a ScrollView, so long
 * text scrolls. The host's title is set first.
 */
package com.special.iOximeter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the short user guide in the current language.
 */
public class GuideFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires MenuActivity as host; any other activity throws ClassCastException.
		MenuActivity parentActivity = (MenuActivity) getActivity();
		parentActivity.SetTitle(getString(R.string.app_guide));

		TextView textView = new TextView(parentActivity);
		textView.setText(R.string.user_guide);
		textView.setPadding(32, 32, 32, 32);
		ScrollView scrollView = new ScrollView(parentActivity);
		scrollView.addView(textView);
		return scrollView;
	}
}
