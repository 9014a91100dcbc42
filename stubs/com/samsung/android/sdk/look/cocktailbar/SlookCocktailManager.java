package com.samsung.android.sdk.look.cocktailbar;

import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the edge host's panel manager. It keeps the panel ids of each provider and draws
 * the RemoteViews that a provider sends on the panel's own view, as a host does.
 */
public class SlookCocktailManager {

    private static SlookCocktailManager instance;

    private Context context;
    private final Map<ComponentName, int[]> cocktailIds = new HashMap<>();
    private final Map<Integer, View> panels = new HashMap<>();

    public static synchronized SlookCocktailManager getInstance(Context context) {
        if (instance == null) instance = new SlookCocktailManager();
        instance.context = context.getApplicationContext();
        return instance;
    }

    public int[] getCocktailIds(ComponentName provider) {
        int[] ids = cocktailIds.get(provider);
        return ids == null ? new int[0] : ids.clone();
    }

    /** The host shows new panels with these ids for the provider. */
    void setCocktailIds(ComponentName provider, int[] ids) {
        cocktailIds.put(provider, ids.clone());
        for (int id : ids) panels.remove(id);
    }

    public void updateCocktail(int cocktailId, RemoteViews views) {
        View panel = panels.get(cocktailId);
        if (panel == null) {
            // Inflates and keeps the view in this process so tests can read it, whereas Samsung's
            // manager hands the RemoteViews to the edge host.
            panels.put(cocktailId, views.apply(context, null));
        } else {
            views.reapply(context, panel);
        }
    }

    /** What the panel shows now, or null before its first update. */
    public View getCocktailView(int cocktailId) {
        return panels.get(cocktailId);
    }
}
