package com.google.android.gms.ads.a;

/**
 * Stand-in for the ad service's SDK, which is not served: an ad request, built by d.a. It
 * carries nothing, since no ad is loaded.
 */
public class d {

    public static class a {

        public a a(String contentUrl) {
            return this;
        }

        public d a() {
            return new d();
        }
    }
}
