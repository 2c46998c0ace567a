package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's SDK, which is not served: an ad request, built by c_2.a. It
 * carries nothing, since no ad is loaded.
 */
public class c_2 {

    public static final String a_4 = "emulator";

    public static class a {

        public a b(String testDevice) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
