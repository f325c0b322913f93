/*
 * Carries one outlet from the server reply to the screens. Gson maps the snake_case keys through
 * @SerializedName, and Parcelable lets a Bundle carry the object, as FragmentOutletDetails does
 * under "list". Coordinates stay strings so they can be sent back unchanged.
 */
package com.welrolia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An outlet near the user, as getNearByOutlets sends it: where it is, the radius within which a
 * visit counts, and its distance in metres from the point that was sent.
 */
public class OutletDetails implements Parcelable {

    @SerializedName("fld_outlet_id")
    private String fldOutletId;
    @SerializedName("fld_outlet_name")
    private String fldOutletName;
    @SerializedName("fld_outlet_person")
    private String fldOutletPerson;
    @SerializedName("fld_outlet_address")
    private String fldOutletAddress;
    @SerializedName("fld_latitude")
    private String fldLatitude;
    @SerializedName("fld_longitude")
    private String fldLongitude;
    private String definedRadius;
    private String outletDistance;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one method
     * must be added to the other at the same position, or every value after it shifts.
     */
    protected OutletDetails(Parcel in) {
        fldOutletId = in.readString();
        fldOutletName = in.readString();
        fldOutletPerson = in.readString();
        fldOutletAddress = in.readString();
        fldLatitude = in.readString();
        fldLongitude = in.readString();
        definedRadius = in.readString();
        outletDistance = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fldOutletId);
        dest.writeString(fldOutletName);
        dest.writeString(fldOutletPerson);
        dest.writeString(fldOutletAddress);
        dest.writeString(fldLatitude);
        dest.writeString(fldLongitude);
        dest.writeString(definedRadius);
        dest.writeString(outletDistance);
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * The framework uses this to rebuild instances, for example when Bundle.getParcelable returns
     * the dealer being edited.
     */
    public static final Creator<OutletDetails> CREATOR = new Creator<OutletDetails>() {
        @Override
        public OutletDetails createFromParcel(Parcel in) {
            return new OutletDetails(in);
        }

        @Override
        public OutletDetails[] newArray(int size) {
            return new OutletDetails[size];
        }
    };

    public String getFldOutletId() {
        return fldOutletId;
    }

    public String getFldOutletName() {
        return fldOutletName;
    }

    public String getFldOutletPerson() {
        return fldOutletPerson;
    }

    public String getFldOutletAddress() {
        return fldOutletAddress;
    }

    public String getFldLatitude() {
        return fldLatitude;
    }

    public String getFldLongitude() {
        return fldLongitude;
    }

    public String getDefinedRadius() {
        return definedRadius;
    }

    public String getOutletDistance() {
        return outletDistance;
    }
}
