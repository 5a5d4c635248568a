package com.daltedex.module_pixelpaint.commercial.ads.listener;

import com.mobutils.android.mediation.api.IMaterial;

import java.util.List;

/** Steps of one reward ad, reported by RewardAdPresenter on the main thread. */
public interface IRewardPopListener {
    void onAdDisable();

    void onAdShow();

    void onAdClose(List<Object> list);

    void onAdClick();

    void onFetchAdSuccess(IMaterial iMaterial);

    void onFetchAdFailed();

    void onVideoComplete();

    void onReward(List<Object> list);
}
