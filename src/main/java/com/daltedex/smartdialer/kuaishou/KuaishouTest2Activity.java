/*
 * Runs a timed video-watching task on a Kuaishou content page and pays out coupons when it is
 * done. Each stretch of playback counts down ONE_CIRCLE ticks. Each finished round raises a
 * per-day counter that is also saved in preferences. When the counter reaches
 * taskDetailBean.interval / ONE_CIRCLE, the activity requests a coupon from the server and shows a
 * reward dialog. The video listener drives the timer: play start and resume call
 * startTimerOrReProcess, while pause, completion and error call stopTimer. Several fields come
 * from the parent activity and are shared with it, including countDownTimes, isTimerStarted,
 * isProcessStarted and taskDetailBean.
 */
package com.daltedex.smartdialer.kuaishou;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.benefit.model.CouponInfo;
import com.daltedex.module_pixelpaint.dialog.AdLoadingDialog;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;
import com.daltedex.module_pixelpaint.util.ContextUtil;
import com.daltedex.module_pixelpaint.util.ValueOf;
import com.daltedex.smartdialer.gamecenter.util.CountDownTimerUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.game.baseutil.pages.PageUtil;
import com.game.baseutil.withdraw.model.CouponCenterTaskInfoBean;
import com.game.idiomhero.util.DateFormatUtil;
import com.game.idiomhero.crosswords.dialog.RewardResultDialog;
import com.game.matrix_crazygame.R;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsContentPage;
import com.kwad.sdk.api.KsScene;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

public class KuaishouTest2Activity extends KuaishouActivity implements View.OnClickListener {
    /**
     * ONE_CIRCLE is the tick count of one round and also the divisor that turns
     * taskDetailBean.interval into the number of rounds; with an interval of 300 the task needs 5
     * rounds.
     */
    public static final int ONE_CIRCLE = 60;

    /**
     * The task travels to the new activity as the "taskDetailBean" extra.
     */
    public static void start(Context context, CouponCenterTaskInfoBean.TaskDetailBean taskDetailBean) {
        Intent intent = new Intent(context, KuaishouTest2Activity.class);
        intent.putExtra("taskDetailBean", taskDetailBean);
        context.startActivity(intent);
    }

    @Override
    protected long sceneId() {
        return 5039000024L;
    }

    /**
     * Maps a content id to the gap in milliseconds before that video started, for starts under
     * 2000 ms apart. Any slower start clears it, so its size counts consecutive quick starts; a
     * repeated id overwrites its own entry and is not counted twice.
     */
    protected Map<String, Integer> videoQuickStartGaps = new HashMap<>();
    /**
     * Rounds completed today. It is saved under a key built from the current day, so reading it on
     * a new day starts again from 0.
     */
    int count = 0;
    /**
     * Wall-clock time of the last video start; 0 means no video has started yet.
     */
    long videoStartTime = 0L;

    @Override
    protected void initData() {
        count = PrefUtil.getKeyInt("KAISHOU_DATE_TIME_" + DateFormatUtil.formatDay(System.currentTimeMillis()), 0);

        // If the saved count already reached the target, both the stored and in-memory counts
        // restart at 0. When interval is below 60, maxCount is 0 and this branch always resets.
        int maxCount = taskDetailBean.interval / ONE_CIRCLE;
        if (count >= maxCount) {
            PrefUtil.setKey("KAISHOU_DATE_TIME_" + DateFormatUtil.formatDay(System.currentTimeMillis()), 0);

            count = 0;
        }
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        circleProgressBar.setOnClickListener(v ->
        {
        });
    }

    @Override
    protected void showRedPacket() {
        if (taskDetailBean == null) {
            return;
        }

        getCoupon();
    }

    @Override
    protected void resetCountDownTimes() {
        if (taskDetailBean == null) {
            return;
        }

        countDownTimes = ONE_CIRCLE;
    }

