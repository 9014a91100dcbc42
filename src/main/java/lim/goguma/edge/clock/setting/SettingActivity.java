/*
 * Settings screen for an edge-panel clock that edits the design (font, letter spacing, font and
 * background colours, background transparency, seconds on or off) and previews it live in a
 * cocktail-panel sub window. onCreate reads the stored design and either seeds the database row or
 * copies EdgeClock's applied values into the static setting fields. It then wires controls that
 * change only those fields and call setDesign to redraw the preview. The confirm button alone
 * pushes the fields into EdgeClock, writes them to row _id 0 and re-applies the main window. A
 * Handler tick and a battery receiver keep the preview's time and battery level current until
 * onDestroy removes them.
 */
package lim.goguma.edge.clock.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.look.Slook;
import com.samsung.android.sdk.look.cocktailbar.SlookCocktailSubWindow;

import lim.goguma.edge.R;
import lim.goguma.edge.clock.EdgeClock;
import lim.goguma.edge.clock.db.DBManager;
import lim.goguma.edge.clock.util.DateUtil;
import lim.goguma.edge.clock.util.LetterSpacingTextView;

/**
 * 설정 서브윈도우 Activity
 */

public class SettingActivity extends Activity implements ColorPickerDialog.OnColorChangedListener {

    // 상수 선언
    public static final String DEFAULT_FONT = "default";
    public static final float DEFAULT_SPACING = 0.0f;
    /**
     * -1 has every bit set, so as an ARGB colour it is opaque white.
     */
    public static final int DEFAULT_FONT_COLOR = -1;
    public static final int DEFAULT_BACK_COLOR = 0;
    /**
     * With both default colours 0, the preview background sum in setDesign is 0, a fully
     * transparent layout.
     */
    public static final int DEFAULT_ALPHA_VALUE = 0;
    public static final int DEFAULT_SEC_YN = 1;
    public static final int ALPHA_UNIT = 0x1000000; // 2의 24승, 알파 채널 한 단계에 해당하는 값

    // 기본 디자인 값으로 초기화된 설정값
    public static String settingFont = DEFAULT_FONT;
    /**
     * These are static, so edits held here outlive a single activity instance within the process
     * until confirm copies them into EdgeClock.
     */
    public static float settingSpacing = DEFAULT_SPACING;
    public static int settingFontColor = DEFAULT_FONT_COLOR;
    public static int settingBackColor = DEFAULT_BACK_COLOR;
    public static int settingAlphaValue = DEFAULT_ALPHA_VALUE;
    public static int settingSecYn = DEFAULT_SEC_YN;
    /**
     * Holds the level text built from the battery broadcast, e.g. "87%", or "-1%" when the extra
     * is absent.
     */
    public static String settingBattery = null;

    private Context context;
    private ColorPickerDialog.OnColorChangedListener colorChangedListener;
    /**
     * Created late in the edge branch, so on devices without the cocktail panel it stays null
     * along with runnable.
     */
    private Handler mHandler;
    private Runnable runnable;

    private RadioButton radioSec;
    private RadioButton radioMin;
    private Button btnRollback;
    private Button btnConfirm;
    private SeekBar textXBar;

    private LinearLayout subViewLayout;
    private LetterSpacingTextView subTextView;
    private LetterSpacingTextView subBatteryText;
    private SeekBar alphaXBar;
    private Button btnFontColor;
    private Button btnBackColor;

    private AdView mAdView;

    // 전면 광고
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        context = this;
        colorChangedListener = this; // colorChanged 메소드를 사용할 수 있도록 this 로 바꿔줌
        // Effectively final, because the confirm listener further down captures it.
        DBManager dbManager = new DBManager(getApplicationContext());
        // DB의 값을 읽어온다
        dbManager.getDesign();

        // On first run a default row is inserted, for example "insert into FONT_SETTING values(0,
        // 'default',0.0,-1,0,0,1);". Later runs start editing from the design EdgeClock currently
        // uses.
        if(!EdgeClock.isInit) { // 에지클락이 초기화되지 않았다면 (앱이 최초 실행시 트루)
            StringBuilder initSql = new StringBuilder();
            initSql.append("insert into FONT_SETTING values(0, '")
                    .append(DEFAULT_FONT)
                    .append("',")
                    .append(DEFAULT_SPACING)
                    .append(",")
                    .append(DEFAULT_FONT_COLOR)
                    .append(",")
                    .append(DEFAULT_BACK_COLOR)
                    .append(",")
                    .append(DEFAULT_ALPHA_VALUE)
                    .append(",")
                    .append(DEFAULT_SEC_YN)
                    .append(");");

            dbManager.insert(initSql.toString()); // DB에 기본값을 인서트 해준다
        } else {
            settingFont = EdgeClock.font;
            settingSpacing = EdgeClock.spacing;
            settingFontColor = EdgeClock.fontColor;
            settingBackColor = EdgeClock.backColor;
            settingAlphaValue = EdgeClock.alphaValue;
            settingSecYn = EdgeClock.secYn;
        }

