/*
 * Shows a level-complete red packet dialog with a pulsing open button, and leads the player to a
 * reward dialog in one of two modes fixed at construction by EzalterUtil.needWatchAdToGetCash().
 * In ad mode the constructor only reports the finished level; a tap plays a rewarded ad, and when
 * the ad closes the pass reward is requested before GetDoubleCupsDialog opens. Otherwise the
 * constructor submits the finish with reward at once, storing the answer in mResult and setting
 * isSubmitFinish. OpenClickListener reads both fields to decide whether to wait, resubmit or show
 * the reward. Network calls are held in mSubscription and cleared on dismiss, along with the
 * animation.
 */
package com.daltedex.module_pixelpaint.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.utils.EzalterUtil;
import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.benefit.model.FinishFightBean;
import com.daltedex.module_pixelpaint.benefit.model.FinishFightResult;
import com.daltedex.module_pixelpaint.commercial.ads.listener.IRewardPopListener;
import com.daltedex.module_pixelpaint.commercial.ads.presenter.RewardAdPresenter;
import com.daltedex.smartdialer.commercial.AdsConstant;
import com.daltedex.module_pixelpaint.net.ApiSevice;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;
import com.daltedex.module_pixelpaint.puzzle.bean.CupBean;
import com.daltedex.module_pixelpaint.util.ContextUtil;
import com.daltedex.module_pixelpaint.util.RewardManager;
import com.game.idiomhero.util.MoneyUtil;
import com.game.idiomhero.util.PulseInterpolator;
import com.mobutils.android.mediation.api.IMaterial;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class GamePassRedPacketDialog extends BaseDialog {
    /**
     * Only finishLevelWithReward sets this, on any answer: success, a failure code or an error.
     * The open click refuses to act while it is false, except in ad mode, which never reads it.
     */
    protected boolean isSubmitFinish = false;
    protected TextView tvReward;
    protected TextView tvRewardDesc;
    protected ImageView ivOpen;
    protected TextView tipsTv;
    private View closeIv;
    /**
     * Package-private so OpenClickListener can read it. It must be set before init(), which uses
     * it to show the tip.
     */
    boolean mNeedWatchAdToReward;
    /**
     * Null until a successful submit or ad claim. A tap that finds it null after a failed submit
     * resubmits instead of opening the reward dialog.
     */
    protected FinishFightResult mResult;
    protected CupBean mCupBean;

    protected AnimatorSet mAnimatorSet = new AnimatorSet();
    protected CompositeSubscription mSubscription = new CompositeSubscription();
    /**
     * Taken once at construction, so every request names the same level even after
     * RewardManager.finishLevel() advances progress.
     */
    protected int mCurrentLevel;
    private RewardAdPresenter rewardAdPresenter;

    /**
     * Order matters: mCupBean and mNeedWatchAdToReward are assigned before init(), because init
     * reads both to fill the views and the tip.
     */
    public GamePassRedPacketDialog(@NonNull Context context, CupBean rewardBean) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mCurrentLevel = RewardManager.getInst().getCurrentLevel();
        mCupBean = rewardBean;
        mNeedWatchAdToReward = EzalterUtil.needWatchAdToGetCash();
        init();
        if (mNeedWatchAdToReward) {
            finishLevel();
        } else {
            // With autoGetCash false a successful answer is only stored; the reward dialog waits
            // for the player's tap.
            finishLevelWithReward(false);
        }
    }


    /**
     * Reports the level as finished without claiming a reward. Both callbacks ignore the answer,
     * and in this mode the reward is claimed later by onAdFinished.
     */
    private void finishLevel() {
        /**
         * 上报通关
         */
        Subscription subscription = ApiSevice.getInstance().finishLevel(mCurrentLevel,
                new ApiSevice.ObserverCallBack<BaseResponse<FinishFightBean>>() {
                    @Override
                    public void onNext(BaseResponse<FinishFightBean> actionResponse) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
        if (mSubscription != null) {
            mSubscription.add(subscription);
        }
    }

    /**
     * A true autoGetCash comes from a tap that found no stored result, so success dismisses this
     * dialog and opens the reward dialog directly. A false value only stores the result.
     */
    final void finishLevelWithReward(final boolean autoGetCash) {
        Subscription subscription = ApiSevice.getInstance().finishLevelWithReward(mCurrentLevel, "",
                new ApiSevice.ObserverCallBack<BaseResponse<FinishFightResult>>() {
                    @Override
                    public void onNext(BaseResponse<FinishFightResult> fightResultBaseResponse) {
                        // Any code other than 2000, or a missing result, counts as failure. Like an
                        // error it marks the submit finished, so the next tap retries.
                        if (fightResultBaseResponse.resultCode != 2000 || fightResultBaseResponse.result == null) {
                            isSubmitFinish = true;
                            ToastUtil.showMessage(BaseUtil.getAppContext(), "网络繁忙，请稍后重试");
                            return;
                        }

                        // Progress is recorded before the activity check, so the level counts even
                        // if the screen is gone when the answer arrives.
                        RewardManager.getInst().finishLevel();
                        Context currentContext = getContext();
                        if (!ContextUtil.activityIsAlive(currentContext)) {
                            // Returning here leaves isSubmitFinish false and mResult unset.
                            return;
                        }
                        mResult = fightResultBaseResponse.result;
                        if (autoGetCash && mResult != null) {
                            dismiss();
                            showGetRewardDialog(mResult);
                        }
                        isSubmitFinish = true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // mResult stays null, so the next tap passes the isSubmitFinish check and
                        // resubmits with autoGetCash true.
                        isSubmitFinish = true;
                        ToastUtil.showMessage(getContext(), "网络出错，请重试");
                    }
                });
        mSubscription.add(subscription);
    }

    @Override
    protected void init() {
        setContentView(R.layout.dialog_game_red_packet);
        tvReward = findViewById(R.id.tv_reward);
        tvRewardDesc = findViewById(R.id.tv_reward_desc);
        ivOpen = findViewById(R.id.iv_open);
        tipsTv = findViewById(R.id.tv_tips);
        if (mNeedWatchAdToReward) {
            tipsTv.setVisibility(View.VISIBLE);
        }
        // Cash amounts go through formatCash with a money label; coin amounts are shown raw.
        if (mCupBean.showCash()) {
            tvReward.setText(String.format("%s", MoneyUtil.formatCash(mCupBean.num)));
            tvRewardDesc.setText("元");
        } else {
            tvReward.setText(String.format("%s", mCupBean.num));
            tvRewardDesc.setText("金币");
        }

        ivOpen.setOnClickListener(new OpenClickListener(this));

        runScaleAnimation();
        closeIv = findViewById(R.id.iv_close);
        // Closing goes through dismiss(), which also stops the pulse and unsubscribes any request
        // still pending.
        closeIv.setOnClickListener(v -> dismiss());
    }

    /**
     * Logs a show event typed cash or coin from curShowCash, then opens GetDoubleCupsDialog with
     * the coin amount. When that dialog's callback fires, the same result is passed on to
     * mOnClickListener if one is set.
     */
    protected void showGetRewardDialog(FinishFightResult bean) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("event", "finish_dialog_show");
        data.put("type", bean.curShowCash ? "cash" : "coin");
        data.put("game", "puzzle");
        StatRecorder.record("path_game_page", data);

        new GetDoubleCupsDialog(mContext, bean.coins, bean.curShowCash, dialogInterface -> {
            StatRecorder.recordEvent("path_puzzle", "receive_click");
            if (mOnClickListener != null) {
                mOnClickListener.onNext(bean);
            }
        }).show();
    }

    protected void runScaleAnimation() {
        // Each cycle scales the button from 1.0 up to 1.05 and down to 0.9 on both axes over 800
        // ms, shaped by PulseInterpolator. It repeats without end, so only cancelAnimation stops
        // it.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivOpen, "scaleX", 1.0F, 1.05F, 0.9F);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivOpen, "scaleY", 1.0F, 1.05F, 0.9F);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimatorSet.playTogether(scaleX, scaleY);
        mAnimatorSet.setDuration(800);
        mAnimatorSet.setInterpolator(new PulseInterpolator());
        mAnimatorSet.start();

    }

    protected void cancelAnimation() {
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
    }

    /**
     * clear() unsubscribes pending requests but keeps the composite usable, so later requests can
     * still be added to it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        cancelAnimation();
        mSubscription.clear();
    }

    /**
     * The presenter is built on the first tap and reused, so later taps only start another ad. It
     * is final and package-private so the click listener can call it.
     */
    final void showRewardAD() {
        if (rewardAdPresenter == null) {
            rewardAdPresenter = new RewardAdPresenter(getContext(), AdsConstant.AD_FIGHT_REWAED_TU, new IRewardPopListener() {
                @Override
                public void onFetchAdSuccess(IMaterial material) {

                }

                @Override
                public void onFetchAdFailed() {
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    ToastUtil.showMessageInCenter(getContext(), "拉取广告失败，请稍候重试～");
                }

                @Override
                public void onAdShow() {

                }

                @Override
                public void onAdClick() {

                }

                @Override
                public void onVideoComplete() {

                }

                @Override
                public void onAdClose(List<Object> ads) {
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    // The reward request runs when the ad closes. onReward and onVideoComplete do
                    // nothing, so the claim depends only on the close.
                    onAdFinished();
                }

                @Override
                public void onAdDisable() {

                }

                @Override
                public void onReward(List<Object> ads) {
                }
            });
            //视频loading
            rewardAdPresenter.setLoadingDialog(new VideoLoadingDialog(getContext(), mCupBean.showCash() ? 5 : 4));
            rewardAdPresenter.setAutoGetCoupon(false);
        }
        rewardAdPresenter.startRewardAD(null);
    }

    /**
     * Unlike finishLevelWithReward, this never touches isSubmitFinish, and on success it always
     * dismisses and opens the reward dialog. On failure it only shows a toast and the dialog stays
     * open, so another tap starts a new ad.
     */
    private void onAdFinished() {
        /**
         * 拉取通关奖励
         */
        Subscription subscription = ApiSevice.getInstance().passGameReward(mCurrentLevel, "",
                new ApiSevice.ObserverCallBack<BaseResponse<FinishFightResult>>() {
                    @Override
                    public void onNext(BaseResponse<FinishFightResult> fightResultBaseResponse) {
                        // The response itself is null-checked here, unlike in
                        // finishLevelWithReward.
                        if (fightResultBaseResponse == null || fightResultBaseResponse.resultCode != 2000 || fightResultBaseResponse.result == null) {
                            ToastUtil.showMessage(BaseUtil.getAppContext(), "网络繁忙，请稍后重试");
                            return;
                        }

                        // The claimed level counts, as in finishLevelWithReward.
                        RewardManager.getInst().finishLevel();
                        Context currentContext = getContext();
                        if (!ContextUtil.activityIsAlive(currentContext)) {
                            return;
                        }
                        mResult = fightResultBaseResponse.result;
                        dismiss();
                        showGetRewardDialog(mResult);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showMessage(getContext(), "网络出错，请重试");
                    }
                });
        if (mSubscription != null) {
            mSubscription.add(subscription);
        }
    }

    private RewardFailDialog rewardFailDialog;

    /**
     * Builds the fail dialog once and reuses it. Both of its callbacks are empty, so closing or
     * going back from it does nothing further here.
     */
    private void showRewardFailDialog() {
        if (getContext() == null) {
            return;
        }
        if (rewardFailDialog == null) {
            rewardFailDialog = new RewardFailDialog(getContext(), true, AdsConstant.AD_FIGHT_REWAED_TU);
            rewardFailDialog.setOnClickListener(new RewardFailDialog.OnClickListener() {
                @Override
                public void onClose() {

                }

                @Override
                public void onBack() {

                }
            });
        }
        rewardFailDialog.show();
    }
}
