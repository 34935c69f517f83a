// Stand-in for AdMob's AdRequest: a request for an ad; the stand-in needs nothing in it.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
