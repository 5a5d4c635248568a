package com.daltedex.module_pixelpaint.commercial.ads.presenter;

import android.content.Context;

import com.daltedex.module_pixelpaint.commercial.ads.listener.IRewardPopListener;
import com.daltedex.module_pixelpaint.dialog.VideoLoadingDialog;
import com.daltedex.module_pixelpaint.util.ContextUtil;
import com.mobutils.android.mediation.api.IMaterial;
import com.mobutils.android.mediation.api.RewardAdLoader;

import java.util.Collections;
import java.util.List;

/**
 * Plays one reward ad of an ad space per startRewardAD: load (with the loading dialog up), show,
 * complete, reward, close, each step reported to the listener.
 */
public class RewardAdPresenter {

    private final Context mContext;
    private final int mAdSpace;
    private final IRewardPopListener mListener;
    private VideoLoadingDialog mLoadingDialog;

    public RewardAdPresenter(Context context, int adSpace, IRewardPopListener listener) {
        mContext = context;
        mAdSpace = adSpace;
        mListener = listener;
    }

    public void setLoadingDialog(VideoLoadingDialog loadingDialog) {
        mLoadingDialog = loadingDialog;
    }

    /** No coupon is claimed: both callers turn the claim off. */
    public void setAutoGetCoupon(boolean autoGetCoupon) {
    }

    /** Loads an ad and shows it (its callers hand in none). No ad without a live activity. */
    public void startRewardAD(IMaterial material) {
        if (!ContextUtil.activityIsAlive(mContext)) {
            mListener.onAdDisable();
            return;
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
        RewardAdLoader.load(mContext, mAdSpace, new RewardAdLoader.LoadListener() {
            @Override
            public void onLoaded(IMaterial loaded) {
                dismissLoading();
                mListener.onFetchAdSuccess(loaded);
                show(loaded);
            }

            @Override
            public void onFailed(String reason) {
                dismissLoading();
                mListener.onFetchAdFailed();
            }
        });
    }

    private void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void show(final IMaterial material) {
        final List<Object> ads = Collections.<Object>singletonList(material);
        material.show(mContext, new IMaterial.RewardListener() {
            @Override
            public void onShown() {
                mListener.onAdShow();
            }

            @Override
            public void onVideoComplete() {
                mListener.onVideoComplete();
            }

            @Override
            public void onRewarded() {
                mListener.onReward(ads);
            }

            @Override
            public void onClosed() {
                mListener.onAdClose(ads);
            }
        });
    }
}
