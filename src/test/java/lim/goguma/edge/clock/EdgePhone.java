/*
 * Plays the device for the tests and for the start run. setUp must come first. It puts the static
 * design and setting fields of EdgeClock and SettingActivity back to their defaults, because
 * statics keep their values across tests. It also sets the clock, the maker and the edge feature
 * that the Slook stub reads. battery and addPanel then send the broadcasts a phone and its edge
 * host would send. The read helpers reach the panel view that the stub SlookCocktailManager drew.
 */
package lim.goguma.edge.clock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.sdk.look.Slook;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

import lim.goguma.edge.R;
import lim.goguma.edge.clock.setting.SettingActivity;

/**
 * The device's part for the tests and the start: the phone, its battery and the edge host.
 */
public class EdgePhone {

    /**
     * The one panel id the host sends in addPanel, and the key that panel() looks up.
     */
    public static final int PANEL_ID = 1;

    /** A newly started app on the given phone. */
    public static Application setUp(String manufacturer, boolean edgeScreen) {
        EdgeClock.isInit = false;
        EdgeClock.font = SettingActivity.DEFAULT_FONT;
        EdgeClock.spacing = 0.0F;
        // Null colours and isInit false mean no saved design is loaded, which the panel tests
        // check.
        EdgeClock.fontColor = null;
        EdgeClock.backColor = null;
        EdgeClock.alphaValue = null;
        EdgeClock.secYn = 1;
        EdgeClock.battery = -1;
        SettingActivity.settingFont = SettingActivity.DEFAULT_FONT;
        SettingActivity.settingSpacing = SettingActivity.DEFAULT_SPACING;
        SettingActivity.settingFontColor = SettingActivity.DEFAULT_FONT_COLOR;
        SettingActivity.settingBackColor = SettingActivity.DEFAULT_BACK_COLOR;
        SettingActivity.settingAlphaValue = SettingActivity.DEFAULT_ALPHA_VALUE;
        SettingActivity.settingSecYn = SettingActivity.DEFAULT_SEC_YN;

        Application app = RuntimeEnvironment.getApplication();
        // 기기 시계를 지금 시각으로 (Robolectric의 시계는 1970년에서 시작한다)
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        ShadowBuild.setManufacturer(manufacturer);
        // Slook.isFeatureEnabled reads this feature, so false gives a Samsung phone without an
        // edge screen.
        shadowOf(app.getPackageManager()).setSystemFeature(Slook.EDGE_PANEL_FEATURE, edgeScreen);
        return app;
    }

    /** The battery broadcast; a null level sends it without the level extra. */
    public static void battery(Integer level) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        if (level != null) intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // The broadcast is sticky, so receivers registered later still get the last level when
        // they register.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
        // idle runs what is already queued without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host adds the panel and starts the service that the provider asks for. */
    public static ServiceController<ClockService> addPanel() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(SlookCocktailProvider.ACTION_COCKTAIL_UPDATE)
                .putExtra(SlookCocktailProvider.EXTRA_COCKTAIL_IDS, new int[]{PANEL_ID}));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Builds the service from the intent the provider started it with, then runs onCreate and
        // onStartCommand with startId 1. Tests send later starts on the returned controller.
        return Robolectric.buildService(ClockService.class, started).create().startCommand(0, 1);
    }

    /** Counts each time the text is set from now on. */
    public static AtomicInteger redraws(TextView text) {
        AtomicInteger redraws = new AtomicInteger();
        text.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // setText fires this once per call, so every redraw counts, even one with the same
            // text.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { redraws.incrementAndGet(); }
            @Override public void afterTextChanged(Editable s) {}
        });
        return redraws;
    }

    public static View panel() {
        return SlookCocktailManager.getInstance(RuntimeEnvironment.getApplication()).getCocktailView(PANEL_ID);
    }

    public static TextView panelText(int id) {
        // Needs addPanel first, because panel() is null until the first updateCocktail.
        return (TextView) panel().findViewById(id);
    }

    public static String panelTime() {
        return panelText(R.id.text).getText().toString();
    }
}
