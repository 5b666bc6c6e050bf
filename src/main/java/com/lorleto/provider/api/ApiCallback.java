package com.lorleto.provider.api;

/**
 * Receives the result of a request made through {@link ApiRepository}.
 *
 * @param <T> The type of response object this callback can handle.
 */
public interface ApiCallback<T> {

    void onFinish();

    void onSuccess(T response);
    
    void onError(ApiResponse error);
}
