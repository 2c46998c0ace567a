package com.google.android.gms.ads.a;

import android.content.Context;

import com.google.android.gms.ads.a_2;

/**
 * Stand-in for the ad service's SDK, which is not served: an interstitial ad loaded with a d
 * request. It loads and shows no ad: a() answers false and b() does nothing.
 */
public class f {

    public f(Context context) {
    }

    public void a(String unitId) {
    }

    public void a(a_2 listener) {
    }

    public void a(d request) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
