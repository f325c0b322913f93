/*
 * Runs one upload of the stored route points. getAllLocations asks the repository for every point,
 * and the repository calls setLocations back on the main thread. setLocations then posts the
 * points as a JSON array together with the user id and the daily transaction id. Only a 200 reply
 * whose body reports success deletes points, and then only the points that were sent.
 */
package com.welrolia.location;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrolia.database.location.LocationRepository;
import com.welrolia.database.location.MyLocation;
import com.welrolia.model.BaseRetroResponse;
import com.welrolia.utils.MyRetrofit;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads the stored route points with the daily transaction id, and deletes the points sent once
 * the server has accepted them.
 */
class LocationHelper implements LocationRepository.SetLocations {

    private final LocationRepository locationRepository;
    private final String userId;
    private final String dailyTranId;

    LocationHelper(Context context, String dailyTranId) {
        this.locationRepository = new LocationRepository(context);
        // The user id is read once, when the helper is built; it is "" when none is saved.
        this.userId = context.getSharedPreferences("WELROLIA", Context.MODE_PRIVATE).getString("user_id", "");
        this.dailyTranId = dailyTranId;
    }

    void getAllLocations() {
        locationRepository.getLocations(this);
    }

    @Override
    public void setLocations(List<MyLocation> locations) {
        String strAllLocations = new Gson().toJsonTree(locations, new TypeToken<List<MyLocation>>() {
        }.getType()).getAsJsonArray().toString();
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("strAllLocations", strAllLocations);
        // A null daily transaction id is sent as "".
        map.put("dailyTranId", dailyTranId == null ? "" : dailyTranId);
        MyRetrofit.getRetrofitAPI().addLocation(map).enqueue(new Callback<BaseRetroResponse>() {
            @Override
            public void onResponse(Call<BaseRetroResponse> call, Response<BaseRetroResponse> response) {
                // A non-200 reply, an empty body, a false status or a network failure leaves every
                // point stored.
                if (response.code() == 200 && response.body() != null && response.body().getStatus()) {
                    locationRepository.remove(locations);
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse> call, Throwable t) {
            }
        });
    }
}