        // If Samsung's SDK initialisation throws, onCreate returns before any setContentView, so
        // no layout, ads, receiver or timer is set up.
        Slook slook = new Slook();
        try {
            slook.initialize(this);
        } catch (SsdkUnsupportedException e) {
            // 엣지용이 아닌 경우 view 자체를 그리지 않게 한다
            return;
        }

        if(slook.isFeatureEnabled(Slook.COCKTAIL_PANEL)) {
            setContentView(R.layout.setting_activity);


            // 1. Banner 형태의 광고 생성
            mAdView = (AdView) findViewById(R.id.banner_ad_view);
            // 2. 광고 요청
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            // Loaded now but only shown from onDestroy, if it has finished loading by then.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            requestNewInterstitial();

            textXBar = (SeekBar) findViewById(R.id.text_x_bar);
            // Spacing is stored in tenths on the bar, e.g. 1.5 becomes progress 15; the listener
            // below divides by 10 again.
            textXBar.setProgress((int) (settingSpacing * 10.0f));

            alphaXBar = (SeekBar) findViewById(R.id.alpha_x_bar);
            alphaXBar.setMax(0xfe); // 255 - 0xfe = 1, 즉 투명도 최대값은 완벽 투명 직전에서 멈춤
            // Must run after setMax, because it maps settingAlphaValue back onto the 0..0xfe
            // range.
            setAlphaProgress();

            btnFontColor = (Button) findViewById(R.id.btn_font_color);
            btnFontColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ColorPickerDialog(context, colorChangedListener, true, settingFontColor).show();
                }
            });

            btnBackColor = (Button) findViewById(R.id.btn_back_color);
            btnBackColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ColorPickerDialog(context, colorChangedListener, false, settingBackColor).show();
                }
            });

            radioSec = (RadioButton) findViewById(R.id.radio_sec);
            radioMin = (RadioButton) findViewById(R.id.radio_min);

            // Shared by both radio buttons. It reads which one is checked rather than which one
            // was clicked.
            View.OnClickListener optionOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (radioSec.isChecked()) {
                        settingSecYn = 1;
                    }
                    if (radioMin.isChecked()) {
                        settingSecYn = 0;
                    }
                    mHandler.removeCallbacks(runnable); // 타이머가 겹치지 않도록 기존 예약을 지운다
                    // Restarting the tick about 10 ms from now makes the per-second cycle resume
                    // at once under the new seconds setting.
                    mHandler.postAtTime(runnable, (SystemClock.uptimeMillis() + 10));
                    subTextView.setText(DateUtil.getCurrentTimeCharInSetting(context)); // 버튼을 눌렀을땐 즉시 반응하도록 한다
                }
            };
            radioSec.setOnClickListener(optionOnClickListener);
            radioMin.setOnClickListener(optionOnClickListener);

            btnRollback = (Button) findViewById(R.id.btn_rollback);
            btnRollback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the preview and the static fields are reset. Nothing reaches EdgeClock
                    // or the database until confirm.
                    settingFont = DEFAULT_FONT;
                    settingSpacing = DEFAULT_SPACING;
                    settingFontColor = DEFAULT_FONT_COLOR;
                    settingBackColor = DEFAULT_BACK_COLOR;
                    settingAlphaValue = DEFAULT_ALPHA_VALUE;
                    settingSecYn = DEFAULT_SEC_YN;

                    // setDesign also moves the spacing bar and radio buttons to the defaults, and
                    // setAlphaProgress moves the transparency bar.
                    setDesign();
                    setAlphaProgress();
                    Toast.makeText(context, "설정이 초기화 됐습니다. 저장하려면 확인 버튼을 누르세요.", Toast.LENGTH_SHORT).show();
                }
            });

            btnConfirm = (Button) findViewById(R.id.btn_confirm);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 설정값 반영 및 DB 업데이트
                    EdgeClock.font = settingFont;
                    EdgeClock.spacing = settingSpacing;
                    EdgeClock.fontColor = settingFontColor;
                    EdgeClock.backColor = settingBackColor;
                    EdgeClock.alphaValue = settingAlphaValue;
                    EdgeClock.secYn = settingSecYn;

                    // Overwrites the single row with _id 0, the one inserted on first run, e.g.
                    // "update FONT_SETTING set font = 'default',spacing = 0.0,... where _id = 0;".
                    StringBuilder updateSql = new StringBuilder();
                    updateSql.append("update FONT_SETTING set ")
                            .append("font = '")
                            .append(settingFont)
                            .append("',")
                            .append("spacing = ")
                            .append(settingSpacing)
                            .append(",")
                            .append("font_color = ")
                            .append(settingFontColor)
                            .append(",")
                            .append("back_color = ")
                            .append(settingBackColor)
                            .append(",")
                            .append("alpha_value = ")
                            .append(settingAlphaValue)
                            .append(",")
                            .append("sec_yn = ")
                            .append(settingSecYn)
                            .append(" where _id = 0;");

                    dbManager.update(updateSql.toString());

                    // 에지클락에 디자인과 시간을 적용한다
                    EdgeClock.setDesign(context);
                    // Design is applied before the time, matching the order used at the end of
                    // onCreate.
                    EdgeClock.setTime(context);
                    Toast.makeText(context, "설정되었습니다.", Toast.LENGTH_SHORT).show();
                }
            });

            //////// 여기서부터 서브 뷰의 설정이다 ////////

            // 서브 뷰 설정
            SlookCocktailSubWindow.setSubContentView(this, R.layout.setting_sub_view);

            // These ids are looked up after setSubContentView installs the sub-view layout.
            subViewLayout = (LinearLayout) findViewById(R.id.sub_view_layout);

            subBatteryText = (LetterSpacingTextView) findViewById(R.id.sub_battery);
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering for the sticky battery broadcast returns the latest battery intent right
            // away, so the level can be shown before any new broadcast arrives.
            Intent batteryStatus = context.registerReceiver(batteryInfoReceiver, iFilter);
            settingBattery = batteryStatus.getIntExtra("level", -1) + "%"; // 수신된 배터리 정보(배터리 잔량)를 저장
            if (null != settingBattery) {
                subBatteryText.setText(settingBattery);
            }

            subTextView = (LetterSpacingTextView) findViewById(R.id.sub_text);
            subTextView.setSpacing(settingSpacing); // 자잘한 글자간격 0.1 단위 조작 가능하도록
            // Sets the preview time once now. The runnable started below takes over the
            // refreshing.
            subTextView.setText(DateUtil.getCurrentTimeCharInSetting(context));

            // Needs subTextView and subBatteryText, so it cannot run before their lookups above.
            setDesign();

            textXBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
                @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Also fires when setDesign calls setProgress, writing back the same value,
                    // e.g. progress 15 gives 1.5.
                    settingSpacing = progress/10.0f;
                    subTextView.setSpacing(settingSpacing);
                }
                @Override public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            alphaXBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
                // The formula gives -(progress+1)*ALPHA_UNIT. For progress 0 that is -0x1000000,
                // i.e. 0xFF000000, opaque alpha. Past progress 127 the int product wraps, so
                // progress 128 gives 0x7F000000 and 0xfe gives 0x01000000, keeping the high byte
                // as the alpha.
                @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // progress 0 이면 알파 0xff(불투명), 0xfe 이면 알파 0x01(거의 투명)이 된다
                    settingAlphaValue = -ALPHA_UNIT - (progress * ALPHA_UNIT);

                    setDesign();
                }
                @Override public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            // Created on the main thread's looper, so the runnable can touch the preview views
            // directly.
            mHandler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Aligns to the next whole second of uptime. For example, uptime 12345 gives
                    // BaseLine 655 and BaseTime 13000.
                    long SystemNow = SystemClock.uptimeMillis(); // 현재 시간
                    // 다음 초 경계까지 남은 밀리세컨드
                    long BaseLine = 1000 - (SystemNow % 1000);
                    long BaseTime = SystemNow + BaseLine; // 다음 초 경계 시각

                    // 날짜와 시간 정보를 가져온다
                    if(settingSecYn == 0) { // 초가 보여지지 않는 설정일때는 분이 바뀔 때만 갱신한다
                        // Uses wall-clock time for the minute boundary. With one tick per second,
                        // the 2000 ms window (e.g. 1500 ms past the minute) gets one or two
                        // refreshes per minute.
                        long now = System.currentTimeMillis();
                        if(now % 60000l < 2000l) {
                            subTextView.setText(DateUtil.getCurrentTimeCharInSetting(context));
                        }
                    } else {
                        subTextView.setText(DateUtil.getCurrentTimeCharInSetting(context));
                    }
                    // Reposting from inside run keeps one tick per second going until onDestroy
                    // removes it.
                    mHandler.postAtTime(runnable, BaseTime);
                }
            };
            // The first call runs synchronously and schedules the following ticks itself.
            runnable.run();

            //////// 여기서부터 메인 윈도우 시간 설정이다 ////////

            // 메인 윈도우에 현재 설정을 적용한다
            EdgeClock.setDesign(context);
            // The main window is refreshed with the current setting fields on every opening of
            // this screen.
            EdgeClock.setTime(context);

        } else {
            // 엣지용이 아닌 경우 엣지 설정 화면을 그리지 않게 한다
            setContentView(R.layout.setting_activity_non_edge);
        }
    }

    @Override
    public void colorChanged(boolean isFontColor, int color) {
        // Called by ColorPickerDialog. The boolean passed when each dialog was opened tells which
        // colour the result belongs to.
        if(isFontColor) {
            settingFontColor = color;
        } else {
            settingBackColor = color;
            // Choosing a background colour resets transparency to fully opaque, which corresponds
            // to bar position 0.
            settingAlphaValue = -ALPHA_UNIT; // 불투명으로 설정
            setAlphaProgress(); // 변한 투명도에 따라 Seek바의 위치를 옮긴다
        }
        setDesign(); // 폰트 색 등이 바뀐 디자인으로 보여지게 한다
    }

    // 시간은 바뀌지 않고 그냥 디자인 설정만 바꿔준다
    public void setDesign() {
        subTextView.setTextColor(settingFontColor);
        subBatteryText.setTextColor(settingFontColor);

        // The alpha byte comes from adding the two ints. E.g. 0x00123456 plus -ALPHA_UNIT
        // (0xFF000000) gives 0xFF123456.
        subViewLayout.setBackgroundColor(settingBackColor + settingAlphaValue);
        subTextView.setSpacing(settingSpacing);

        // Keeps the spacing bar in step after a rollback; this re-enters the bar's listener.
        textXBar.setProgress((int)(settingSpacing * 10.0f));

        // Keeps the radio buttons consistent with settingSecYn, where 0 means minutes only and
        // anything else means seconds.
        if(settingSecYn == 0) {
            radioMin.setChecked(true);
            radioSec.setChecked(false);
        } else {
            radioMin.setChecked(false);
            radioSec.setChecked(true);
        }
    }

    public void setAlphaProgress() {
        int progress;
        // Inverts the slider formula. -0x1000000 gives 1-1 = 0, and Integer.MIN_VALUE gives 128-1
        // = 127.
        if(settingAlphaValue < 0) { // 알파값은 음수가 될 가능성이 있으므로 나눠서 처리
            progress = (settingAlphaValue / ALPHA_UNIT) * (-1) - 1;
        } else { // 0과 같거나 이보다 큰 값
            // The positive branch covers the wrapped values. 0x7F000000 gives 0xff-0x7f = 128,
            // 0x01000000 gives 0xfe, and the default 0 gives 0xff.
            progress = 0xff - (settingAlphaValue / ALPHA_UNIT);
        }
        alphaXBar.setProgress(progress);
    }

    /**
     * Builds a fresh request each time and loads it into the single interstitial created in
     * onCreate.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An interstitial is shown as the screen closes, only if it has already loaded.
        if(mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        if(mAdView != null) {
            mAdView.destroy();
        }
        // 리시버와 타이머는 엣지 설정 화면을 만들 때만 등록된다
        if(subBatteryText != null) {
            // subBatteryText is non-null only after the edge branch registered the receiver, so
            // this unregisters exactly what was registered.
            unregisterReceiver(batteryInfoReceiver);
            mHandler.removeCallbacks(runnable);
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // The banner exists only in the edge layout, hence the null checks here and in onResume.
        if(mAdView != null) {
            mAdView.pause();
        }

        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();

        if(mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * 배터리 현재 정보 수신 리시버
     */
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Filters on the action even though the receiver is only registered for battery
            // changes.
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // Same "level" handling as in onCreate, updating the preview's battery text on
                // each broadcast.
                settingBattery = intent.getIntExtra("level", -1) + "%"; // 수신된 배터리 정보(배터리 잔량)를 저장
                if (null != settingBattery) {
                    subBatteryText.setText(settingBattery);
                }
            }
        }
    };

}
