/*
 * Builds the drawer's list from a string array and sends each tap and long tap, with its position,
 * to a FragmentDrawerClickListener built around this fragment. The hosting activity calls setUp
 * once its layout exists, which links the DrawerLayout and toolbar through an
 * ActionBarDrawerToggle. The activity may also register a FragmentDrawerListener with
 * setDrawerListener. The click listener receives this fragment, so it can read these
 * package-private fields.
 */
package com.alrador.wizzair.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alrador.wizzair.R;

/**
 * The navigation drawer: R.array.nav_drawer_labels, in the order of
 * MainActivity.getViewPositionByName. Taps go to a FragmentDrawerClickListener.
 */
public class FragmentDrawer extends Fragment {

    int position_book_a_hotel = 4;
    int position_rent_a_car = 5;
    FragmentDrawerListener drawerListener;
    DrawerLayout mDrawerLayout;
    View containerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a ListView, or the cast fails; it becomes the fragment's view
        // without being attached to the container.
        ListView drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.nav_drawer_labels)));

        // Both handlers share one listener instance, which holds this fragment.
        final ClickListener clickListener = new FragmentDrawerClickListener(this);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickListener.onClick(view, position);
            }
        });
        drawerList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                clickListener.onLongClick(view, position);
                // Returning true consumes the long press, so the normal click handler does not
                // also fire for it.
                return true;
            }
        });
        return drawerList;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Looks the id up in the activity's view, so setUp must come after the activity's
        // setContentView.
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.setDrawerListener(drawerToggle);
        // syncState is posted so that it runs after the pending layout pass, letting the toolbar
        // icon match the drawer's restored open or closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }
}
