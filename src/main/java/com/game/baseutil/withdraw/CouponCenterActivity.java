/*
 * Loads the coupon centre data through CouponCenterService when created, and again on the first
 * resume after setNeedRefresh(true). The first successful reply creates the fragment and puts it
 * in the container; later replies update that same fragment in place. Every request's subscription
 * goes into one CompositeSubscription, and all are cancelled in onDestroy so no reply reaches a
 * destroyed page.
 */
package com.game.baseutil.withdraw;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.game.baseutil.pages.PageUtil;
import com.game.baseutil.withdraw.model.CouponCenterDataBean;
import com.game.baseutil.withdraw.view.CouponCenterFragment;
import com.game.matrix_crazygame.R;

import rx.subscriptions.CompositeSubscription;

/** Hosts CouponCenterFragment with the page data loaded from the game server. */
public class CouponCenterActivity extends AppCompatActivity {

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private CouponCenterFragment fragment;
    /**
     * Set from outside and read in onResume; it is cleared before reloading, so one call to
     * setNeedRefresh(true) causes exactly one reload.
     */
    private boolean needRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_activity_coupon_center);
        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            refreshData();
        }
    }

    /** The next onResume reloads the data. */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void refreshData() {
        CouponCenterService service = CouponCenterService.get();
        // The subscription is kept so onDestroy can cancel a request that is still running.
        subscriptions.add(CouponCenterService.call(this, service.getCouponCenter(CouponCenterService.token()), this::show));
    }

    private void show(CouponCenterDataBean data) {
        // A null fragment means no reply has arrived yet; it is only created once, so a reload
        // never stacks a second fragment.
        if (fragment == null) {
            fragment = CouponCenterFragment.newInstance(data);
            PageUtil.replaceFragment(getSupportFragmentManager(), R.id.fl_coupon_center, fragment);
        } else {
            fragment.updateData(data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }
}