    private void getCoupon() {
        if (taskDetailBean == null) {
            return;
        }
        // The loading dialog is shown before the request; onNext and onError both dismiss it
        // first.
        showLoading();

        Subscription subscription = ApiSevice.getInstance().getCoupon(32, taskDetailBean.addCouponNum,
                new ApiSevice.ObserverCallBack<BaseResponse<CouponInfo>>() {
                    @Override
                    public void onNext(BaseResponse<CouponInfo> baseResponse) {
                        dismissLoading();

                        // A dead activity or a null response gets a toast and returns without
                        // touching isProcessStarted or the views.
                        if (!ContextUtil.activityIsAlive(KuaishouTest2Activity.this) || baseResponse == null) {
                            ToastUtil.showMessage(BaseUtil.getAppContext(), "网络出错，请重试");
                            return;
                        }

                        // Only resultCode 2000 with a positive coupon count opens the dialog,
                        // whose dismiss listener does the reset. Every other outcome refreshes the
                        // views and clears isProcessStarted, so the next play start begins a new
                        // process.
                        if (baseResponse.resultCode == 2000) {
                            if (baseResponse.result != null && baseResponse.result.count > 0) {
                                showGetRewardDialog(baseResponse.result);
                            } else {
                                updateViews();
                                isProcessStarted = false;
                            }
                        } else {
                            // Any code other than 2000 fails; 20052 also shows its own toast.
                            if (baseResponse.resultCode == 20052) {
                                ToastUtil.showMessage(BaseUtil.getAppContext(), "今日获得提现券数量已达上限");
                            }
                            updateViews();
                            isProcessStarted = false;
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        dismissLoading();
                        ToastUtil.showMessage(BaseUtil.getAppContext(), "网络出错，请重试");

                        // The toast is shown before this check, so it appears even when the
                        // activity is gone.
                        if (!ContextUtil.activityIsAlive(KuaishouTest2Activity.this)) {
                            return;
                        }

                        updateViews();
                        isProcessStarted = false;
                    }
                });

        // The subscription is added to mCompositeSubscription only when that container exists;
        // otherwise nothing tracks it.
        if (mCompositeSubscription != null) {
            mCompositeSubscription.add(subscription);
        }
    }

    private void showGetRewardDialog(CouponInfo couponInfo) {
        if (couponInfo == null) {
            return;
        }

        RewardResultDialog rewardResultDialog = new RewardResultDialog(this, 0, couponInfo.count, true, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (taskDetailBean == null) {
                    return;
                }

                // The credit is applied locally. For example, alreadyNum 2, addCouponNum 1 and
                // dailyLimit 3 give 3, so updateViews then shows the daily-done text.
                taskDetailBean.alreadyNum = taskDetailBean.alreadyNum + taskDetailBean.addCouponNum;
                count = 0;
                PrefUtil.setKey("KAISHOU_DATE_TIME_" + DateFormatUtil.formatDay(System.currentTimeMillis()), count);
                isProcessStarted = false;
                updateViews();
            }
        });

        rewardResultDialog.show();

