/*
 * Calls the activate endpoint through a service built by NetHandler, on an IO thread. On success
 * it stores the returned token and passes it to the upgrade client. Failures are only logged along
 * with the type. Nothing is returned to the caller, so a caller cannot wait for the token.
 */
package com.daltedex.smartdialer.model;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.net.NetHandler;
import com.daltedex.ezdist.EzUpgradeClient;
import com.game.idiomhero.net.ApiResponse;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** Activates the app on the game server and keeps the auth token it issues. */
public class StartupVerifier {

    private static final String TAG = "StartupVerifier";

    interface ActivateService {
        /**
         * Package-private Retrofit interface; type goes in the query, for example new from
         * TPApplication.
         */
        @GET("/auth/activate")
        Observable<ApiResponse<Map<String, String>>> activate(@Query("type") String type);
    }

    public static void activate(final String type) {
        NetHandler.createService(ActivateService.class).activate(type)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<ApiResponse<Map<String, String>>>() {
                    @Override
                    public void call(ApiResponse<Map<String, String>> response) {
                        if (response.isSuccess() && response.result != null) {
                            // The token is read under the key token; a reply without that key
                            // passes null to setAuthToken.
                            AccountUtil.setAuthToken(response.result.get("token"));
                            // Reads the token back from AccountUtil instead of the map value, so
                            // the upgrade client gets what AccountUtil holds.
                            EzUpgradeClient.INSTANCE.setToken(AccountUtil.getAuthToken());
                        } else {
                            TLog.e(TAG, "activate " + type + " failed: " + response.code + " " + response.msg);
                        }
                    }
                }, new Action1<Throwable>() {
                    // Network and parsing errors arrive here; without this handler RxJava 1 would
                    // throw OnErrorNotImplementedException.
                    @Override
                    public void call(Throwable e) {
                        TLog.e(TAG, "activate " + type + " failed: " + e);
                    }
                });
    }
}
