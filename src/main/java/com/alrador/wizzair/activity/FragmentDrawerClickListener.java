/*
 * Routes taps on navigation drawer rows. Every tap first logs a tracking event. The hotel and car
 * rows open a URL read from preferences through a view intent, and any other row goes to the
 * drawer's listener, after which the drawer closes.
 */
package com.alrador.wizzair.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alrador.wizzair.Const;
import com.alrador.wizzair.MyApplication;
import com.alrador.wizzair.db.Preferences;

class FragmentDrawerClickListener implements FragmentDrawer.ClickListener {
    final FragmentDrawer fragmentDrawer;

    FragmentDrawerClickListener(FragmentDrawer parent) {
        this.fragmentDrawer = parent;
    }

    @Override
    public void onClick(View view, int position) {
        // The hotel check runs first, so it wins if both position fields hold the same value.
        if(position == fragmentDrawer.position_book_a_hotel) {
            MyApplication.getInstance().trackEvent("drawer_menu", "click", "booking");
            // The URL is read at tap time, so a changed preference applies on the next click.
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(Preferences.getString(fragmentDrawer.getActivity().getApplicationContext(), Const.preferences_ads_booking_url)));
            fragmentDrawer.getActivity().startActivity(i);

        }else if(position == fragmentDrawer.position_rent_a_car) {
            MyApplication.getInstance().trackEvent("drawer_menu", "click", "rent_a_car");
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(Preferences.getString(fragmentDrawer.getActivity().getApplicationContext(), Const.preferences_ads_rentacar_url)));
            fragmentDrawer.getActivity().startActivity(i);
        }else {
            MyApplication.getInstance().trackEvent("drawer_menu", "click", "position:"+position);
            fragmentDrawer.drawerListener.onDrawerItemSelected(view, position);
            // The drawer closes after the listener has handled the selection.
            fragmentDrawer.mDrawerLayout.closeDrawer(fragmentDrawer.containerView);
        }
    }

    @Override
    public void onLongClick(View view, int position) {

    }
}
