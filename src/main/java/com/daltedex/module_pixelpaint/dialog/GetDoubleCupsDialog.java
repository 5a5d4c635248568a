package com.daltedex.module_pixelpaint.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.game.idiomhero.crosswords.dialog.RewardResultDialog;

/** The puzzle's reward result: coins, or cash in cents when showCash. */
public class GetDoubleCupsDialog extends RewardResultDialog {

    public GetDoubleCupsDialog(@NonNull Context context, int coins, boolean showCash, OnDismissListener listener) {
        super(context, showCash ? TYPE_CASH : TYPE_COIN, coins, false, listener);
    }
}
