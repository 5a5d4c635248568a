package com.daltedex.smartdialer.retrofit.service;

import com.daltedex.module_pixelpaint.net.retrofit.BaseResponse;

import retrofit2.http.GET;
import rx.Observable;

public interface GameCenterService {
    /** The server's current time; an answer tells the network and the server are up. */
    @GET("/yellowpage_v3/matrix_general/server_time")
    Observable<BaseResponse> queryServerTime();
}
