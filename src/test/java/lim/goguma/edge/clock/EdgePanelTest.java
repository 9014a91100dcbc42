/*
 * Robolectric tests of the edge panel. Each test starts from EdgePhone.setUp's reset state, sends
 * a battery level, lets the host add the panel, and reads what the stub manager drew. Time moves
 * only when a test advances the main looper, so now() formats the same instant the app saw, and
 * idleFor drives the ticks.
 */
package lim.goguma.edge.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ScaleXSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystem;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import lim.goguma.edge.R;
import lim.goguma.edge.clock.db.DBManager;
import lim.goguma.edge.clock.setting.SettingActivity;
import lim.goguma.edge.clock.util.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class EdgePanelTest {

    private Application app;

    @Before
    public void setUp() {
        app = EdgePhone.setUp("samsung", true);
    }

    static String now(String pattern) {
        // Locale.US makes the AM/PM marker English. Reading ShadowSystem's clock keeps the
        // expected value on the simulated time rather than the host machine's time.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ShadowSystem.currentTimeMillis()));
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void saveDesign(String values) {
        // The values must follow the columns after font: spacing, font_color, back_color,
        // alpha_value, sec_yn. For example, "0.0, -1, 0, 0, 0" means no spacing, font colour -1
        // (0xffffffff) and sec_yn 0.
        new DBManager(app).insert("insert into FONT_SETTING values(0, 'default', " + values + ");");
    }

    @Test
    public void updateBroadcastStartsTheClockThatTicksEverySecond() {
        EdgePhone.battery(85);
        EdgePhone.addPanel();

        // With no saved design, the panel uses the 12-hour pattern with seconds.
        assertEquals(now("yyyy/MM/dd a h:mm:ss"), EdgePhone.panelTime());
        assertEquals("85%", EdgePhone.panelText(R.id.battery).getText().toString());
        // 저장된 디자인이 없으면 기본값 그대로
        assertFalse(EdgeClock.isInit);
        assertNull(EdgeClock.fontColor);

        String before = EdgePhone.panelTime();
        idleFor(1);
        assertNotEquals(before, EdgePhone.panelTime());
        assertEquals(now("yyyy/MM/dd a h:mm:ss"), EdgePhone.panelTime());
    }

    @Test
    public void minutesOnlyRedrawsEachMinuteAndTheBatteryAtOnce() {
        EdgePhone.battery(85);
        saveDesign("0.0, -1, 0, 0, 0");
        EdgePhone.addPanel();
        // The sec_yn of 0 saved above drops the seconds.
        assertEquals(now("yyyy/MM/dd a h:mm"), EdgePhone.panelTime());

        idleFor(60);
        assertEquals(now("yyyy/MM/dd a h:mm"), EdgePhone.panelTime());

        EdgePhone.battery(40);
        // battery() idles the looper without moving the clock, so this shows that the battery
        // redraw does not wait for the next minute.
        assertEquals("40%", EdgePhone.panelText(R.id.battery).getText().toString());
    }

    @Test
    public void rotationRedrawsTheTime() {
        EdgePhone.battery(85);
        EdgePhone.addPanel();
        // The text is blanked first, so the check below can pass only if the configuration
        // broadcast redrew the time.
        EdgePhone.panelText(R.id.text).setText("");

        RuntimeEnvironment.setQualifiers("+land");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(now("yyyy/MM/dd a h:mm:ss"), EdgePhone.panelTime());
    }

    @Test
    public void restartKeepsOneClockAndStopLeavesNoneRunning() {
        EdgePhone.battery(85);
        ServiceController<ClockService> service = EdgePhone.addPanel();
        // A second start with startId 2 on the same service must not add a second clock.
        service.startCommand(0, 2);
        idleFor(1);
        AtomicInteger redraws = EdgePhone.redraws(EdgePhone.panelText(R.id.text));
        idleFor(2);
        // Two redraws in two seconds mean one ticker; a second clock would give four.
        assertEquals(2, redraws.get());
        assertEquals(2, clockReceivers());

        // destroy must unregister both receivers and stop the tick, which the unchanged count
        // confirms.
        service.destroy();
        idleFor(2);
        assertEquals(2, redraws.get());
        assertEquals(0, clockReceivers());
    }

    private long clockReceivers() {
        // Counts only the registered receivers whose class is nested in ClockService.
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.getBroadcastReceiver().getClass().getEnclosingClass() == ClockService.class).count();
    }

    @Test
    public void savedDesignShowsOnThePanel() {
        EdgePhone.battery(85);
        // 초록 글자, 파랑 배경, 투명도 Seek바 0x7f (알파 0x80), 자간 2
        saveDesign("2.0, " + 0xff00ff00 + ", " + 0x0000ff + ", " + (-0x7f * SettingActivity.ALPHA_UNIT - SettingActivity.ALPHA_UNIT) + ", 1");
        EdgePhone.addPanel();

        assertEquals(0xff00ff00, EdgePhone.panelText(R.id.text).getCurrentTextColor());
        assertEquals(0xff00ff00, EdgePhone.panelText(R.id.battery).getCurrentTextColor());
        // The background is the saved blue with alpha 0x80, and the font colour also colours the
        // battery text.
        assertEquals(0x800000ff, ((ColorDrawable) EdgePhone.panel().getBackground()).getColor());
        Spanned time = (Spanned) EdgePhone.panelText(R.id.text).getText();
        ScaleXSpan[] spans = time.getSpans(0, time.length(), ScaleXSpan.class);
        // There is one ScaleXSpan per no-break space put between characters, so a text of length n
        // holds n/2 spans. For example, "12:30" becomes 9 characters with 4 spans.
        assertEquals(time.length() / 2, spans.length);
        // Spacing 2 gives a scale of 0.3 here, and spacing 4 gives 0.5 in spacingRules.
        assertEquals(0.3f, spans[0].getScaleX(), 1e-6);
        assertEquals('\u00A0', time.charAt(time.getSpanStart(spans[0])));
    }

    @Test
    public void batteryWithoutLevelLeavesTheTextUnset() {
        EdgePhone.battery(null);
        EdgePhone.addPanel();
        idleFor(1);
        assertEquals("", EdgePhone.panelText(R.id.battery).getText().toString());
    }

    @Test
    public void spacingRules() {
        assertNull(EdgeClock.applySpacing(null, 2));
        // Spacing 0 returns the very same object, not a copy.
        assertSame("12:30", EdgeClock.applySpacing("12:30", 0));
        assertEquals(0, ((Spanned) EdgeClock.applySpacing("1", 4)).getSpans(0, 1, Object.class).length);

        Spanned spaced = (Spanned) EdgeClock.applySpacing("12:30", 4);
        // Each gap gets U+00A0, so the spaces land at odd indices, which the loop checks for every
        // span.
        assertEquals("1\u00A02\u00A0:\u00A03\u00A00", spaced.toString());
        for (ScaleXSpan span : spaced.getSpans(0, spaced.length(), ScaleXSpan.class)) {
            assertEquals(1, spaced.getSpanStart(span) % 2);
            assertEquals(0.5f, span.getScaleX(), 1e-6);
        }
    }

    @Test
    public void timeFormatFollowsTheDeviceAndTheSecondsSetting() {
        // The device's 24-hour setting switches the hour to H with no AM/PM.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals(now("yyyy/MM/dd H:mm:ss"), DateUtil.getCurrentTimeChar(app).toString());

        // settingSecYn 0 drops the seconds from the format that getCurrentTimeCharInSetting uses.
        SettingActivity.settingSecYn = 0;
        assertEquals(now("yyyy/MM/dd H:mm"), DateUtil.getCurrentTimeCharInSetting(app).toString());
    }
}
