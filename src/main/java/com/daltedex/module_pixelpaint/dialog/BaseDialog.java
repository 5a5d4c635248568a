package com.daltedex.module_pixelpaint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Window;

/**
 * Dialog without a title. Subclasses build their views in init(); mOnClickListener gets the
 * dialog's result.
 */
public abstract class BaseDialog extends Dialog {

    public interface OnClickListener {
        void onNext(Object result);
    }

    protected Context mContext;
    protected OnClickListener mOnClickListener;

    public BaseDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    protected abstract void init();
}
