/*
 * Inserts the inflated layout as the content root's first child.
 */
package com.samsung.android.sdk.look.cocktailbar;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the edge sub-window: the layout is shown at the top of the activity's own content,
 * above its other views, so that the activity finds its views with findViewById.
 */
public class SlookCocktailSubWindow {

    public static void setSubContentView(Activity activity, int layoutId) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        root.addView(activity.getLayoutInflater().inflate(layoutId, root, false), 0);
    }
}
