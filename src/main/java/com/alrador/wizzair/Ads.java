/*
 * Places ad units into a screen. add_admob builds a standard banner and appends it to the given
 * layout. adMob_interstitial_init requests a full-screen ad whose listener shows it the moment
 * loading finishes. Both read their unit ids from Const and send a plain request with no
 * targeting.
 */
package com.alrador.wizzair;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Ads {

    private final Activity activity;
    private final LinearLayout layout;
    private final Context context;

    public Ads(Activity activity, LinearLayout layout, Context context) {
        this.activity = activity;
        this.layout = layout;
        this.context = context;
    }

    // a banner at the bottom of the screen
    public void add_admob() {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(Const.admob_banner_id);
        // The banner is appended after any children the layout already holds, and it starts
        // loading only once it is in the layout.
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    // shown once it has loaded
    public void adMob_interstitial_init() {
        // Each call creates and loads a new interstitial; the local is final so the listener can
        // show that same instance.
        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(Const.admob_interstitial_id);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }
}
