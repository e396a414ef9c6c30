/*
 * Creates the Retrofit service for the backend and keeps one shared client, replacing it when the
 * base address from ApiUrls changes. Every request goes through an OkHttp interceptor that adds
 * the API version, the app language and the device locale, plus the access token when one is
 * stored. Bodies are converted with Gson and calls come back as RxJava observables. Callers reach
 * the service through getInstance().getApiService().
 */
package com.obretia.ride_allinone.model;

import app.databinding.font.ApiService;
import app.prefs.AppPrefs;

import com.obretia.ride_allinone.RidersApplication;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import requests.ApiUrls;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client for the backend: base address from ApiUrls.baseUriBuilder(), the same
 * headers as ApiUrls' requests, Gson bodies and RxJava 1 observables.
 */
public class ApiClient {
    /**
     * The shared client; getInstance replaces it when its baseUrl no longer matches the current
     * address.
     */
    private static ApiClient instance;
    private final String baseUrl;
    private final ApiService apiService;

    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        // The interceptor runs for each request, so language and token are read when the request
        // is sent. A login or a language change therefore applies to the next call without
        // rebuilding the client.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            RidersApplication app = RidersApplication.getInstance();
            Request.Builder request = chain.request().newBuilder()
                    .header("X-API-Version", ApiUrls.apiVersion)
                    .header("Accept-Language", AppPrefs.getAppLanguage(app))
                    .header("X-Device-Language", app.getLocaleTag());
            String token = AppPrefs.getAccessToken(app);
            // With no stored token the header is left out.
            if (token != null) {
                request.header("X-Access-Token", token);
            }
            return chain.proceed(request.build());
        }).build();
        apiService = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(ApiService.class);
    }

    /** Rebuilt when the backend address changes. */
    public static synchronized ApiClient getInstance() {
        // Retrofit needs a base URL that ends in a slash, so one is appended here. The same string
        // is compared with the current client's baseUrl to decide whether to rebuild.
        String baseUrl = ApiUrls.baseUriBuilder().build().toString() + "/";
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new ApiClient(baseUrl);
        }
        return instance;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
