package com.game.baseutil.withdraw.view;

import com.daltedex.smartdialer.giftrain.dialog.GetLuckyDialogFragment;

/**
 * Closing the lucky dialog opened during the countdown reloads the page data.
 */
class CouponCenterFragment$4$1 implements GetLuckyDialogFragment.IGetLuckyDialogCallBack {
    final CouponCenterFragment$4 listener;

    CouponCenterFragment$4$1(CouponCenterFragment$4 listener) {
        this.listener = listener;
    }

    public void clickClose() {
        this.listener.fragment.refreshData();
    }
}
