/*
 * Binds the user's coin info to a text view found in the root view and to a withdraw button passed
 * in; update can be called again whenever new data arrives.
 */
package com.game.baseutil.withdraw.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.baseutil.withdraw.model.CouponCenterUserInfoBean;
import com.game.matrix_crazygame.R;

/** The user's coins under the balance; the withdraw button is dimmed below one yuan (100 coins). */
public class UserInfoPanel {

    private final TextView coinsText;
    private final ImageView withdrawButton;

    public UserInfoPanel(View rootView, ImageView withdrawButton, CouponCenterUserInfoBean userInfo) {
        this.coinsText = rootView.findViewById(R.id.tv_user_coins);
        this.withdrawButton = withdrawButton;
        update(userInfo);
    }

    public void update(CouponCenterUserInfoBean userInfo) {
        coinsText.setText("金币：" + userInfo.coins);
        // 100 coins is the threshold: 99 gives alpha 0.8 and 100 gives full opacity; only the
        // alpha changes here.
        withdrawButton.setAlpha(userInfo.coins >= 100 ? 1.0f : 0.8f);
    }
}
