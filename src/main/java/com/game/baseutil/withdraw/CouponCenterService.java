/*
 * Declares the coupon-centre endpoints as a Retrofit interface and holds static helpers for them.
 * get builds the service through NetHandler, token and ts supply the _token and _ts query values,
 * and call runs a request on the io scheduler and hands the reply to the main thread. A caller
 * builds the Observable from get() and passes it to call with a success callback, keeping the
 * returned Subscription to cancel it later.
 */
package com.game.baseutil.withdraw;

import android.content.Context;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.net.NetHandler;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_pixelpaint.util.ContextUtil;
import com.game.baseutil.withdraw.model.CouponCenterDataBean;
import com.game.idiomhero.net.ApiResponse;
import com.game.idiomhero.net.SignService;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** Coupon-centre API of the game server; the POST paths are signed by SignInterceptor. */
public interface CouponCenterService {

    @GET(SignService.PATH + "coupon_center")
    Observable<ApiResponse<CouponCenterDataBean>> getCouponCenter(@Query("_token") String token);

    @POST(SignService.PATH + "play_wheel_of_fortune")
    Observable<ApiResponse<Map<String, Integer>>> playWheel(@Query("_token") String token, @Query("_ts") long ts);

    @POST(SignService.PATH + "red_packet_rain")
    Observable<ApiResponse<Map<String, Integer>>> grabRain(@Query("_token") String token, @Query("_ts") long ts);

    @POST(SignService.PATH + "request_withdraw")
    Observable<ApiResponse<Map<String, Integer>>> withdraw(@Query("_token") String token, @Query("_ts") long ts,
                                                          @Query("amount") int amount);

    static CouponCenterService get() {
        return NetHandler.createService(CouponCenterService.class);
    }

    static String token() {
        return AccountUtil.getAuthToken();
    }

    static long ts() {
        // Integer division drops the milliseconds, so 12345 ms gives 12 seconds.
        return System.currentTimeMillis() / 1000L;
    }

    /** Runs the call off the main thread; a success goes to onSuccess, a failure is toasted. */
    static <T> Subscription call(final Context context, Observable<ApiResponse<T>> call, final Action1<T> onSuccess) {
        return call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Replies that arrive after ContextUtil.activityIsAlive reports the context
                    // gone are dropped, so neither the callback nor a toast runs.
                    if (!ContextUtil.activityIsAlive(context)) {
                        return;
                    }
                    if (response.isSuccess()) {
                        // Only a reply whose code is 2000 reaches onSuccess; any other code shows
                        // the server's msg as a toast instead.
                        onSuccess.call(response.result);
                    } else {
                        ToastUtil.showMessage(context, response.msg);
                    }
                }, e -> {
                    if (ContextUtil.activityIsAlive(context)) {
                        // Any transport or parsing error shows one fixed retry message, again only
                        // while the activity is alive.
                        ToastUtil.showMessage(context, "网络异常，请稍后重试");
                    }
                });
    }
}
