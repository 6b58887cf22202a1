/*
 * Counts down the seconds of a verification code on the main looper and broadcasts every tick
 * through EventBus. A start intent sets count and posts the ticker runnable. The runnable posts
 * one event, lowers count and schedules itself again a second later, until at zero it posts the
 * finished event and stops the service. onDestroy removes any pending tick, so none fires after
 * the service is gone.
 */
package com.rennemex.hangzhou.cooperative;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.rennemex.hangzhou.cooperative.api.Extra;
import com.rennemex.hangzhou.cooperative.mode.BaseEventMode;
import com.rennemex.hangzhou.cooperative.mode.ECountTimerMode;

import org.greenrobot.eventbus.EventBus;

/**
 * 验证码倒计时: 用 Extra.TIME (秒) 开始, 每秒通过 EventBus 发一次 COUNTTIME 事件, 结束时 isFinsh 为 true, 然后停止服务
 */
public class CountTimerService extends Service {
    private Handler handler = new Handler(Looper.getMainLooper());
    private int count;

    /**
     * With count 3 this posts 3, 2 and 1 a second apart and then the finished event with 0, so
     * subscribers get count plus one events.
     */
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            int tag = BaseEventMode.Companion.getCOUNTTIME();
            if (count > 0) {
                EventBus.getDefault().post(new ECountTimerMode(tag, count, false, count + "秒"));
                count--;
                handler.postDelayed(this, 1000);
            } else {
                EventBus.getDefault().post(new ECountTimerMode(tag, 0, true, "重新获取"));
                stopSelf();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(Extra.INSTANCE.getSTART())) {
            try {
                // Integer.parseInt also throws NumberFormatException when the extra is missing
                // (null), so both a missing and a non-numeric TIME fall back to DER_TIME / 1000.
                count = Integer.parseInt(intent.getStringExtra(Extra.INSTANCE.getTIME()));
            } catch (NumberFormatException e) {
                count = Extra.INSTANCE.getDER_TIME() / 1000;
            }
            // Removing first makes a second start restart the countdown, instead of leaving two
            // tickers that both decrement the same count.
            handler.removeCallbacks(ticker);
            handler.post(ticker);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(ticker);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
