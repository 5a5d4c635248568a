/*
 * OkHttp interceptor that appends a _sign query parameter to requests whose encoded path is in a
 * fixed set, then inspects the JSON reply. A request keeps its original form if it has fewer than
 * two query parameters or already carries _sign. After sending, it parses the body with Gson. Code
 * 4006 causes one resend signed with the server's timestamp, code 4003 calls
 * AccountUtil.validateCookie, and any code other than 2000 is recorded as a tech stat.
 */
package com.game.idiomhero.net;

import android.text.TextUtils;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.module_pixelpaint.util.ValueOf;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSource;

public class SignInterceptor implements Interceptor {

    /**
     * Matched exactly against encodedPath, so a trailing slash or a different prefix is not
     * signed.
     */
    private static final Set<String> apiPaths = new HashSet<String>() {{
        add("/yellowpage_v3/matrix_general/crazy_vegas/award_chips");
        add("/yellowpage_v3/matrix_general/crazy_vegas/signin");
        add("/yellowpage_v3/matrix_general/crazy_vegas/watch_video");
        add("/yellowpage_v3/matrix_general/crazy_vegas/request_withdraw");
        add("/yellowpage_v3/matrix_general/crazy_vegas/upload_fight");
        add("/yellowpage_v3/matrix_general/crazy_vegas/extra_cups");
        add("/yellowpage_v3/matrix_general/crazy_vegas/send_coins");
        add("/yellowpage_v3/matrix_general/crazy_vegas/coupon");
        add("/yellowpage_v3/matrix_general/crazy_vegas/get_fight_reward");
        add("/yellowpage_v3/matrix_general/crazy_vegas/finish_fight");
        add("/yellowpage_v3/matrix_general/crazy_vegas/get_double_reward");
        add("/yellowpage_v3/matrix_general/crazy_vegas/red_packet_rain");
        add("/yellowpage_v3/matrix_general/crazy_vegas/red_packet_rain/add_lucky_value");
        add("/yellowpage_v3/matrix_general/crazy_vegas/get_wheel_of_fortune");
        add("/yellowpage_v3/matrix_general/crazy_vegas/play_wheel_of_fortune");
    }};


    private static boolean isSignedPath(String path) {
        return apiPaths.contains(path);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        HttpUrl url = request.url();
        if (isSignedPath(url.encodedPath())) {
            return signAndRetry(chain, request, url);
        }
        return chain.proceed(request);
    }

    private Response signAndRetry(Chain chain, Request request, HttpUrl url)
            throws IOException {
        Set<String> paramNames = url.queryParameterNames();
        if (paramNames == null || paramNames.size() < 2) {
            return chain.proceed(request);
        }

        // A request that already has _sign is sent unchanged, so it is never signed twice.
        if (paramNames.contains("_sign")) {
            return chain.proceed(request);
        }

        // The sign covers the encoded path, the auth token and the request's own _ts value,
        // converted by ValueOf.toInt.
        int ts = ValueOf.toInt(url.queryParameter("_ts"));
        String sign = GameNetClient.buildSign(url.encodedPath(), ts);
        HttpUrl newUrl = url.newBuilder()
                .addQueryParameter("_sign", sign)
                .build();
        Response response = chain.proceed(request.newBuilder().url(newUrl).build());
        if (response == null || response.body() == null) {
            return response;
        }
        String json = readBody(response);
        if (TextUtils.isEmpty(json)) {
            return response;
        }
        ApiResponse apiResponse = null;
        // Parse failures are swallowed, and the response is returned unchanged.
        try {
            apiResponse = new Gson().fromJson(json, ApiResponse.class);
        } catch (Exception e) {
        }
        if (apiResponse == null) {
            return response;
        }

        // Timestamp rejected: sign again with the server's timestamp and resend
        if (apiResponse.code == 4006) {
            // Builds from the original url, so the retry carries exactly one _sign, and
            // setQueryParameter replaces _ts with the server value. The retry's response is
            // returned without inspection, so there is at most one resend.
            int ts2 = apiResponse.timestamp;
            String sign2 = GameNetClient.buildSign(url.encodedPath(), ts2);
            newUrl = url.newBuilder()
                    .addQueryParameter("_sign", sign2)
                    .setQueryParameter("_ts", String.valueOf(ts2))
                    .build();
            response = chain.proceed(request.newBuilder().url(newUrl).build());
            return response;
        }
        // The response is still returned, and it is also logged below because its code is not
        // 2000.
        if (apiResponse.code == 4003) {

            AccountUtil.validateCookie();

        }
        if (apiResponse.code != 2000) {
            Map<String, Object> params = new HashMap<>();
            params.put("event", "okhttp_request_erro_code");
            params.put("code", apiResponse.code);
            params.put("url", url.url().toString());
            StatRecorder.record("path_tech", params);
        }
        return response;
    }

    /**
     * Buffers the whole body with request(Long.MAX_VALUE) and reads a clone of the buffer as
     * UTF-8. The buffered bytes stay in place for whoever consumes the response next. Any
     * exception yields null, which the caller treats like an empty body.
     */
    private String readBody(final Response response) {
        try {
            BufferedSource source = response.body().source();
            source.request(Long.MAX_VALUE);
            okio.Buffer buffer = source.buffer();
            return buffer.clone().readString(Charset.forName("UTF-8"));
        } catch (final Exception e) {
            return null;
        }
    }

}
