package com.daltedex.module_pixelpaint.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.TextView;

/** Shown while a reward video loads; type 5 is for a cash reward, other types for coins. */
public class VideoLoadingDialog extends BaseDialog {

    private final int mType;

    public VideoLoadingDialog(@NonNull Context context, int type) {
        super(context);
        mType = type;
        setCancelable(false);
        init();
    }

    @Override
    protected void init() {
        TextView text = new TextView(mContext);
        text.setGravity(Gravity.CENTER);
        text.setPadding(48, 48, 48, 48);
        text.setText(mType == 5 ? "视频加载中，看完领现金" : "视频加载中，看完领金币");
        setContentView(text);
    }
}
