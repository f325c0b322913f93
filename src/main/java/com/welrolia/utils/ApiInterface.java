/*
 * Declares the app's form-encoded POST calls to the server. MyRetrofit turns this interface into a
 * working client, and its Gson converter parses each reply into BaseRetroResponse with the type
 * argument as the payload. A caller builds a string map of parameters and gets back a Call, and
 * nothing is sent until that Call is enqueued or executed.
 */
package com.welrolia.utils;

import com.welrolia.model.BaseRetroResponse;
import com.welrolia.model.Category;
import com.welrolia.model.DealerName;
import com.welrolia.model.Order;
import com.welrolia.model.OutletDetails;
import com.welrolia.model.ProductLanguage;
import com.welrolia.model.Scheme;
import com.welrolia.model.TargetAchievement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The server calls made through Retrofit. Each posts its parameters as a form to
 * ClassGlobal.Base_Url + the method's name.
 */
public interface ApiInterface {

    @FormUrlEncoded
    @POST("addLocation")
    Call<BaseRetroResponse> addLocation(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("addGpsInfo")
    Call<BaseRetroResponse> addGpsInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getOrderList")
    Call<BaseRetroResponse<ArrayList<Order>>> getOrderList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getDealerDetails")
    Call<BaseRetroResponse<ArrayList<DealerName>>> getDealerDetails(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("updateOrderStatus")
    Call<BaseRetroResponse<String>> updateOrderStatus(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getCategorySubCategory")
    Call<BaseRetroResponse<ArrayList<Category>>> getCategorySubCategory(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getSchemes")
    Call<BaseRetroResponse<ArrayList<Scheme>>> getSchemes(@FieldMap Map<String, String> params);

    /**
     * This is the one payload declared as List rather than ArrayList, and Gson fills either one
     * from a JSON array.
     */
    @FormUrlEncoded
    @POST("getNearByOutlets")
    Call<BaseRetroResponse<List<OutletDetails>>> getNearByOutlets(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getProductDetailsByProductId")
    Call<BaseRetroResponse<ArrayList<ProductLanguage>>> getProductDetailsByProductId(@FieldMap Map<String, String> params);

    /**
     * placeOrder and updateOrderStatus answer with a plain string payload instead of a model.
     */
    @FormUrlEncoded
    @POST("placeOrder")
    Call<BaseRetroResponse<String>> placeOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getEmployeeAchievement")
    Call<BaseRetroResponse<TargetAchievement>> getEmployeeAchievement(@FieldMap Map<String, String> params);
}
