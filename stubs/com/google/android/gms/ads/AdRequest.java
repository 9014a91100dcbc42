package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad request: it carries nothing, as no ad server answers here.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            // Holds no targeting data, unlike Google's.
            return new AdRequest();
        }
    }
}
