/*
 * Groups the identity, contact, location, crop and product values of one farmer, each a string
 * mirroring one JSON key.
 */
package com.welrolia.model;

import com.google.gson.annotations.SerializedName;

/**
 * A read-only farmer record filled from JSON, with no setters. Three display names use keys that
 * differ from their field names: "stateName", "fld_dist_name" and "talukaName". The state,
 * district and taluka fields are separate values from these names. toString returns the farmer name, so lists
 * show names.
 */
public class FarmerDetails {
    /**
     * Category id and name of the farmer, read from keys of the same spelling.
     */
    @SerializedName("fld_category_id")
    String fld_category_id;
    @SerializedName("fld_category_name")
    String fld_category_name;

    @SerializedName("fld_farmer_id")
    String fld_farmer_id;
    @SerializedName("fld_farmer_name")
    String fld_farmer_name;
    @SerializedName("fld_farmer_email")
    String fld_farmer_email;
    @SerializedName("fld_farmer_address")
    String fld_farmer_address;

    /**
     * Two separate mobile numbers; either may be null when its key is missing.
     */
    @SerializedName("fld_farmer_mobile")
    String fld_farmer_mobile;
    @SerializedName("fld_farmer_mobile2")
    String fld_farmer_mobile2;

    /**
     * Ids of state, district and taluka; their display names sit in the next three fields.
     */
    @SerializedName("fld_farmer_state")
    String fld_farmer_state;
    @SerializedName("fld_farmer_district")
    String fld_farmer_district;
    @SerializedName("fld_farmer_taluka")
    String fld_farmer_taluka;
    /**
     * Filled only from "stateName", so it stays null when the source sends the state id alone.
     */
    @SerializedName("stateName")
    String state_name;
    @SerializedName("fld_dist_name")
    String dist_name;
    @SerializedName("talukaName")
    String taluka_name;
    @SerializedName("fld_farmer_city")
    String fld_farmer_city;
    /**
     * A single crop id string for the farmer, not a list of crops.
     */
    @SerializedName("fld_crop_id")
    String fld_crop_id;
    /**
     * Acreage kept as text; callers must parse it before doing arithmetic with it.
     */
    @SerializedName("fld_acre")
    String fld_acre;
    @SerializedName("fld_irrigation_id")
    String fld_irrigation_id;
    /**
     * Product used and product id are two separate keys; no getter converts one into the other.
     */
    @SerializedName("fld_product_used")
    String fld_product_used;
    @SerializedName("fld_product_id")
    String fld_product_id;

    public String getFld_farmer_id() {
        return fld_farmer_id;
    }

    public String getFld_farmer_name() {
        return fld_farmer_name;
    }

    public String getFld_farmer_email() {
        return fld_farmer_email;
    }

    public String getFld_farmer_address() {
        return fld_farmer_address;
    }

    public String getFld_farmer_mobile() {
        return fld_farmer_mobile;
    }

    public String getFld_farmer_mobile2() {
        return fld_farmer_mobile2;
    }

    public String getFld_category_id() {
        return fld_category_id;
    }

    public String getFld_category_name() {
        return fld_category_name;
    }

    public String getFld_farmer_state() {
        return fld_farmer_state;
    }

    public String getFld_farmer_district() {
        return fld_farmer_district;
    }

    public String getFld_farmer_taluka() {
        return fld_farmer_taluka;
    }

    public String getState_name() {
        return state_name;
    }

    public String getDist_name() {
        return dist_name;
    }

    public String getTaluka_name() {
        return taluka_name;
    }

    public String getFld_farmer_city() {
        return fld_farmer_city;
    }

    public String getFld_crop_id() {
        return fld_crop_id;
    }

    public String getFld_acre() {
        return fld_acre;
    }

    public String getFld_irrigation_id() {
        return fld_irrigation_id;
    }

    public String getFld_product_used() {
        return fld_product_used;
    }

    public String getFld_product_id() {
        return fld_product_id;
    }

    @Override
    public String toString() {
        // Returns null when the JSON lacks "fld_farmer_name".
        return fld_farmer_name;
    }
}
