/*
 * Uploads every stored GPS info row for the current user and deletes those rows once the server
 * accepts them. The static updateGpsStatus stores the context, the user id from preferences and a
 * repository in static fields, then asks that repository for the rows, passing a new instance as
 * the listener. setGpsInfo serializes the list to a JSON array and posts it with the user id
 * through Retrofit. Because these fields are static, each call replaces them, and the callbacks
 * read whatever values are current when they run.
 */
package com.welrolia.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolia.database.gps.GpsInfo;
import com.welrolia.database.gps.GpsRepository;
import com.welrolia.model.BaseRetroResponse;
import com.welrolia.utils.MyRetrofit;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateGPSStatus implements GpsRepository.SetGpsInfo {

    /**
     * Shared by all instances; set by updateGpsStatus before any instance method uses them.
     */
    private static Context mContext;
    private static String userId;
    private static GpsRepository gpsRepository;

    public static void updateGpsStatus(Context context) {
        mContext = context;

        SharedPreferences preferences = mContext.getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
        userId = preferences.getString("user_id", "");

        gpsRepository = new GpsRepository(mContext);

        new UpdateGPSStatus().getAllGpsInfo();
    }

    public void getAllGpsInfo() {
        // The rows come back through setGpsInfo on this instance.
        gpsRepository.getGpsInfo(UpdateGPSStatus.this);
    }

    @Override
    public void setGpsInfo(List<GpsInfo> infoList) {
        // The TypeToken keeps the generic list type for Gson; for example, two rows become
        // "[{...},{...}]".
        String strAllGpsInfo = new Gson().toJsonTree(infoList, new TypeToken<List<GpsInfo>>() {
        }.getType()).getAsJsonArray().toString();
        Log.d("AllLocations", strAllGpsInfo);

        try {
            HashMap<String, String> jsonParam = new HashMap<>();
            jsonParam.put("userId", userId);
            jsonParam.put("strAllGpsInfo", strAllGpsInfo);

            // The request runs asynchronously; infoList is captured so the same rows that were
            // sent are the ones removed later.
            MyRetrofit.getRetrofitAPI().addGpsInfo(jsonParam).enqueue(new Callback<BaseRetroResponse>() {
                @Override
                public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
                    try {
                        // The sent GPS rows are deleted only on HTTP 200 with a body whose status
                        // is true. On any other response or on failure, they stay for the next
                        // upload. Rows stored while the request was in flight stay too.
                        if (response.body() != null && response.code() == 200) {
                            BaseRetroResponse baseRetroResponse = response.body();

                            if (baseRetroResponse.getStatus()) {
                                //Success: delete the uploaded GPS info
                                gpsRepository.remove(infoList);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse> call, Throwable t) {

                }
            });

        } catch (Exception e) {

        }

    }
}
