/*
 * Packs the lucky value, seconds left and end-of-day flag into arguments in getInstance and reads
 * them back in onCreateView. The title shows the lucky value. The text shows either the end-of-day
 * message or the countdown. The close button dismisses, then calls the callback.
 */
package com.daltedex.smartdialer.giftrain.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.smartdialer.utils.DateAndTimeUtil;
import com.game.matrix_crazygame.R;

/** Shows the lucky value and when the next rain comes (or that today's rains are over). */
public class GetLuckyDialogFragment extends DialogFragment {

    private IGetLuckyDialogCallBack callBack;

    /**
     * The values go into the arguments and survive recreation; the callback is only a field, so a
     * recreated dialog closes without calling it.
     */
    public static GetLuckyDialogFragment getInstance(int luckyValue, int leftSeconds, boolean tomorrow,
                                                     IGetLuckyDialogCallBack callBack) {
        Bundle args = new Bundle();
        args.putInt("lucky", luckyValue);
        args.putInt("left", leftSeconds);
        args.putBoolean("tomorrow", tomorrow);
        GetLuckyDialogFragment fragment = new GetLuckyDialogFragment();
        fragment.setArguments(args);
        fragment.callBack = callBack;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cc_layout_simple, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.tv_simple_title)).setText("当前幸运值：" + args.getInt("lucky"));
        ((TextView) view.findViewById(R.id.tv_simple_text)).setText(args.getBoolean("tomorrow")
                ? "今天的红包雨已结束，明日再来"
                : "距下一场红包雨还有 " + DateAndTimeUtil.secondToTimeNoHour(args.getInt("left")));
        TextView close = view.findViewById(R.id.btn_simple_action);
        close.setText("关闭");
        close.setOnClickListener(v -> {
            // The state-loss variant lets closing work even after the host has saved its state.
            dismissAllowingStateLoss();
            if (callBack != null) {
                callBack.clickClose();
            }
        });
        return view;
    }

    public interface IGetLuckyDialogCallBack {
        void clickClose();
    }
}
