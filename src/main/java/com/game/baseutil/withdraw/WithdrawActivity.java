/*
 * Shows a simple page whose button asks the server to withdraw an amount of 1 through
 * CouponCenterService and, on success, toasts and shows the remaining coins from the reply. Each
 * tap starts its own request, and all of them are cancelled in onDestroy.
 */
package com.game.baseutil.withdraw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.daltedex.dialer.base.ui.ToastUtil;
import com.game.matrix_crazygame.R;

import rx.subscriptions.CompositeSubscription;

/** Withdraws one yuan (100 coins) of the balance. */
public class WithdrawActivity extends AppCompatActivity {

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public static void start(Context context) {
        context.startActivity(new Intent(context, WithdrawActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_layout_simple);
        ((TextView) findViewById(R.id.tv_simple_title)).setText("提现");
        final TextView text = findViewById(R.id.tv_simple_text);
        text.setText("每次提现1元，消耗100金币");
        TextView button = findViewById(R.id.btn_simple_action);
        button.setText("提现1元");
        button.setOnClickListener(v -> subscriptions.add(CouponCenterService.call(this,
                CouponCenterService.get().withdraw(CouponCenterService.token(), CouponCenterService.ts(), 1), result -> {
                    ToastUtil.showMessage(this, "提现成功");
                    // The coin count is looked up by the "coins" key of the reply map; if the key
                    // is absent, string concatenation prints "null".
                    text.setText("剩余金币：" + result.get("coins"));
                })));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }
}
