package com.game.baseutil.withdraw.view;

import android.view.View;

import com.daltedex.smartdialer.giftrain.dialog.GetLuckyDialogFragment;
import com.game.baseutil.withdraw.model.CouponCenterActivitiesBean;

/**
 * This is the rain button listener for status 2. It opens the same lucky dialog as the countdown
 * state but passes true instead of false.
 */
class CouponCenterFragment$6 implements View.OnClickListener {
    final CouponCenterActivitiesBean bean;
    final CouponCenterFragment fragment;

    CouponCenterFragment$6(CouponCenterFragment fragment, CouponCenterActivitiesBean bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        GetLuckyDialogFragment.getInstance(bean.detail.curLuckyValue, fragment.countdownSeconds, true, new CouponCenterFragment$6$1(this))
                .show(fragment.getChildFragmentManager(), "get_lucky_coupon_center");
        fragment.recordRedPacketClick(bean);
    }
}
