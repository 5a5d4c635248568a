/*
 * Shows a title, a text and an action button. Each click sends a wheel request through
 * CouponCenterService.call. On a result it writes the coins and remaining draws into the text and
 * notifies the listener. Every request joins one CompositeSubscription that onDestroy
 * unsubscribes, so replies arriving after destruction are dropped.
 */
package com.daltedex.smartdialer.gamecenter.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.baseutil.withdraw.CouponCenterService;
import com.game.matrix_crazygame.R;

import rx.subscriptions.CompositeSubscription;

/** The lucky wheel: each draw is made by the game server; the listener hears of each recorded draw. */
public class WheelPanDialogFragment extends DialogFragment {

    /**
     * Shared by every click, so each draw request is cancelled together with the fragment.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private OnDrawListener listener;

    public static WheelPanDialogFragment newInstance() {
        return new WheelPanDialogFragment();
    }

    public void setListener(OnDrawListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cc_layout_simple, container, false);
        ((TextView) view.findViewById(R.id.tv_simple_title)).setText("幸运转盘");
        final TextView text = view.findViewById(R.id.tv_simple_text);
        text.setText("转动转盘，赢取金币");
        TextView draw = view.findViewById(R.id.btn_simple_action);
        draw.setText("抽奖");
        draw.setOnClickListener(v -> subscriptions.add(CouponCenterService.call(getActivity(),
                CouponCenterService.get().playWheel(CouponCenterService.token(), CouponCenterService.ts()), result -> {
                    // Remaining draws are totalTimes minus curTimes read from the result map; for
                    // example, 10 and 3 show 7.
                    text.setText("获得" + result.get("coins") + "金币，今日剩余" + (result.get("totalTimes") - result.get("curTimes")) + "次");
                    if (listener != null) {
                        listener.onDraw();
                    }
                })));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, the composite also unsubscribes anything added later at once, so a late
        // click cannot deliver into a dead view.
        subscriptions.unsubscribe();
    }

    public interface OnDrawListener {
        void onDraw();
    }
}
