package com.lorleto.provider;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps itself in a static field from onCreate on, so code without a Context
 * (Prefs, ApiRepository) can reach the application Context.
 */
public class ApplicationContext extends Application {

    private static ApplicationContext instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The application Context, or null before the application was created.
     */
    public static Context getContext() {
        return instance;
    }

    /**
     * Same as getContext().
     */
    public static Context getAppContext() {
        return instance;
    }
}
