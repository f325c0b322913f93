package com.welrolia;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;

/**
 * Values and helpers shared by every screen: the server address, the app bar and small
 * formatting and location helpers.
 */
public class ClassGlobal {

    /**
     * The server this build talks to. It is a setting: the system property "welrolia.server"
     * points it elsewhere, and it defaults to the stub server on this machine.
     */
    public static String Base_Url = System.getProperty("welrolia.server", "http://127.0.0.1:8085/");
    public static String IMAGE_URL = Base_Url + "images/";

    /** Folder under the external storage root where order PDFs are kept. */
    public static String DIRECTORY_NAME = "Welrolia";

    /** The home screen's app bar, shown again by each screen that opens. */
    public static View ll_appbar;

    /**
     * Address of the point as one line, or "" when the geocoder has none. Never null, because the
     * result goes into request parameters.
     */
    public static String getGeoAddress(Context context, double latitude, double longitude) {
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (i > 0) {
                        builder.append(", ");
                    }
                    builder.append(address.getAddressLine(i));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The value rounded half up to the given decimals, always with that many, e.g. "25.00". */
    public static String round(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).toPlainString();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
