/*
 * Shows the level-pass red packet with the preset reward amount and a pulsing open button, and
 * leads to a RewardResultDialog when opened. The constructor picks one of two flows from
 * EzalterUtil.needWatchAdToGetCash(). In the ad flow it reports the pass at once, and the reward
 * is requested only after a rewarded ad closes. Otherwise it prefetches the pass and reward
 * through one chained call, and a tap shows the stored result once dataLoaded is set. Every
 * network call goes into one CompositeSubscription, and dismiss clears it and stops the animation.
 */
package com.game.idiomhero.crosswords.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.commercial.ads.listener.IRewardPopListener;
import com.daltedex.module_pixelpaint.commercial.ads.presenter.RewardAdPresenter;
import com.daltedex.module_pixelpaint.dialog.BaseDialog;
import com.daltedex.module_pixelpaint.dialog.VideoLoadingDialog;
import com.daltedex.module_pixelpaint.util.ContextUtil;
import com.daltedex.module_pixelpaint.util.FastClickUtils;
import com.daltedex.smartdialer.commercial.AdsConstant;
import com.daltedex.smartdialer.utils.EzalterUtil;
import com.game.idiomhero.manager.GameManager;
import com.game.idiomhero.util.MoneyUtil;
import com.game.idiomhero.util.PulseInterpolator;
import com.game.idiomhero.model.GameRewardBean;
import com.game.idiomhero.model.RewardInfo;
import com.game.idiomhero.model.SignInfo;
import com.game.idiomhero.net.ApiResponse;
import com.game.idiomhero.net.GameNetClient;
import com.game.idiomhero.net.GameNetClient.Callback2;
import com.game.matrix_crazygame.R;
import com.mobutils.android.mediation.api.IMaterial;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class GamePassRedPacketDialog extends BaseDialog {

    private TextView rewardText;
    private TextView rewardDescText;
    private ImageView openButton;
    private TextView tipsText;
    private int missionId;
    /**
     * Preset reward drawn on the packet; isCash selects yuan or coin formatting and the loading
     * dialog argument.
     */
    private GameRewardBean reward;
    /**
     * Server reward result. It stays null until a fetch succeeds; once it is set, a tap in the
     * non-ad flow goes straight to the result dialog.
     */
    RewardInfo rewardInfo;
    /**
     * Set when the prefetch finishes, with or without data. It gates taps in the non-ad flow, so a
     * tap before then only shows a toast.
     */
    boolean dataLoaded = false;
    private AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Created lazily on the first tap in the ad flow and reused for later taps.
     */
    private RewardAdPresenter rewardAdPresenter;
    /**
     * Holds every network call started here so that dismiss can unsubscribe them together.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public GamePassRedPacketDialog(@NonNull Context context, int missionId, GameRewardBean reward) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.missionId = missionId;
        this.reward = reward;
        // Must be assigned before init(), which reads it to show the tips text. The field has no
        // initializer, so this value is not overwritten afterwards.
        needWatchAd = EzalterUtil.needWatchAdToGetCash();
        init();

        // The ad flow only reports the pass now. The other flow prefetches with showNow false, so
        // the result is stored but not shown.
        if (needWatchAd) {
            reportLevelPass();
        } else {
            fetchRewardInfo(false);
        }
    }

    boolean needWatchAd;

    /**
     * Records the cleared mission through passLevel. Both callbacks are empty, so neither a result
     * nor an error changes the dialog's state.
     */
    private void reportLevelPass() {
        Subscription subscription = GameNetClient.getInstance().passLevel(missionId, new Callback2<ApiResponse<SignInfo>>() {
            @Override
            public void onNext(ApiResponse<SignInfo> response) {
            }

            @Override
            public void onError(Throwable t) {
            }
        });
        if (subscriptions != null) {
            subscriptions.add(subscription);
        }
    }

    /**
     * Runs the chained pass-and-reward request. With showNow false (the constructor prefetch),
     * success only stores rewardInfo. With showNow true (a retry from a tap), success also
     * dismisses and opens the result dialog. Every outcome except a finished activity sets
     * dataLoaded.
     */
    private void fetchRewardInfo(boolean showNow) {
        subscriptions.add(GameNetClient.getInstance().passLevelWithReward(missionId, "", new Callback2<ApiResponse<RewardInfo>>() {
            @Override
            public void onNext(ApiResponse<RewardInfo> response) {
                if (!response.isSuccess() || response.result == null) {
                    // Marked loaded, so the next click retries, as after an error.
                    dataLoaded = true;
                    ToastUtil.showMessage(BaseUtil.getAppContext(), "网络繁忙，请稍后重试");
                    return;
                }
                // Keeps a late response from dismissing or showing dialogs over a finished
                // activity.
                if (!ContextUtil.activityIsAlive(getContext())) {
                    return;
                }
                rewardInfo = response.result;
                // Only the tap-triggered retry shows the result at once; the prefetch caches it
                // for the next tap.
                if (showNow && rewardInfo != null) {
                    dismiss();
                    showRewardDialog(rewardInfo);
                }
                dataLoaded = true;
            }

            @Override
            public void onError(Throwable e) {
                // Leaves rewardInfo null, so the next tap takes the retry branch.
                dataLoaded = true;
                ToastUtil.showMessage(getContext(), "网络出错，请重试");
            }
        }));
    }

    @Override
    protected void init() {
        // The views below are looked up only after the content view is set.
        setContentView(R.layout.dialog_game_red_packet);
        rewardText = findViewById(R.id.tv_reward);
        rewardDescText = findViewById(R.id.tv_reward_desc);
        openButton = findViewById(R.id.iv_open);
        tipsText = findViewById(R.id.tv_tips);
        if (needWatchAd) {
            tipsText.setVisibility(View.VISIBLE);
        }
        // A cash amount goes through MoneyUtil.formatCash and gets the yuan label; a coin amount
        // is shown unformatted with the coin label.
        if (reward.isCash()) {
            rewardText.setText(String.format("%s", MoneyUtil.formatCash(reward.getAmount())));
            rewardDescText.setText("元");
        } else {
            rewardText.setText(String.format("%s", reward.getAmount()));
            rewardDescText.setText("金币");
        }
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops rapid repeat taps, so one press does not start two ads or two fetches.
                if (FastClickUtils.getInstance().isFastDoubleClick()) {
                    return;
                }
                // In the ad flow every tap starts the ad, whatever dataLoaded is; the reward is
                // fetched in onAdClose.
                if (needWatchAd) {
                    showRewardAd();
                    return;
                }

                // The prefetch is still in flight, so the tap only shows a toast.
                if (!dataLoaded) {
                    ToastUtil.showMessageInCenter(getContext(), "网速慢，请稍候");
                    return;
                }

                // Reward data failed to load earlier: fetch it again and show the result once it arrives
                if (rewardInfo == null) {
                    fetchRewardInfo(true);
                    return;
                }

                // dismiss also stops the animation and clears pending calls before the result
                // dialog opens.
                dismiss();
                showRewardDialog(rewardInfo);

            }
        });
        startOpenAnimation();
        GameManager.getInstance().onRedPacketShown();
    }

    /**
     * Logs a show event tagged cash or coin, then opens RewardResultDialog. When that dialog is
     * dismissed, it logs the receive click and passes the same rewardInfo to mOnClickListener, if
     * one was set.
     */
    private void showRewardDialog(final RewardInfo rewardInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("event", "finish_dialog_show");
        params.put("type", rewardInfo.isCash ? "cash" : "coin");
        params.put("game", "idiomhero");
        StatRecorder.record("path_game_page", params);
        new RewardResultDialog(getContext(), rewardInfo, new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                StatRecorder.recordEvent("path_idiomhero_game", "receive_click");
                if (mOnClickListener != null) {
                    mOnClickListener.onNext(rewardInfo);
                }
            }
        }).show();
    }

    /**
     * Each 800 ms cycle scales the button from 1.0 to 1.05 to 0.9 on both axes, shaped by
     * PulseInterpolator. Both animators repeat without end, so only stopAnimation stops them.
     */
    private void startOpenAnimation() {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(openButton,"scaleX", 1.0f, 1.05f, 0.9f);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(openButton,"scaleY", 1.0f, 1.05f, 0.9f);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(800);
        animatorSet.setInterpolator(new PulseInterpolator());
        animatorSet.start();
    }

    public void stopAnimation() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    /**
     * Stopping the endless animation and clearing subscriptions here means no pending callback
     * runs after the dialog closes. CompositeSubscription.clear unsubscribes its members but stays
     * usable for later adds.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        stopAnimation();
        subscriptions.clear();
    }

    /**
     * Only onAdClose and onFetchAdFailed act. Closing the ad requests the reward, and a failed ad
     * fetch shows a toast. The loading dialog and auto-coupon setting are applied once, when the
     * presenter is created.
     */
    final void showRewardAd() {

        if (rewardAdPresenter == null) {
            rewardAdPresenter = new RewardAdPresenter(getContext(), AdsConstant.AD_FIGHT_REWAED_TU, new IRewardPopListener() {
                @Override
                public void onAdDisable() {
                }

                @Override
                public void onAdShow() {
                }

                @Override
                public void onAdClose(List<Object> list) {
                    // The listener can fire after the dialog lost its context; then nothing is
                    // requested.
                    if (getContext() == null) {
                        return;
                    }
                    fetchRewardAfterAd();
                }

                @Override
                public void onAdClick() {
                }

                @Override
                public void onFetchAdSuccess(IMaterial iMaterial) {

                }

                @Override
                public void onFetchAdFailed() {
                    if (getContext() == null) {
                        return;
                    }
                    ToastUtil.showMessageInCenter(getContext(), "拉取广告失败，请稍候重试～");
                }

                @Override
                public void onVideoComplete() {

                }

                @Override
                public void onReward(List<Object> list) {

                }
            });
            rewardAdPresenter.setLoadingDialog(new VideoLoadingDialog(getContext(), reward.isCash() ? 5 : 4));
            rewardAdPresenter.setAutoGetCoupon(false);
        }

        // Called on every tap in the ad flow, including taps after a failed reward fetch.
        rewardAdPresenter.startRewardAD(null);
    }

    /**
     * Requests only the reward, because the pass was already reported from the constructor. On
     * success it dismisses and shows the result. On failure it shows a toast and leaves the packet
     * open, so another tap starts a new ad.
     */
    private void fetchRewardAfterAd() {
        Subscription subscription = GameNetClient.getInstance().passGameReward2(missionId, "", new Callback2<ApiResponse<RewardInfo>>() {
            @Override
            public void onNext(ApiResponse<RewardInfo> response) {
                if (!response.isSuccess() || response.result == null) {
                    ToastUtil.showMessage(BaseUtil.getAppContext(), "网络繁忙，请稍后重试");
                    return;
                }
                if (!ContextUtil.activityIsAlive(getContext())) {
                    return;
                }
                rewardInfo = response.result;
                dismiss();
                showRewardDialog(rewardInfo);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showMessage(getContext(), "网络出错，请重试");
            }
        });
        if (subscriptions != null) {
            subscriptions.add(subscription);
        }
    }
}
