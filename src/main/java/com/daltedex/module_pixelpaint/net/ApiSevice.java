package com.daltedex.module_pixelpaint.net;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.net.NetHandler;
import com.daltedex.module_pixelpaint.benefit.model.CouponInfo;
import com.daltedex.module_pixelpaint.benefit.model.FinishFightBean;
import com.daltedex.module_pixelpaint.benefit.model.FinishFightResult;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** Puzzle game API. Requests run on io; the callback gets the reply on the main thread. */
public class ApiSevice {

    public interface ObserverCallBack<T> {
        void onNext(T t);

        void onError(Throwable e);
    }

    private static final ApiSevice INSTANCE = new ApiSevice();

    public static ApiSevice getInstance() {
        return INSTANCE;
    }

    private static PuzzleService service() {
        return NetHandler.createService(PuzzleService.class);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static Map<String, Object> levelParams(int level) {
        Map<String, Object> params = new HashMap<>();
        params.put("game_type", "puzzle");
        params.put("mission", level);
        return params;
    }

    /** Reports the level passed, without its reward. */
    public Subscription finishLevel(int level, ObserverCallBack<BaseResponse<FinishFightBean>> callBack) {
        return subscribe(service().finishFight(AccountUtil.getAuthToken(), now(), levelParams(level)), callBack);
    }

    /** Reports the level, then claims its reward; a failed report is handed on with its code. */
    public Subscription finishLevelWithReward(int level, String coinType,
                                              ObserverCallBack<BaseResponse<FinishFightResult>> callBack) {
        Observable<BaseResponse<FinishFightResult>> observable = service()
                .finishFight(AccountUtil.getAuthToken(), now(), levelParams(level))
                .flatMap(response -> {
                    if (response.resultCode == 2000) {
                        return passGameRewardObservable(level, coinType);
                    }
                    BaseResponse<FinishFightResult> failed = new BaseResponse<>();
                    failed.resultCode = response.resultCode;
                    return Observable.just(failed);
                });
        return subscribe(observable, callBack);
    }

    /** Claims the reward of a level reported before. */
    public Subscription passGameReward(int level, String coinType,
                                       ObserverCallBack<BaseResponse<FinishFightResult>> callBack) {
        return subscribe(passGameRewardObservable(level, coinType), callBack);
    }

    public Subscription getCoupon(int type, int count, ObserverCallBack<BaseResponse<CouponInfo>> callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("count", count);
        return subscribe(service().getCoupon(AccountUtil.getAuthToken(), now(), params), callBack);
    }

    private Observable<BaseResponse<FinishFightResult>> passGameRewardObservable(int level, String coinType) {
        return service().getFightReward(AccountUtil.getAuthToken(), now(), coinType, levelParams(level));
    }

    private static <T> Subscription subscribe(Observable<T> observable, final ObserverCallBack<T> callBack) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callBack.onError(e);
                    }

                    @Override
                    public void onNext(T t) {
                        callBack.onNext(t);
                    }
                });
    }
}
