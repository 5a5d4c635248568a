package com.daltedex.smartdialer.kuaishou;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltedex.smartdialer.gamecenter.util.CountDownTimerUtil;
import com.game.baseutil.withdraw.model.CouponCenterTaskInfoBean;
import com.game.matrix_crazygame.R;

import java.util.HashMap;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;

/**
 * Short videos in kuaishou_frame with a progress ring. A process runs circles of countDownTimes
 * timer ticks (one a second) while videos play; subclasses decide what a circle earns.
 */
public abstract class KuaishouActivity extends AppCompatActivity {

    protected CouponCenterTaskInfoBean.TaskDetailBean taskDetailBean;
    protected ProgressBar circleProgressBar;
    protected TextView tvProgress;
    protected View ivTips;
    /** Ticks left in the current circle. */
    protected int countDownTimes;
    protected boolean isProcessStarted;
    protected boolean isTimerStarted;
    protected CountDownTimerUtil mTimerUtil;
    protected CountDownTimerUtil.TimerCallBack timerCallBack;
    /** Plays in a row, by video id. */
    protected Map<String, Integer> videoPlayTimes = new HashMap<>();
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /** Runs the rest of the circle: one tick a second for the ticks left. */
    protected Runnable timerStartRunnable = () -> {
        if (mTimerUtil != null) {
            mTimerUtil.cancel();
        }
        mTimerUtil = new CountDownTimerUtil(countDownTimes * 1000L, 1000L);
        mTimerUtil.setOnTimerCallBack(timerCallBack);
        mTimerUtil.start();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kuaishou);
        taskDetailBean = (CouponCenterTaskInfoBean.TaskDetailBean) getIntent().getSerializableExtra("taskDetailBean");
        if (taskDetailBean == null) {
            finish();
            return;
        }
        initData();
        initWidget();
        initTimerCallBack();
        updateViews();
        initKuaishou();
    }

    protected void initWidget() {
        circleProgressBar = findViewById(R.id.circleProgressBar);
        tvProgress = findViewById(R.id.tvProgress);
        ivTips = findViewById(R.id.ivTips);
    }

    /** A new process: a full circle, started once the views show it. */
    protected void startProcess() {
        isProcessStarted = true;
        resetCountDownTimes();
        updateViews();
        startTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (taskDetailBean != null) {
            stopTimer();
        }
        mCompositeSubscription.unsubscribe();
    }

    protected abstract long sceneId();

    protected abstract void initData();

    protected abstract void initKuaishou();

    protected abstract void initTimerCallBack();

    protected abstract void showRedPacket();

    protected abstract void resetCountDownTimes();

    protected abstract void updateViews();

    protected abstract void startTimer();

    protected abstract void stopTimer();

    protected abstract void timerFinish();

    protected abstract void startTimerOrReProcess();
}
