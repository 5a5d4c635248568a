package com.daltedex.dialer.base.baseutil.net;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.game.idiomhero.net.SignInterceptor;
import com.game.matrix_crazygame.R;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** Retrofit services on the game server (setting game_server_url); requests pass SignInterceptor. */
public class NetHandler {

    private static Retrofit sRetrofit;

    public static synchronized <T> T createService(Class<T> service) {
        if (sRetrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new SignInterceptor())
                    .build();
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(BaseUtil.getAppContext().getString(R.string.game_server_url))
                    .client(client)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return sRetrofit.create(service);
    }
}
