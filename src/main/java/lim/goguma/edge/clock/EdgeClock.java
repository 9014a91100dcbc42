/*
 * Draws a clock and battery level on the edge panel. onUpdate only starts ClockService, which then
 * calls the static draw methods. setDesign, setBattery and setTime each build a new RemoteViews
 * from the edge_clock layout, apply text and the colors held in the public static fields, and push
 * it to every cocktail id of this provider. setTime passes the time text through applySpacing,
 * which widens letter gaps with scaled no-break spaces.
 */
package lim.goguma.edge.clock;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.widget.RemoteViews;

import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;

import lim.goguma.edge.R;
import lim.goguma.edge.clock.util.DateUtil;

/**
 * Implementation of App Widget functionality.
 */
public class EdgeClock extends SlookCocktailProvider {

    /**
     * Action of the broadcast sent when the time text is tapped.
     */
    public final static String INTENT_STR = "lim.goguma.edge";
    /**
     * setDesign and setBattery refresh the manager and ids on every call, while setTime fills them
     * only when null, so a time redraw reuses the ids found by the last refresh.
     */
    private static SlookCocktailManager cocktailBarManager;
    private static int[] cocktailIds;

    private static PendingIntent itemClickPendingIntent;

    /* ================================================================
     * 에지 기본 디자인
     * =============================================================== */

    public static Boolean isInit = false;

    // 폰트 타입
    public static String font = "default";

    // 자간
    public static Float spacing = 0.0F;

    // 폰트색
    public static Integer fontColor = null;

    // 배경색
    public static Integer backColor = null;

    // 투명도
    public static Integer alphaValue = null;

    // 초 출력
    public static Integer secYn = 1;

    // 배터리
    public static int battery = -1;

    /**
     * The passed manager and ids are ignored; repeated updates don't stack timers because
     * onStartCommand releases the previous one first.
     */
    @Override
    public void onUpdate(Context context, SlookCocktailManager cocktailBarManager, int[] cocktailIds) {
        Intent intent = new Intent(context, ClockService.class);
        context.startService(intent);
    }

    /**
     * 기본 디자인 세팅
     */
    public static void setDesign(Context context) {

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.edge_clock);

        if (fontColor != null) {
            rv.setTextColor(R.id.text, fontColor);
            rv.setTextColor(R.id.battery, fontColor);
        }

        if (backColor != null) {
            // alphaValue must be non-null whenever backColor is, as both are unboxed and added
            // into the single int passed as the color.
            rv.setInt(R.id.panel_layout, "setBackgroundColor", backColor + alphaValue);
        }

        cocktailBarManager = SlookCocktailManager.getInstance(context);
        cocktailIds = cocktailBarManager.getCocktailIds(new ComponentName(context, EdgeClock.class));

        for (int i = 0; i < cocktailIds.length; i++) {
            cocktailBarManager.updateCocktail(cocktailIds[i], rv);
        }
    }

    /* ================================================================
     * 배터리
     * =============================================================== */
    public static void setBattery(Context context, int battery) {

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.edge_clock);

        // A level of -1 leaves the battery text unset; 87 becomes "87%".
        if (battery > -1) rv.setTextViewText(R.id.battery, battery + "%");

        if (fontColor != null) rv.setTextColor(R.id.battery, fontColor);

        cocktailBarManager = SlookCocktailManager.getInstance(context);
        cocktailIds = cocktailBarManager.getCocktailIds(new ComponentName(context, EdgeClock.class));

        for (int i = 0; i < cocktailIds.length; i++) {
            cocktailBarManager.updateCocktail(cocktailIds[i], rv);
        }

    }

    /* ================================================================
     * 시간
     * =============================================================== */

    public static void setTime(Context context) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.edge_clock);

        rv.setTextViewText(R.id.text, applySpacing(DateUtil.getCurrentTimeChar(context)));

        if (battery > -1) rv.setTextViewText(R.id.battery, battery + "%");

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this action across
        // ticks.
        itemClickPendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(INTENT_STR), PendingIntent.FLAG_UPDATE_CURRENT);

        rv.setOnClickPendingIntent(R.id.text, itemClickPendingIntent);

        if (fontColor != null) {
            rv.setTextColor(R.id.text, fontColor);
            rv.setTextColor(R.id.battery, fontColor);
        }

        if (backColor != null) rv.setInt(R.id.panel_layout, "setBackgroundColor", backColor + alphaValue);

        if (cocktailBarManager == null) cocktailBarManager = SlookCocktailManager.getInstance(context);
        if (cocktailIds == null) cocktailIds = cocktailBarManager.getCocktailIds(new ComponentName(context, EdgeClock.class));

        for (int i = 0; i < cocktailIds.length; i++) {
            cocktailBarManager.updateCocktail(cocktailIds[i], rv);
        }
    }

    /**
     * 자간!
     */
    public static CharSequence applySpacing(CharSequence originalText) {
        return applySpacing(originalText, spacing);
    }

    public static CharSequence applySpacing(CharSequence originalText, float spacing) {
        CharSequence text = originalText;

        if (originalText != null) {

            // Zero or negative spacing returns the input unchanged, spans included; null input
            // skips this block and comes back as null.
            if (spacing <= 0) return text;

            StringBuilder builder = new StringBuilder();
            // Puts one no-break space between each pair of characters and none after the last, so
            // 12:30 (5 chars) becomes 9 chars with spaces at 1, 3, 5 and 7.
            for (int i = 0; i < originalText.length(); i++) {
                builder.append(originalText.charAt(i));
                if (i + 1 < originalText.length())
                    builder.append("\u00A0");
            }
            SpannableString finalText = new SpannableString(builder.toString());
            text = finalText;

            // Each space sits at an odd index and is scaled horizontally by (spacing + 1) / 10:
            // spacing 4 gives half a normal space, spacing 9 a full one.
            if (builder.toString().length() > 1) {
                for (int i = 1; i < builder.toString().length(); i += 2) {
                    finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return text;
    }

}
