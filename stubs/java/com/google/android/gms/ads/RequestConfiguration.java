// Stand-in for AdMob's RequestConfiguration: test devices, child-directed treatment and the highest content rating.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    private int tagForChildDirectedTreatment = -1;
    private String maxAdContentRating = "";

    public int getTagForChildDirectedTreatment() {
        return tagForChildDirectedTreatment;
    }

    public String getMaxAdContentRating() {
        return maxAdContentRating;
    }

    public static class Builder {

        private final RequestConfiguration configuration = new RequestConfiguration();

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            // no ads are real here, so test devices change nothing
            return this;
        }

        public Builder setTagForChildDirectedTreatment(int tag) {
            configuration.tagForChildDirectedTreatment = tag;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            configuration.maxAdContentRating = rating;
            return this;
        }

        public RequestConfiguration build() {
            return configuration;
        }
    }
}
