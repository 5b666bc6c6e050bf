/*
 * Builds the OkHttp client and Retrofit instance used to reach the API, and exposes the generated
 * OrderApi service plus a converter for error bodies. getInstance creates the client on first use;
 * ApiRepository goes through it for every call and passes failed responses to parseError.
 */
package com.lorleto.provider.api;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.lorleto.provider.utils.Logger;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.concurrent.TimeUnit;

public class ApiClient {
    public static final String TAG = ApiClient.class.getSimpleName();
    private static ApiClient instance;
    private Converter<ResponseBody, ApiResponse> errorConverter;
    private OrderApi apiService;

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }

        return instance;
    }

    public ApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Request bodies may carry credentials, so only the request line and status are logged
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Interceptors run in the order added, so the logger sees each request before
        // AuthInterceptor handles it.
        builder.addInterceptor(interceptor);
        // Reads and connects may each wait up to 60 seconds before the call ends in onFailure.
        builder.readTimeout(60L, TimeUnit.SECONDS);
        builder.connectTimeout(60L, TimeUnit.SECONDS);
        builder.addInterceptor(new AuthInterceptor());
        OkHttpClient client = builder.build();

        // The base URL comes from the provider.api.url system property when set, else from the
        // default; Retrofit requires it to end with a slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("provider.api.url", "http://203.0.113.10/providerapi/web/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Taken from the same Retrofit instance, so error bodies are read by the same Gson
        // converter as successful ones; the empty annotation array means no endpoint annotations
        // apply.
        errorConverter = retrofit.responseBodyConverter(ApiResponse.class, new Annotation[0]);

        apiService = retrofit.create(OrderApi.class);
    }

    public OrderApi getApiService() {
        return apiService;
    }

    /**
     * Returns null when conversion throws an IOException, after logging it.
     */
    public ApiResponse parseError(ResponseBody errorBody) {
        try {
            return errorConverter.convert(errorBody);
        } catch (IOException e) {
            Logger.error(TAG, e.getMessage());
        }

        return null;
    }
}
