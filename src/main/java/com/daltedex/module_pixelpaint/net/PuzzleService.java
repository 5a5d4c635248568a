/*
 * Declares Retrofit endpoints for finishing a puzzle fight, claiming that fight's reward and
 * fetching a coupon. Each call carries the token and a timestamp as query parameters and the rest
 * of the request in a body map. Each returns an Rx Observable of the server's wrapped reply.
 */
package com.daltedex.module_pixelpaint.net;

import com.daltedex.module_pixelpaint.benefit.model.CouponInfo;
import com.daltedex.module_pixelpaint.benefit.model.FinishFightBean;
import com.daltedex.module_pixelpaint.benefit.model.FinishFightResult;
import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;

import com.game.idiomhero.net.SignService;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/** Puzzle calls on the game server; SignInterceptor signs these paths. */
interface PuzzleService {

    /**
     * The three paths share the SignService.PATH prefix and differ only in their last segment.
     */
    @POST(SignService.PATH + "finish_fight")
    Observable<BaseResponse<FinishFightBean>> finishFight(@Query("_token") String token, @Query("_ts") long timestamp,
                                                         @Body Map<String, Object> params);

    /**
     * coin_type travels as its own query parameter, beside the body map.
     */
    @POST(SignService.PATH + "get_fight_reward")
    Observable<BaseResponse<FinishFightResult>> getFightReward(@Query("_token") String token, @Query("_ts") long timestamp,
                                                              @Query("coin_type") String coinType, @Body Map<String, Object> params);

    @POST(SignService.PATH + "coupon")
    Observable<BaseResponse<CouponInfo>> getCoupon(@Query("_token") String token, @Query("_ts") long timestamp,
                                                   @Body Map<String, Object> params);
}
