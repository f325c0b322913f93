/*
 * Holds a crop's id and name, fixed by the constructor, plus an acreage and an irrigation id that
 * only setters change.
 */
package com.welrolia.model;

/**
 * A crop of the farmer screen's "crops" list. toString returns the name for list display.
 */
public class CropDetails {
    String fld_crop_id, fld_crop_name;
    String acer;

    public String getFld_irrigation_id() {
        return fld_irrigation_id;
    }

    public void setFld_irrigation_id(String fld_irrigation_id) {
        this.fld_irrigation_id = fld_irrigation_id;
    }

    /**
     * Declared below its accessors; it stays null until setFld_irrigation_id is called.
     */
    String fld_irrigation_id;

    public String getAcer() {
        return acer;
    }

    public void setAcer(String acer) {
        this.acer = acer;
    }

    public CropDetails(String fld_crop_id, String fld_crop_name) {
        this.fld_crop_id = fld_crop_id;
        this.fld_crop_name = fld_crop_name;
    }

    public String getFld_crop_id() {
        return fld_crop_id;
    }

    public String getFld_crop_name() {
        return fld_crop_name;
    }

    @Override
    public String toString() {
        // A null crop name makes toString return null.
        return fld_crop_name;
    }
}
