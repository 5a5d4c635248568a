/*
 * Builds a reward dialog either from a RewardInfo or from an explicit type, amount and cancelable
 * flag; init then picks the amount text by type and wires the button to dismiss. The listener set
 * in the constructor therefore runs after a button press and after any other dismissal.
 */
package com.game.idiomhero.crosswords.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.dialog.BaseDialog;
import com.game.idiomhero.model.RewardInfo;
import com.game.idiomhero.util.MoneyUtil;
import com.game.matrix_crazygame.R;

/**
 * Shows a reward just got: coupons, coins, or cash in cents. The button dismisses it, and the
 * dismiss listener runs on every dismissal.
 */
public class RewardResultDialog extends BaseDialog {

    public static final int TYPE_COUPON = 0;
    public static final int TYPE_COIN = 1;
    public static final int TYPE_CASH = 2;

    private final int mType;
    private final int mAmount;

    public RewardResultDialog(@NonNull Context context, RewardInfo rewardInfo, OnDismissListener listener) {
        // A RewardInfo maps only to cash or coin, never to coupon, and such a dialog cannot be
        // cancelled by back or outside touches.
        this(context, rewardInfo.isCash ? TYPE_CASH : TYPE_COIN, rewardInfo.amount, false, listener);
    }

    /** cancelable: back and outside touches may close it too. */
    public RewardResultDialog(@NonNull Context context, int type, int amount, boolean cancelable,
                              OnDismissListener listener) {
        super(context);
        mType = type;
        mAmount = amount;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        setOnDismissListener(listener);
        // init runs last so mType and mAmount are already set when the text is built.
        init();
    }

    @Override
    protected void init() {
        setContentView(R.layout.dialog_reward_result);
        TextView amount = findViewById(R.id.tv_amount);
        if (mType == TYPE_CASH) {
            // Cash amounts are cents: 150 shows as "1.5" followed by the yuan sign.
            amount.setText(MoneyUtil.formatCash(mAmount) + "元");
        } else if (mType == TYPE_COIN) {
            amount.setText(mAmount + "金币");
        } else {
            // Any type other than cash or coin, TYPE_COUPON included, is shown with the coupon
            // suffix.
            amount.setText(mAmount + "张提现券");
        }
        findViewById(R.id.btn_ok).setOnClickListener(v -> dismiss());
    }
}
