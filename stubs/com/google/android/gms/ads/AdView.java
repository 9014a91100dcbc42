package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google's banner view: a request is taken but no ad server answers, so it stays
 * loading until destroyed and shows nothing.
 */
public class AdView extends View {

    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public boolean isLoading() {
        // True from loadAd until destroy; Google's turns false once loading ends.
        return request != null;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        request = null;
    }
}
