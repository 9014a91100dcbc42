/*
 * Keeps the edge clock drawn. On start it registers battery and configuration receivers, calls
 * DBManager.getDesign, then runs a self-rescheduling Handler tick that calls EdgeClock.setTime.
 * State is shared through EdgeClock's static fields: the battery receiver stores the level there,
 * and secYn decides whether every tick redraws or only ticks near a minute boundary do.
 * onStartCommand calls release before registering, so a repeated start replaces the old timer and
 * receivers instead of adding more.
 */
package lim.goguma.edge.clock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import lim.goguma.edge.clock.db.DBManager;

public class ClockService extends Service {

    // UI 핸들러
    private Handler mHandler;
    // UI 타이머
    private Runnable runnable;

    private Context context;

    // 이전 틱의 시간 저장
    private long pastTime;

    /**
     * 배터리 변경 수신
     * (리시버 매니페스트 등록 불필요)
     */
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // A missing EXTRA_LEVEL gives -1, which the draw methods skip, leaving the
                // previous percentage shown.
                EdgeClock.battery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

                // When secYn is not 0, the per-second setTime call already writes the stored
                // level, so only the other case redraws here.
                if (EdgeClock.secYn != null && EdgeClock.secYn == 0) {
                    EdgeClock.setBattery(context, EdgeClock.battery);
                }
            }
        }

    };

    /**
     * 화면회전 시 시간 갱신
     * (리시버 매니페스트 등록 불필요)
     */
    private BroadcastReceiver configurationChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                // Any orientation other than landscape or portrait waits for the next tick.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    EdgeClock.setTime(context);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    EdgeClock.setTime(context);
                }
            }

        }

    };

    public ClockService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The application context is kept so release unregisters from the same context the
        // receivers were registered on.
        context = getApplication();
        // 다시 시작되면 이전 타이머와 리시버를 먼저 해제한다
        release();

        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registering returns its last intent and the current
        // level is drawn without waiting for a change.
        Intent batteryStatus = context.registerReceiver(this.batteryInfoReceiver, batteryFilter);
        EdgeClock.setBattery(context, batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));

        IntentFilter configFilter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
        context.registerReceiver(this.configurationChangedReceiver, configFilter);

        // 에지 디자인 설정
        DBManager dbManager = new DBManager(context);
        dbManager.getDesign();

        /**
         * 타이머
         */
        mHandler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                long now = SystemClock.uptimeMillis();
                // Aligns the next tick to the next whole second of uptime: now 12345 gives 13000,
                // and now 13000 gives 14000.
                long next = now + (1000 - now % 1000);

                if (EdgeClock.secYn != null && EdgeClock.secYn == 0) {

                    // 현재 밀리세컨드
                    long currentMillis = System.currentTimeMillis();

                    // Redraw inside the first two seconds of each minute, a window a tick about
                    // once per second lands in, or when over a minute passed since the last tick;
                    // 120500 % 60000 = 500 passes.
                    if (currentMillis % (1000 * 60) < 2000 || currentMillis - pastTime > 1000 * 60) {
                        EdgeClock.setTime(context);
                    }

                    // Updated every tick, so the gap check measures time since the previous tick,
                    // not since the last redraw.
                    pastTime = currentMillis;
                } else {
                    EdgeClock.setTime(context);
                }

                mHandler.postAtTime(runnable, next);
            }
        };
        // Running once now draws immediately and starts the chain of postAtTime calls.
        runnable.run();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    /**
     * 타이머를 멈추고 리시버를 해제한다 (시작된 적이 없으면 할 일이 없다)
     */
    private void release() {
        if (mHandler == null) return;
        mHandler.removeCallbacks(runnable);
        context.unregisterReceiver(batteryInfoReceiver);
        context.unregisterReceiver(configurationChangedReceiver);
    }

}
