package com.game.baseutil.withdraw.view;

import android.view.View;

import com.daltedex.smartdialer.giftrain.StartRainActivity;
import com.game.baseutil.withdraw.model.CouponCenterActivitiesBean;

/**
 * This is the rain button listener for status 1. It opens the rain screen and flags the host to
 * reload when the user returns.
 */
class CouponCenterFragment$5 implements View.OnClickListener {
    final CouponCenterActivitiesBean bean;
    final CouponCenterFragment fragment;

    CouponCenterFragment$5(CouponCenterFragment fragment, CouponCenterActivitiesBean bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        StartRainActivity.start(view.getContext());
        fragment.markActivityRefreshing();
        fragment.recordRedPacketClick(bean);
    }
}
