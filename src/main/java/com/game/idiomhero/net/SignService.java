/*
 * Retrofit interface for the game server endpoints under PATH; every call returns an Observable of
 * ApiResponse wrapping its own result type. The POST calls carry a _ts value, while the GET calls
 * do not, and request bodies are passed as maps. Callers subscribe to the Observable to send the
 * request.
 */
package com.game.idiomhero.net;

import com.daltedex.smartdialer.gamecenter.model.UserProfile;
import com.daltedex.smartdialer.model.net.SendCoins;
import com.game.idiomhero.model.AnswerCoinInfo;
import com.game.idiomhero.model.AwardChipsInfo;
import com.game.idiomhero.model.RewardInfo;
import com.game.idiomhero.model.SignInfo;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Game API. The token and the _ts timestamp (Unix seconds) go in the query; SignInterceptor adds
 * _sign on the paths it lists.
 */
public interface SignService {

    /**
     * Shared path prefix, also used by CouponCenterService, so changing it moves the endpoints of
     * both services.
     */
    String PATH = "/yellowpage_v3/matrix_general/crazy_vegas/";

    /**
     * The reply's canReward says whether the level's reward can still be claimed through
     * get_fight_reward.
     */
    @POST(PATH + "finish_fight")
    Observable<ApiResponse<SignInfo>> passLevelNotReward(@Query("_token") String token, @Query("_ts") long timestamp,
                                                         @Query("api_version") String version, @Body Map<String, Object> params);

    @POST(PATH + "get_fight_reward")
    Observable<ApiResponse<RewardInfo>> passGameReward(@Query("_token") String token, @Query("_ts") long timestamp,
                                                       @Body Map<String, Object> params, @Query("coin_type") String coinType);

    @GET(PATH + "user_info")
    Observable<ApiResponse<UserProfile>> refreshCoinInfo(@Query("_token") String token, @Query("api_version") String version);

    @POST(PATH + "award_chips")
    Observable<ApiResponse<AwardChipsInfo>> awardChips(@Query("_token") String token, @Query("_ts") long timestamp,
                                                       @Query("times") int times, @Body Map<String, Object> params);

    @GET(PATH + "show_coin_info")
    Observable<ApiResponse<AnswerCoinInfo>> getShowCoinInfo(@Query("_token") String token, @Query("type") String type,
                                                            @Query("api_version") String version);

    @POST(PATH + "send_coins")
    Observable<ApiResponse<SendCoins>> sendCoins(@Query("_token") String token, @Query("_ts") long timestamp,
                                                 @Body Map<String, Object> params, @Query("api_version") String version);
}
