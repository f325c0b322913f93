/*
 * Dealer outlet record: id, contact person and state come from JSON keys named in annotations,
 * while name and address match keys by field name.
 */
package com.welrolia.model;

import com.google.gson.annotations.SerializedName;

public class DealerName {

    @SerializedName("fld_outlet_id")
    String outlet_id;
    String fld_outlet_name, fld_outlet_address;

    @SerializedName("fld_outlet_person")
    String fld_outlet_person;
    @SerializedName("fld_outlet_state")
    String fld_outlet_state;

    public String getFld_outlet_state() {
        return fld_outlet_state;
    }

    public String getOutlet_id() {
        return outlet_id;
    }

    public String getFld_outlet_person() {
        return fld_outlet_person;
    }

    @Override
    public String toString() {
        // String concatenation turns a missing part into the text "null", e.g. "Shop (null)".
        return fld_outlet_name + " (" + fld_outlet_address + ")";
    }
}
