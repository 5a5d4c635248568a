/*
 * Wraps an Android CountDownTimer made in the constructor and forwards its ticks and finish to
 * whichever callback is set at the moment each one fires.
 */
package com.daltedex.smartdialer.gamecenter.util;

import android.os.CountDownTimer;

/** A CountDownTimer that reports to a TimerCallBack set after construction. */
public class CountDownTimerUtil {

    private final CountDownTimer timer;
    private TimerCallBack callBack;

    public CountDownTimerUtil(long millisInFuture, long interval) {
        timer = new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The callback is read on every tick, so it can be set or swapped after start;
                // with none set, events are dropped.
                if (callBack != null) {
                    callBack.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (callBack != null) {
                    // Finish is forwarded the same way as ticks; with no callback set it goes
                    // unreported.
                    callBack.onFinish();
                }
            }
        };
    }

    public void setOnTimerCallBack(TimerCallBack callBack) {
        this.callBack = callBack;
    }

    public void start() {
        timer.start();
    }

    public void cancel() {
        timer.cancel();
    }

    public interface TimerCallBack {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
