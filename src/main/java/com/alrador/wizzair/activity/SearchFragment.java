/*
 * Inflates the search form and wires its one-way switch to ReturningDatesToggleListener, which
 * hides or shows the returning dates.
 */
package com.alrador.wizzair.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.alrador.wizzair.R;

/**
 * The search form; MainActivity handles its airport, date and search taps.
 */
public class SearchFragment extends Fragment {

    /**
     * Package-private so that ReturningDatesToggleListener can look up the returning-date layout;
     * it is set before that listener is registered, so a change never finds it null.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        ((Switch) rootView.findViewById(R.id.search_one_way)).setOnCheckedChangeListener(new ReturningDatesToggleListener(this));
        return rootView;
    }
}
