package com.samsung.android.sdk;

/**
 * Stand-in for the Samsung SDK's exception: thrown by Slook.initialize on a device without the SDK.
 */
public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
