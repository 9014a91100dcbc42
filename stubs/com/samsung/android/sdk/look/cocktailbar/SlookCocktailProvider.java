package com.samsung.android.sdk.look.cocktailbar;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the edge SDK's panel provider: on the host's update broadcast it records the panel
 * ids with the manager and calls onUpdate.
 */
public class SlookCocktailProvider extends BroadcastReceiver {

    public static final String ACTION_COCKTAIL_UPDATE = "com.samsung.android.sdk.look.cocktailbar.action.COCKTAIL_UPDATE";
    public static final String EXTRA_COCKTAIL_IDS = "cocktailIds";

    @Override
    public void onReceive(Context context, Intent intent) {
        int[] ids = intent.getIntArrayExtra(EXTRA_COCKTAIL_IDS);
        // Only the update action is handled, whereas Samsung's provider also dispatches enable,
        // disable and other callbacks.
        if (ACTION_COCKTAIL_UPDATE.equals(intent.getAction()) && ids != null) {
            SlookCocktailManager manager = SlookCocktailManager.getInstance(context);
            manager.setCocktailIds(new ComponentName(context, getClass()), ids);
            onUpdate(context, manager, ids);
        }
    }

    public void onUpdate(Context context, SlookCocktailManager cocktailManager, int[] cocktailIds) {
    }
}
