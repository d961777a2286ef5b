/*
 * Shows the home layout and holds no state; the handlers for its buttons live in the activity. The
 * view is inflated unattached because the fragment manager adds it to the container.
 */
package com.alrador.wizzair.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrador.wizzair.R;

/**
 * Home: its buttons call MainActivity's go_to_search, go_to_price_alert_list and go_to_booking.
 */
public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }
}
