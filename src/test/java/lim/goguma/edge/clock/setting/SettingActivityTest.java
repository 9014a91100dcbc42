/*
 * Robolectric tests of the settings screen. Each test resets a Samsung edge phone, sends an 85%
 * battery and opens SettingActivity through its full start-up. Tests then drive the bars, buttons
 * and colour dialogs and read the preview views sub_text, sub_battery and sub_view_layout. The
 * time is matched by pattern because the app formats it itself, and the main looper's clock is
 * advanced to see the ticks.
 */
package lim.goguma.edge.clock.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import lim.goguma.edge.R;
import lim.goguma.edge.clock.EdgeClock;
import lim.goguma.edge.clock.EdgePhone;
import lim.goguma.edge.clock.db.DBManager;
import lim.goguma.edge.clock.util.AvoidSmartManagerActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * String.matches needs the whole text to fit: the date, AM or PM, then a one- or two-digit
     * hour, the minutes and the seconds.
     */
    private static final String WITH_SECONDS = "\\d{4}/\\d\\d/\\d\\d [AP]M \\d{1,2}:\\d\\d:\\d\\d";
    private static final String MINUTES = "\\d{4}/\\d\\d/\\d\\d [AP]M \\d{1,2}:\\d\\d";

    private Application app;
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;

    @Before
    public void setUp() {
        app = EdgePhone.setUp("samsung", true);
        EdgePhone.battery(85);
        open();
    }

    private void open() {
        // setup runs create, start and resume and makes the activity visible, so the preview is
        // already drawn when open returns.
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
    }

    private <T extends View> T view(int id) {
        // The caller's type drives the cast, so asking for the wrong view type fails with
        // ClassCastException where the view is used.
        return activity.findViewById(id);
    }

    private String previewTime() {
        return this.<TextView>view(R.id.sub_text).getText().toString();
    }

    private int previewBackground() {
        return ((ColorDrawable) view(R.id.sub_view_layout).getBackground()).getColor();
    }

    /** The colour picker that the button opens: a swatch, the red, green and blue bars, OK. */
    private ViewGroup picker(int buttonId) {
        view(buttonId).performClick();
        // The dialog's content frame holds the one layout that ColorPickerDialog built, so its
        // children are the swatch at 0, the bars at 1 to 3 and OK at 4.
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    private void pick(int buttonId, int red, int green, int blue) {
        ViewGroup picker = picker(buttonId);
        ((SeekBar) picker.getChildAt(1)).setProgress(red);
        ((SeekBar) picker.getChildAt(2)).setProgress(green);
        ((SeekBar) picker.getChildAt(3)).setProgress(blue);
        // Each setProgress already fired the dialog's listener. OK then passes the colour on and
        // must dismiss the dialog, which the next line checks.
        picker.getChildAt(4).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void firstLaunchSavesTheDefaultsAndShowsThePreview() {
        // isInit is cleared first, so the reread proves that the activity's first launch wrote a
        // row, because getDesign sets isInit only when row _id 0 exists.
        EdgeClock.isInit = false;
        new DBManager(app).getDesign();
        assertTrue(EdgeClock.isInit);
        assertEquals(SettingActivity.DEFAULT_FONT_COLOR, (int) EdgeClock.fontColor);
        assertEquals(SettingActivity.DEFAULT_SEC_YN, (int) EdgeClock.secYn);

        assertTrue(previewTime().matches(WITH_SECONDS));
        assertEquals("85%", this.<TextView>view(R.id.sub_battery).getText().toString());
        // The AdView stub reports loading once it has been given a request.
        assertTrue(this.<AdView>view(R.id.banner_ad_view).isLoading());
    }

    @Test
    public void spacingBarSpacesThePreview() {
        // Progress 15 gives a ScaleXSpan scale of 0.25.
        this.<SeekBar>view(R.id.text_x_bar).setProgress(15);
        // 자간을 바꾸면 바로, 시간이 바뀌어도 자간이 그대로 보인다
        for (int tick = 0; tick < 2; tick++) {
            Spanned time = (Spanned) this.<TextView>view(R.id.sub_text).getText();
            ScaleXSpan[] spans = time.getSpans(0, time.length(), ScaleXSpan.class);
            assertEquals(time.length() / 2, spans.length);
            assertEquals(0.25f, spans[0].getScaleX(), 1e-6);
            // Removing the no-break spaces leaves the plain time that the pattern expects.
            assertTrue(time.toString().replace("\u00A0", "").matches(WITH_SECONDS));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void alphaBarSetsThePreviewAlphaAndReadsItBack() {
        SeekBar alphaBar = view(R.id.alpha_x_bar);
        // Alpha bar progress p gives a preview alpha of 0xff minus p, so 127 gives 0x80 and 0xfe
        // gives 1.
        for (int progress : new int[]{0, 127, 128, 0xfe}) {
            alphaBar.setProgress(progress);
            // >>> keeps the alpha unsigned; with >>, an alpha of 0x80 or more would come out
            // negative.
            assertEquals(0xff - progress, previewBackground() >>> 24);

            int alphaValue = SettingActivity.settingAlphaValue;
            // Moving the bar elsewhere changes the stored value, so the test restores it.
            // setAlphaProgress must then derive the original progress from it, for example 0 after
            // the bar was moved to 1.
            alphaBar.setProgress(progress == 0 ? 1 : 0);
            SettingActivity.settingAlphaValue = alphaValue;
            activity.setAlphaProgress();
            assertEquals(progress, alphaBar.getProgress());
        }
    }

    @Test
    public void fontColorPickerColoursThePreviewText() {
        // The green bar starts at 0xff, taken from the current font colour.
        assertEquals(0xff, ((SeekBar) picker(R.id.btn_font_color).getChildAt(2)).getProgress());

        pick(R.id.btn_font_color, 0x12, 0x34, 0x56);
        // OK on the font picker gives an opaque colour, which is used for both the time and the
        // battery text.
        assertEquals(0xff123456, this.<TextView>view(R.id.sub_text).getCurrentTextColor());
        assertEquals(0xff123456, this.<TextView>view(R.id.sub_battery).getCurrentTextColor());
    }

    @Test
    public void backgroundColorPickerFillsThePreviewOpaque() {
        this.<SeekBar>view(R.id.alpha_x_bar).setProgress(100);
        pick(R.id.btn_back_color, 0x65, 0x43, 0x21);
        assertEquals(0xff654321, previewBackground());
        // A background pick comes with alpha 0 and puts the alpha bar at 0, so the preview shows
        // the colour at full 0xff alpha.
        assertEquals(0, this.<SeekBar>view(R.id.alpha_x_bar).getProgress());
    }

    @Test
    public void radioButtonsSwitchThePreviewFormat() {
        view(R.id.radio_min).performClick();
        assertTrue(previewTime().matches(MINUTES));
        assertEquals(0, SettingActivity.settingSecYn);

        view(R.id.radio_sec).performClick();
        assertTrue(previewTime().matches(WITH_SECONDS));
        assertEquals(1, SettingActivity.settingSecYn);

        // 버튼을 눌러도 미리보기는 초마다 한 번만 다시 그린다
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AtomicInteger redraws = EdgePhone.redraws(view(R.id.sub_text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A count above 2 would mean the clicks had started extra tickers.
        assertEquals(2, redraws.get());
    }

    @Test
    public void rollbackPutsTheDefaultsBack() {
        pick(R.id.btn_font_color, 0x12, 0x34, 0x56);
        pick(R.id.btn_back_color, 0x65, 0x43, 0x21);
        this.<SeekBar>view(R.id.text_x_bar).setProgress(15);
        view(R.id.radio_min).performClick();

        // Rollback puts the preview and controls back to the defaults, and the toast says they are
        // saved only on confirm.
        view(R.id.btn_rollback).performClick();

        assertEquals(SettingActivity.DEFAULT_FONT_COLOR, this.<TextView>view(R.id.sub_text).getCurrentTextColor());
        // Only the colour is compared, since the alpha comes from the alpha bar.
        assertEquals(SettingActivity.DEFAULT_BACK_COLOR, previewBackground() & 0xffffff);
        assertEquals(0, this.<SeekBar>view(R.id.text_x_bar).getProgress());
        assertTrue(this.<RadioButton>view(R.id.radio_sec).isChecked());
        assertFalse(this.<RadioButton>view(R.id.radio_min).isChecked());
        assertEquals("설정이 초기화 됐습니다. 저장하려면 확인 버튼을 누르세요.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmSavesAppliesAndRedrawsThePanel() {
        // The panel is added first, so confirm has a drawn panel to redraw.
        EdgePhone.addPanel();
        pick(R.id.btn_font_color, 0x12, 0x34, 0x56);
        view(R.id.radio_min).performClick();

        view(R.id.btn_confirm).performClick();

        assertEquals("설정되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(0xff123456, (int) EdgeClock.fontColor);
        assertEquals(0xff123456, EdgePhone.panelText(R.id.text).getCurrentTextColor());
        assertTrue(EdgePhone.panelTime().matches(MINUTES));
        try (Cursor row = new DBManager(app).getReadableDatabase().rawQuery("select font_color, sec_yn from FONT_SETTING", null)) {
            assertTrue(row.moveToFirst());
            assertEquals(0xff123456, row.getInt(0));
            assertEquals(0, row.getInt(1));
            // One row after confirm shows that the save rewrote row 0 rather than adding another.
            assertEquals(1, row.getCount());
        }

        // 저장하지 않은 편집은 다시 열면 사라진다
        pick(R.id.btn_font_color, 0x65, 0x43, 0x21);
        controller.pause().stop().destroy();
        // open builds a fresh activity that starts from the confirmed design.
        open();
        assertEquals(0xff123456, this.<TextView>view(R.id.sub_text).getCurrentTextColor());
        assertTrue(previewTime().matches(MINUTES));
    }

    @Test
    public void batteryAndClockUpdateThePreviewUntilClosed() {
        EdgePhone.battery(40);
        assertEquals("40%", this.<TextView>view(R.id.sub_battery).getText().toString());

        // After destroy, the activity must drop its battery receiver and stop its clock. The
        // watcher is added after destroy, so any later redraw is counted.
        controller.pause().stop().destroy();
        AtomicInteger redraws = EdgePhone.redraws(view(R.id.sub_text));
        EdgePhone.battery(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("40%", this.<TextView>view(R.id.sub_battery).getText().toString());
        assertEquals(0, redraws.get());
    }

    @Test
    public void samsungWithoutEdgeOpensTheNonEdgeLayout() {
        // Calling setUp again mid-test turns off the edge feature before a second activity opens.
        EdgePhone.setUp("samsung", false);
        open();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(app.getString(R.string.else_title), ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void otherPhoneOpensNoViewAndClosesCleanly() {
        // The Slook stub throws for a maker other than samsung, so the activity shows no layout.
        // The lifecycle round below must still not throw.
        EdgePhone.setUp("Google", true);
        open();
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void avoidSmartManagerActivityFinishesAtOnce() {
        // create alone is enough for it to finish.
        assertTrue(Robolectric.buildActivity(AvoidSmartManagerActivity.class).create().get().isFinishing());
    }
}
