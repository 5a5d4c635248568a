package com.daltedex.module_pixelpaint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.daltedex.smartdialer.usage.StatRecorder;

/** Tells that a reward could not be given. Back calls onBack; a tap on it calls onClose. */
public class RewardFailDialog extends Dialog {

    public interface OnClickListener {
        void onClose();

        void onBack();
    }

    private final int mAdSpace;
    private OnClickListener mListener;

    public RewardFailDialog(@NonNull Context context, boolean cancelable, int adSpace) {
        super(context);
        mAdSpace = adSpace;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(48, 48, 48, 48);
        text.setText("奖励领取失败，请稍后再试");
        text.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onClose();
            }
        });
        setContentView(text);
        setOnCancelListener(d -> {
            if (mListener != null) {
                mListener.onBack();
            }
        });
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void show() {
        super.show();
        StatRecorder.recordExtraEvent("path_ad", "reward_fail_show", "ad_space", mAdSpace);
    }
}
