package com.samsung.android.sdk.look;

import android.content.Context;
import android.os.Build;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Stand-in for the Samsung edge SDK's entry point. It reads the device: a Samsung phone
 * (Build.MANUFACTURER) has the SDK, and the edge panel is there when the device has the system
 * feature EDGE_PANEL_FEATURE.
 */
public class Slook {

    /** The feature type of the edge panel, as the app asks for it. */
    public static final int COCKTAIL_PANEL = 6;

    /** The device property that tells that the phone has an edge screen. */
    public static final String EDGE_PANEL_FEATURE = "com.samsung.android.sdk.look.edge_panel";

    private Context context;

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            throw new SsdkUnsupportedException(Build.MANUFACTURER + " is not a Samsung device");
        }
        this.context = context;
    }

    public boolean isFeatureEnabled(int type) {
        // Reads a system feature named in this stub, whereas Samsung's SDK decides from the device
        // itself.
        return type == COCKTAIL_PANEL
                && context.getPackageManager().hasSystemFeature(EDGE_PANEL_FEATURE);
    }
}
