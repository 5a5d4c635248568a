/*
 * Shows a title, a text and a button. The button sends a grab request through
 * CouponCenterService.call. On a result, the text shows the coins and the lucky gain, and the
 * button is disabled. Requests are held in a CompositeSubscription that onDestroy unsubscribes.
 */
package com.daltedex.smartdialer.giftrain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.game.baseutil.withdraw.CouponCenterService;
import com.game.matrix_crazygame.R;

import rx.subscriptions.CompositeSubscription;

/** The red-packet rain: one grab per open rain, recorded by the game server. */
public class StartRainActivity extends AppCompatActivity {

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public static void start(Context context) {
        // Carries no extras; everything shown after the first text comes from the server reply.
        context.startActivity(new Intent(context, StartRainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_layout_simple);
        ((TextView) findViewById(R.id.tv_simple_title)).setText("红包雨");
        final TextView text = findViewById(R.id.tv_simple_text);
        text.setText("红包雨来了，快抢！");
        final TextView button = findViewById(R.id.btn_simple_action);
        button.setText("抢红包");
        button.setOnClickListener(v -> subscriptions.add(CouponCenterService.call(this,
                CouponCenterService.get().grabRain(CouponCenterService.token(), CouponCenterService.ts()), result -> {
                    text.setText("抢到" + result.get("coins") + "金币，幸运值+" + result.get("lucky"));
                    // Disabled once a result arrives, giving one grab per opening of this screen.
                    button.setEnabled(false);
                })));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }
}
