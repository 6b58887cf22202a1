// Stand-in for the private base framework's XApi (com.base.velocity, not to be had): builds a
// Retrofit on OkHttp 3 with Gson and the RxJava 1 call adapter, configured by the registered
// NetProvider.
package com.base.velocity.net;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class XApi {
    private static NetProvider provider;
    private static XApi instance;

    public static void registerProvider(NetProvider netProvider) {
        provider = netProvider;
    }

    public static synchronized XApi getInstance() {
        if (instance == null) instance = new XApi();
        return instance;
    }

    public Retrofit getRetrofit(String baseUrl, boolean useRx) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(buildClient())
                .addConverterFactory(GsonConverterFactory.create());
        if (useRx) builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        return builder.build();
    }

    private OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (provider == null) return builder.build();
        if (provider.configConnectTimeoutMills() > 0) {
            builder.connectTimeout(provider.configConnectTimeoutMills(), TimeUnit.MILLISECONDS);
        }
        if (provider.configReadTimeoutMills() > 0) {
            builder.readTimeout(provider.configReadTimeoutMills(), TimeUnit.MILLISECONDS);
        }
        Interceptor[] interceptors = provider.configInterceptors();
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) builder.addInterceptor(interceptor);
        }
        if (provider.configCookie() != null) builder.cookieJar(provider.configCookie());
        provider.configHttps(builder);
        return builder.build();
    }
}