        StatRecorder.recordEvent("path_kuaishou", "kuaishou_red_packet_result_dialog_test2_show");
    }

    /**
     * Created lazily on the first showLoading and reused afterwards.
     */
    AdLoadingDialog mLoadingDialog;

    private void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new AdLoadingDialog(this);
        }

        mLoadingDialog.showLoading();
    }

    private void dismissLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissLoading();
        }
    }

    @Override
    protected void updateViews() {
        if (taskDetailBean == null) {
            return;
        }

        // Once alreadyNum reaches dailyLimit, the progress ring is left as it is and only the text
        // changes.
        if (taskDetailBean.alreadyNum >= taskDetailBean.dailyLimit) {
            tvProgress.setText("明日再来");

            StatRecorder.recordEvent("path_kuaishou", "kuaishou_tv_red_packet_test2_show");
        } else {
            int maxCount = taskDetailBean.interval / ONE_CIRCLE;

            // With countDownTimes at 45 in a started process, the ring shows (60-45)*100/60 = 25
            // percent.
            if (!isProcessStarted) {
                circleProgressBar.setProgress(0);
            } else {
                circleProgressBar.setProgress((ONE_CIRCLE - countDownTimes) * 100 / ONE_CIRCLE);
            }

            // Shows rounds done against rounds needed, for example "2/5".
            tvProgress.setText(String.format("%d/%d", count, maxCount));
        }
    }

    /**
     * Uses the same guards as startTimer but posts with no delay; timerFinish uses it to chain
     * rounds without the 3-second wait.
     */
    protected void startTimerDirectly() {
        if (isTimerStarted) {
            return;
        }

        if (countDownTimes <= 0) {
            return;
        }

        if (taskDetailBean.alreadyNum >= taskDetailBean.dailyLimit) {
            return;
        }

        int maxCount = taskDetailBean.interval / ONE_CIRCLE;

        if (count >= maxCount) {
            return;
        }

        // The flag is set before posting so repeated calls return early. If the handler is null,
        // the flag stays true with nothing posted until stopTimer clears it.
        isTimerStarted = true;

        Handler handler = circleProgressBar == null ? null : circleProgressBar.getHandler();
        if (handler != null) {
            // Removing the callback first keeps at most one pending start runnable.
            handler.removeCallbacks(timerStartRunnable);
            handler.post(timerStartRunnable);
        }
    }

    @Override
    protected void startTimer() {
        if (isTimerStarted) {
            return;
        }

        if (countDownTimes <= 0) {
            return;
        }

        if (taskDetailBean.alreadyNum >= taskDetailBean.dailyLimit) {
            return;
        }

        int maxCount = taskDetailBean.interval / ONE_CIRCLE;

        if (count >= maxCount) {
            return;
        }

        isTimerStarted = true;

        Handler handler = circleProgressBar == null ? null : circleProgressBar.getHandler();
        if (handler != null) {
            handler.removeCallbacks(timerStartRunnable);
            // Waits 3000 ms before the round's timer starts.
            handler.postDelayed(timerStartRunnable, 3000);
        }
    }

    @Override
    protected void stopTimer() {
        // Clears any pending start, cancels the running timer and drops the flag so a later start
        // call can pass its guard; countDownTimes is kept.
        Handler handler = circleProgressBar == null ? null : circleProgressBar.getHandler();
        if (handler != null) {
            handler.removeCallbacks(timerStartRunnable);
        }

        if (mTimerUtil != null) {
            mTimerUtil.cancel();
        }

        isTimerStarted = false;
    }

    @Override
    protected void initTimerCallBack() {
        // Rounds end by the tick count, not by onFinish. Each tick takes one from countDownTimes
        // and calls timerFinish when it hits 0, otherwise refreshes the views.
        timerCallBack = new CountDownTimerUtil.TimerCallBack() {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownTimes--;

                Log.d("KsVideo", "countDownTimes：" + countDownTimes);

                if (countDownTimes == 0) {
                    timerFinish();
                } else {
                    updateViews();
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    @Override
    protected void timerFinish() {
        if (taskDetailBean == null) {
            return;
        }

        // The new count is saved at once, so a round finished before leaving still counts today.
        count++;

        PrefUtil.setKey("KAISHOU_DATE_TIME_" + DateFormatUtil.formatDay(System.currentTimeMillis()), count);

        updateViews();
        countDownTimes = 0;

        int maxCount = taskDetailBean.interval / ONE_CIRCLE;
        // When the last round finishes, the timer stops and the coupon request starts. Otherwise
        // the round is refilled to 60 and isTimerStarted is cleared, because startTimerDirectly
        // returns early while it is true.
        if (count == maxCount) {
            stopTimer();
            showRedPacket();
        } else {
            resetCountDownTimes();
            isTimerStarted = false;
            startTimerDirectly();
        }

        StatRecorder.recordEvent("path_kuaishou", "kuaishou_process_test2_over");
    }

    @Override
    protected void startTimerOrReProcess() {
        if (!isProcessStarted) {
            startProcess();
        } else {
            // startTimer returns when countDownTimes is 0 or less, so a finished round is refilled
            // first.
            if (countDownTimes == 0) {
                resetCountDownTimes();
            }

            startTimer();
        }
    }

    // Stops the timer when the same video is played a second time in a row
    private void checkRepeat(KsContentPage.ContentItem contentItem) {
        // Counts plays of the current id only; a different id clears the map. The sequence A, B, B
        // gives B a count of 2.
        if (videoPlayTimes.containsKey(contentItem.id)) {
            int playTimes = ValueOf.toInt(videoPlayTimes.get(contentItem.id));
            videoPlayTimes.put(contentItem.id, playTimes + 1);
        } else {
            videoPlayTimes.clear();
            videoPlayTimes.put(contentItem.id, 1);
        }

        // This runs after startTimerOrReProcess in onVideoPlayStart, so a repeat cancels the timer
        // that was just started.
        if (ValueOf.toInt(videoPlayTimes.get(contentItem.id)) >= 2) {
            stopTimer();
        }
    }

    @Override
    protected void initKuaishou() {
        // Builds the scene from sceneId() and loads the content page whose listener drives the
        // timer.
        final KsScene scene = new KsScene.Builder(sceneId())
                .build();
        final KsContentPage contentPage = KsAdSDK.getLoadManager().loadContentPage(scene);
        contentPage.setVideoListener(new KsContentPage.VideoListener() {
            @Override
            public void onVideoPlayStart(KsContentPage.ContentItem contentItem) {
                Log.i("KsVideo", "onVideoPlayStart");

                // stopTimer runs first so the isTimerStarted guard in startTimer does not block
                // the restart for the new video.
                stopTimer();
                startTimerOrReProcess();

                // Remember videos started less than 2 seconds after the previous one
                long currentTime = System.currentTimeMillis();
                // Starts at 1000 ms and 2500 ms record a gap of 1500; a gap of 2000 or more, or
                // the first start, clears the map.
                if (videoStartTime != 0 && currentTime - videoStartTime < 2000) {
                    videoQuickStartGaps.put(contentItem.id, ValueOf.toInt(currentTime - videoStartTime));
                } else {
                    videoQuickStartGaps.clear();
                }

                videoStartTime = currentTime;

                // Five or more consecutive quick starts show the tips view; any slower start hides
                // it again.
                if (videoQuickStartGaps.size() >= 5) {
                    if (ivTips != null) {
                        ivTips.setVisibility(View.VISIBLE);
                        StatRecorder.recordEvent("path_kuaishou", "kuaishou_tips_look_careful_show");
                    }
                } else {
                    if (ivTips != null) {
                        ivTips.setVisibility(View.GONE);
                    }
                }

                checkRepeat(contentItem);

                StatRecorder.recordEvent("path_kuaishou", "kuaishou_video_show");
            }

            @Override
            public void onVideoPlayPaused(KsContentPage.ContentItem contentItem) {
                Log.i("KsVideo", "onVideoPlayPaused");

                // countDownTimes is kept, so a later resume continues the same round.
                stopTimer();
            }

            @Override
            public void onVideoPlayResume(KsContentPage.ContentItem contentItem) {
                Log.i("KsVideo", "onVideoPlayResume");

                // A resume goes on with the same play, so it is not counted as a repeat.
                startTimerOrReProcess();
            }

            @Override
            public void onVideoPlayCompleted(KsContentPage.ContentItem contentItem) {
                Log.i("KsVideo", "onVideoPlayCompleted");

                stopTimer();
            }

            @Override
            public void onVideoPlayError(KsContentPage.ContentItem contentItem, int what, int extra) {
                Log.i("KsVideo", "onVideoPlayError");

                stopTimer();
            }
        });

        // The SDK's fragment is placed into the kuaishou_frame container.
        Fragment fragment = contentPage.getFragment();
        PageUtil.replaceFragment(getSupportFragmentManager(), R.id.kuaishou_frame, fragment);
    }

    @Override
    public void onClick(View v) {
    }
}
