package com.welrolia.utils;

import android.os.Handler;
import android.os.Looper;

import com.welrolia.ClassGlobal;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the server at ClassGlobal.Base_Url. Callbacks run on the main
 * thread, because they update the screens.
 */
public class MyRetrofit {

    private static ApiInterface apiInterface;
    private static String apiBaseUrl;

    public static synchronized ApiInterface getRetrofitAPI() {
        if (apiInterface == null || !ClassGlobal.Base_Url.equals(apiBaseUrl)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ClassGlobal.Base_Url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
            apiInterface = retrofit.create(ApiInterface.class);
            apiBaseUrl = ClassGlobal.Base_Url;
        }
        return apiInterface;
    }
}
