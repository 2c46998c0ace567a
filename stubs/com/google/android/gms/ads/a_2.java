package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's SDK, which is not served: an ad listener. The app overrides a()
 * (loaded) and c() (closed); since the stand-in loads no ad, neither is called.
 */
public class a_2 {

    public void a() {
    }

    public void c() {
    }
}
