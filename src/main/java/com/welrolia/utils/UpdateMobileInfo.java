/*
 * Posts the user id and type, together with device and build details, to the updateMobileInfo
 * endpoint on a fresh Volley queue, and the reply is only logged. Nothing is sent when the user id
 * is null or empty.
 */
package com.welrolia.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welrolia.ClassGlobal;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the logged-in user's device model, app version, API level and Android release.
 */
public class UpdateMobileInfo {

    public UpdateMobileInfo(final Context context, final String userId, final String userType) {
        if (userId == null || userId.isEmpty()) {
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "updateMobileInfo",
                response -> Log.d("UpdateMobileInfo", response), error -> Log.e("VolleyError", error.toString())) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the version is looked
                // up then rather than when the constructor runs.
                Map<String, String> params = new HashMap<>();
                // Stays empty if the package lookup throws, and the request is still sent.
                String apkVersion = "";
                try {
                    apkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.put("userId", userId);
                params.put("userType", userType);
                params.put("model", Build.MANUFACTURER + " " + Build.MODEL);
                params.put("apkVersion", apkVersion);
                // Mind the keys: apiVersion holds the numeric SDK level, while sdkVersion holds
                // the release name such as 13.
                params.put("apiVersion", String.valueOf(Build.VERSION.SDK_INT));
                params.put("sdkVersion", Build.VERSION.RELEASE);
                return params;
            }
        };
        Volley.newRequestQueue(context).add(request);
    }
}
