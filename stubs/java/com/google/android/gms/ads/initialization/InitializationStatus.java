// Stand-in for AdMob's InitializationStatus: initialisation is always complete here.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {

    @Override
    public String toString() {
        return "InitializationStatus: complete";
    }
}
