/*
 * Requires the "airports" argument to be set before onCreate runs; ArrayAdapter shows each Airport
 * through its toString.
 */
package com.alrador.wizzair.activity;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alrador.wizzair.model.Airport;

/**
 * Lists the "airports" argument; a tap hands the airport to the activity.
 */
public class AirportSelectFragment extends ListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<Airport>(getActivity(), android.R.layout.simple_list_item_1,
                getArguments().<Airport>getParcelableArrayList("airports")));
    }

    /**
     * The hosting activity must implement onAirportSelectInteractionListener, or the cast throws
     * ClassCastException on the first tap; the item comes from the adapter, so position follows
     * the argument's order.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((onAirportSelectInteractionListener) getActivity()).onAirportSelectInteraction((Airport) l.getItemAtPosition(position));
    }

    public interface onAirportSelectInteractionListener {
        void onAirportSelectInteraction(Airport airport);
    }
}
