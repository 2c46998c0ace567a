package com.google.android.gms.ads.a;

import android.content.Context;

import com.google.android.gms.ads.g;

/**
 * Stand-in for the ad service's SDK, which is not served: an interstitial ad like g, loaded with
 * a d request. It loads and shows no ad.
 */
public class f extends g {

    public f(Context context) {
        super(context);
    }

    public void a(d request) {
    }
}
