package com.game.baseutil.withdraw.view;

import com.daltedex.smartdialer.giftrain.dialog.GetLuckyDialogFragment;

/**
 * Closing the lucky dialog opened in status 2 reloads the page data.
 */
class CouponCenterFragment$6$1 implements GetLuckyDialogFragment.IGetLuckyDialogCallBack {
    final CouponCenterFragment$6 listener;

    CouponCenterFragment$6$1(CouponCenterFragment$6 listener) {
        this.listener = listener;
    }

    public void clickClose() {
        this.listener.fragment.refreshData();
    }
}
