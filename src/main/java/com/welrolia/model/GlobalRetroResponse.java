/*
 * List response envelope: a message, a boolean flag, and the "result" array read into a list of
 * the type parameter.
 */
package com.welrolia.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class  GlobalRetroResponse<model> {

    String message;
    boolean response;
    /**
     * getModelArrayList returns this same list, which is null when "result" is absent.
     */
    @SerializedName("result")
    public ArrayList<model> modelArrayList;


    public String getMessage() {
        return message;
    }

    public boolean isResponse() {
        return response;
    }

    public ArrayList<model> getModelArrayList() {
        return modelArrayList;
    }
}
