package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google's mobile ads SDK: no ad service is reached here.
 */
public class MobileAds {

    /**
     * Empty body; Google's initializes its SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
