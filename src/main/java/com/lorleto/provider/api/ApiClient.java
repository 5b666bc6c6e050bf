package com.lorleto.provider.api;

import b.ad;
import b.x;

import d.e;
import d.m;

import com.lorleto.provider.utils.Logger;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.concurrent.TimeUnit;

public class ApiClient {
    public static final String TAG = "a";
    private static ApiClient instance;
    private e<ad, ApiResponse> service;
    private OrderApi apiService;

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }

        return instance;
    }

    public ApiClient() {
        x.a_2 builder = new x.a_2();
        b.b.a_2 interceptor = new b.b.a_2();
        // Request bodies may carry credentials, so only the request line and status are logged
        interceptor.a(b.b.a_2.a_3.BASIC);
        builder.a(interceptor);
        builder.b(60L, TimeUnit.SECONDS);
        builder.a(60L, TimeUnit.SECONDS);
        builder.a(new AuthInterceptor());
        x client = builder.a();

        m retrofit = new m.a_2()
                .a("http://203.0.113.10/providerapi/web/")
                .a(client)
                .a(d.a.a.a_2.a())
                .a();

        service = retrofit.b(ApiResponse.class, new Annotation[0]);

        apiService = retrofit.a(OrderApi.class);
    }

    public OrderApi getApiService() {
        return apiService;
    }

    public ApiResponse sendRequest(ad request) {
        try {
            return service.a(request);
        } catch (IOException e) {
            Logger.error(TAG, e.getMessage());
        }

        return null;
    }
}
