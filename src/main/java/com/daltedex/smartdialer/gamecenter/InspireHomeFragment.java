/*
 * Shows the user's coin count. After inflating, refresh asks GameNetClient for the profile and
 * writes the coins into the text view on success. Only one request subscription is kept at a time.
 * onDestroyView cancels it and clears the text view, and refresh checks that field to know whether
 * a view exists.
 */
package com.daltedex.smartdialer.gamecenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.smartdialer.gamecenter.model.UserProfile;
import com.game.baseutil.withdraw.CouponCenterActivity;
import com.game.idiomhero.net.ApiResponse;
import com.game.idiomhero.net.GameNetClient;
import com.game.matrix_crazygame.R;

import rx.Subscription;

/**
 * The home page: the user's coins, refreshed from the game server, and the way to the coupon centre.
 */
public class InspireHomeFragment extends Fragment {
    private TextView mCoinsText;
    private Subscription mSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inspire_home, container, false);
        mCoinsText = view.findViewById(R.id.tv_coins);
        view.findViewById(R.id.btn_coupon_center).setOnClickListener(
                v -> startActivity(new Intent(getContext(), CouponCenterActivity.class)));
        refresh();
        return view;
    }

    public void refresh() {
        // Before the view exists or after onDestroyView, there is nothing to update, so no request
        // is made.
        if (mCoinsText == null) {
            return;
        }
        // Cancels a request still in flight so an older reply cannot overwrite a newer one.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mSubscription = GameNetClient.getInstance().refreshCoinInfo2(new GameNetClient.Callback2<ApiResponse<UserProfile>>() {
            @Override
            public void onNext(ApiResponse<UserProfile> response) {
                // A failed or empty reply leaves the previous count on screen; errors are likewise
                // ignored.
                if (response.isSuccess() && response.result != null) {
                    mCoinsText.setText(getString(R.string.home_coins, response.result.coins));
                }
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        // Nulling the view makes later refresh calls return early instead of touching a destroyed
        // view.
        mCoinsText = null;
    }
}
