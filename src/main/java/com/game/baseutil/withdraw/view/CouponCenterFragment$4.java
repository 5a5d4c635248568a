package com.game.baseutil.withdraw.view;

import android.view.View;

import com.daltedex.smartdialer.giftrain.dialog.GetLuckyDialogFragment;
import com.game.baseutil.withdraw.model.CouponCenterActivitiesBean;

/**
 * This is the rain button listener while the countdown runs (status 0). It passes the live
 * remaining seconds and false to the lucky dialog.
 */
class CouponCenterFragment$4 implements View.OnClickListener {
    final CouponCenterActivitiesBean bean;
    final CouponCenterFragment fragment;

    CouponCenterFragment$4(CouponCenterFragment fragment, CouponCenterActivitiesBean bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        GetLuckyDialogFragment.getInstance(bean.detail.curLuckyValue, fragment.countdownSeconds, false, new CouponCenterFragment$4$1(this))
                .show(fragment.getChildFragmentManager(), "get_lucky_coupon_center");
        fragment.recordRedPacketClick(bean);
    }
}
