/*
 * Counts down on the main thread through a Handler, calling notifyUIRefresh once per second with
 * the seconds left and notifyCountFinish when the count reaches zero. Clearing isRun stops the
 * next tick without any callback. startCount first clears pending ticks, so a restart never leaves
 * two countdowns running.
 */
package com.tortetro.sdkcore.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 验证码倒计时，每秒在主线程回调一次；isRun 置为 false 即停止
 */
public class TimerCountTask {
    public boolean isRun;
    public int sTimeLeft;

    private OnTimerTaskListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnTimerTaskListener {
        void notifyUIRefresh(int secondsLeft, String tag);

        void notifyCountFinish(String tag);
    }

    public void setOnTimerTaskListener(OnTimerTaskListener listener) {
        this.listener = listener;
    }

    public void removeTimeTaskListener() {
        this.listener = null;
    }

    /**
     * @param seconds 倒计时秒数
     * @param tag     原样回传给监听者
     */
    public void startCount(int seconds, final String tag) {
        // Removes every pending callback on this handler, including the chain from an earlier
        // start.
        handler.removeCallbacksAndMessages(null);
        isRun = true;
        sTimeLeft = seconds;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isRun) {
                    return;
                }
                // For example, with seconds = 3, the ticks at 1s and 2s report 2 and 1, and the
                // tick at 3s finishes; refresh never reports 0. A value of 0 or below finishes
                // after one second.
                sTimeLeft--;
                if (sTimeLeft > 0) {
                    // The listener is checked on every tick, so removing it stops the callbacks
                    // while the countdown itself keeps going.
                    if (listener != null) {
                        listener.notifyUIRefresh(sTimeLeft, tag);
                    }
                    handler.postDelayed(this, 1000L);
                } else {
                    isRun = false;
                    if (listener != null) {
                        listener.notifyCountFinish(tag);
                    }
                }
            }
        }, 1000L);
    }
}
