/*
 * Singleton client for the game server's SignService calls. Most methods build a params map with
 * game_type and mission, take a timestamp in seconds and send the auth token from AccountUtil.
 * Each call runs on the io scheduler and is delivered on the main thread through CallbackObserver,
 * which adapts RxJava's Observer to the two-method Callback2. The returned Subscription lets
 * callers cancel, as GamePassRedPacketDialog does through its CompositeSubscription.
 * SignInterceptor calls buildSign to sign selected paths.
 */
package com.game.idiomhero.net;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.advertisement.util.MD5Util;
import com.daltedex.dialer.base.baseutil.net.NetHandler;
import com.daltedex.smartdialer.gamecenter.model.UserProfile;
import com.daltedex.smartdialer.model.net.SendCoins;
import com.game.idiomhero.model.AnswerCoinInfo;
import com.game.idiomhero.model.AwardChipsInfo;
import com.game.idiomhero.model.RewardInfo;
import com.game.idiomhero.model.SignInfo;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GameNetClient {

    private static volatile GameNetClient instance;

    /**
     * Double-checked locking on a volatile field: the lock is taken only while the instance is
     * still null, and volatile makes a non-null read see a fully built client.
     */
    public static GameNetClient getInstance () {
        if (instance == null) {
            synchronized (GameNetClient.class) {
                if (instance == null) {
                    instance = new GameNetClient();
                }
            }
        }
        return instance;
    }

    public static String getAuthToken() {
        return AccountUtil.getAuthToken();
    }

    /**
     * Joins path, token and timestamp, hashes them with MD5, and keeps the first 10 characters
     * behind "v1". For example, a digest starting "a1b2c3d4e5f6" gives "v1a1b2c3d4e5".
     * SignInterceptor passes an int timestamp, widened here to long.
     */
    public static String buildSign(String path, long timestamp) {
        String tmpSign = path + getAuthToken() + timestamp;
        tmpSign = MD5Util.getMD5(tmpSign);
        String sign = "v1" + tmpSign.substring(0, 10);
        return sign;
    }

    /**
     * Two requests chained with flatMap. The pass report comes first, and passGameReward runs only
     * if that response succeeded, has a result and has canReward set. Otherwise an error
     * Observable carries the server msg to callback.onError, so a pass without a reward reaches
     * the caller as an error. The same params map is used for both requests.
     */
    public Subscription passLevelWithReward(int mission, String coinType,
                                            Callback2<ApiResponse<RewardInfo>> callback) {
        long timestamp = System.currentTimeMillis()/1000L;
        Map<String, Object> params = new HashMap<>();
        params.put("game_type", "idiom_master");
        params.put("mission", mission);
        Observable<ApiResponse<RewardInfo>> observable = NetHandler.createService(SignService.class)
                .passLevelNotReward(getAuthToken(), timestamp, "v3.5", params)
                .flatMap(new Func1<ApiResponse<SignInfo>, Observable<ApiResponse<RewardInfo>>>() {
                    @Override
                    public Observable<ApiResponse<RewardInfo>> call(ApiResponse<SignInfo> response) {
                        if (response.isSuccess() && response.result != null
                                && response.result.canReward) {
                            // A fresh timestamp is taken because the second request is built only
                            // after the first response arrives.
                            long timestamp = System.currentTimeMillis()/1000L;
                            return NetHandler.createService(SignService.class)
                                    .passGameReward(getAuthToken(), timestamp, params, coinType);
                        }
                        return Observable.error(new Throwable("api access failed, error message:" + response.msg));
                    }
                });
        // subscribeOn covers the whole chain, including the second request. observeOn makes the
        // callback run on the UI thread, where the dialog touches its views.
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackObserver<ApiResponse<RewardInfo>>(callback));
    }

    /**
     * Sends only the pass report, with the same params as the first step of passLevelWithReward
     * but a different version argument.
     */
    public Subscription passLevel(int mission, Callback2<ApiResponse<SignInfo>> callback) {
        long timestamp = System.currentTimeMillis()/1000L;
        Map<String, Object> params = new HashMap<>();
        params.put("game_type", "idiom_master");
        params.put("mission", mission);
        Observable<ApiResponse<SignInfo>> observable = NetHandler.createService(SignService.class)
                .passLevelNotReward(getAuthToken(), timestamp, "v3.6", params);
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackObserver<ApiResponse<SignInfo>>(callback));
    }

    /**
     * Sends only the reward request, for callers that reported the pass separately.
     */
    public Subscription passGameReward2(int mission, String coinType,
                                         Callback2<ApiResponse<RewardInfo>> callback) {
        long timestamp = System.currentTimeMillis()/1000L;
        Map<String, Object> params = new HashMap<>();
        params.put("game_type", "idiom_master");
        params.put("mission", mission);
        Observable<ApiResponse<RewardInfo>> observable = NetHandler.createService(SignService.class)
                .passGameReward(getAuthToken(), timestamp, params, coinType);
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackObserver<ApiResponse<RewardInfo>>(callback));
    }

    public Subscription refreshCoinInfo2(
            Callback2<ApiResponse<UserProfile>> callback) {
        Observable<ApiResponse<UserProfile>> observable = NetHandler.createService(SignService.class)
                .refreshCoinInfo(getAuthToken(), "v2");
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackObserver<ApiResponse<UserProfile>>(callback));
    }

    public Subscription awardChips2(Map<String, Object> params,
                                   Callback2<ApiResponse<AwardChipsInfo>> callback) {
        long timestamp = System.currentTimeMillis()/1000L;
        Observable<ApiResponse<AwardChipsInfo>> observable = NetHandler.createService(SignService.class)
                .awardChips(getAuthToken(), timestamp, 1, params);
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackObserver<ApiResponse<AwardChipsInfo>>(callback));
    }
    
    /**
     * Unwraps the ApiResponse: onNext gets the bare AnswerCoinInfo only when code is 2000 and
     * result is non-null, and anything else goes to onError with the server msg.
     */
    public Subscription getShowCoinInfo2(Callback2<AnswerCoinInfo> callback) {
        Observable<AnswerCoinInfo> observable =
                NetHandler.createService(SignService.class)
                        .getShowCoinInfo(getAuthToken(), "in_game_bubble_red_packet", "v3.5")
                        .subscribeOn(Schedulers.io())
                .flatMap(new Func1<ApiResponse<AnswerCoinInfo>, Observable<AnswerCoinInfo>>() {
                    @Override
                    public Observable<AnswerCoinInfo> call(ApiResponse<AnswerCoinInfo> response) {
                        if (response.code == 2000 && response.result != null) {
                            return Observable.just(response.result);
                        }
                        return Observable.error(new Throwable("api access failed, because " + response.msg));
                    }
                });
        return observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackObserver<AnswerCoinInfo>(callback));
    }

    public Subscription sendCoins2(Map<String, Object> params,
                                  Callback2<ApiResponse<SendCoins>> callback) {
        long timestamp = System.currentTimeMillis()/1000L;
        Observable<ApiResponse<SendCoins>> observable = NetHandler.createService(SignService.class)
                .sendCoins(AccountUtil.getAuthToken(), timestamp, params, "v3.5");
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackObserver<ApiResponse<SendCoins>>(callback));
    }

    /**
     * Forwards onNext and onError to the callback and ignores onCompleted. Errors are printed
     * before they are forwarded.
     */
    static class CallbackObserver<T> implements Observer<T> {

        Callback2<T> callback;

        public CallbackObserver(Callback2<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            this.callback.onError(e);
        }

        @Override
        public void onNext(T t) {
            this.callback.onNext(t);
        }
    }

    /**
     * When the callback comes from this class's methods, both methods run on the Android main
     * thread.
     */
    public interface Callback2<T> {
        void onNext(T t);
        void onError(Throwable t);
    }
}
