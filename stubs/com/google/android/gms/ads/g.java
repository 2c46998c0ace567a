package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's SDK, which is not served: an interstitial ad. It loads and shows
 * no ad: a() answers false and b() does nothing.
 */
public class g {

    public g(Context context) {
    }

    public void a(String unitId) {
    }

    public void a(a_2 listener) {
    }

    public void a(c_2 request) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
