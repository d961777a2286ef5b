package com.alrador.wizzair.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.alrador.wizzair.R;

/**
 * Hides the returning-date layout while the one-way switch is checked and shows it again when
 * unchecked. The layout is looked up from the fragment's rootView on every change.
 */
class ReturningDatesToggleListener implements
		CompoundButton.OnCheckedChangeListener {
	final SearchFragment searchFragment;

	ReturningDatesToggleListener(SearchFragment _searchFragment) {
		searchFragment = _searchFragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		LinearLayout search_layout_dates_returning = (LinearLayout) searchFragment.rootView
				.findViewById(R.id.search_layout_dates_returning);

		if (isChecked) {
			search_layout_dates_returning.setVisibility(View.GONE);
		} else {
			search_layout_dates_returning.setVisibility(View.VISIBLE);
		}
	}
}
