package com.daltedex.module_pixelpaint.dialog;

import android.content.Context;

import com.game.matrix_crazygame.R;

/** "加载中" while a request runs; it cannot be cancelled. */
public class AdLoadingDialog extends BaseDialog {

    public AdLoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        init();
    }

    @Override
    protected void init() {
        setContentView(R.layout.dialog_ad_loading);
    }

    public void showLoading() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissLoading() {
        if (isShowing()) {
            dismiss();
        }
    }
}
