/*
 * Rewrites each outgoing request's URL to carry the saved user's access token, when one is stored,
 * plus a language code, then sends the rebuilt request on down the chain.
 */
package com.lorleto.provider.api;

import com.google.gson.Gson;
import com.lorleto.provider.models.User;
import com.lorleto.provider.utils.Prefs;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();

        String userJson = Prefs.getString("provider_user");

        HttpUrl.Builder builder = url.newBuilder();

        // An empty stored user string means no signed-in user, so only the language parameter is
        // added.
        if(userJson.length() > 0) {
            User user = new Gson().fromJson(userJson, User.class);

            builder.addQueryParameter("access-token", user.getAccessToken());
        }

        // Any stored language other than exactly "ar" falls back to "en".
        builder.addQueryParameter("__lang", Prefs.getString("provider_language").equals("ar") ? "ar" : "en");

        url = builder.build();

        return chain.proceed(request.newBuilder().url(url).build());
    }
}
