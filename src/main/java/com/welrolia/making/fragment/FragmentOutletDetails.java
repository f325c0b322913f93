/*
 * Uses one form for both adding and editing a dealer. The arguments decide the mode, fill the
 * fields and fix the coordinates, and the save button posts everything to add_outlet or
 * update_outlet, then returns to the previous screen. The coordinates are set once in onCreateView
 * and are not refreshed while the form stays open.
 */
package com.welrolia.making.fragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welrolia.ClassGlobal;
import com.welrolia.R;
import com.welrolia.making.activity.ActHome;
import com.welrolia.model.OutletDetails;
import com.welrolia.utils.VolleyPost;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a dealer (outlet) at the current location. With the arguments "list" (an OutletDetails)
 * and "is_update" = "yes" it edits that dealer's name, person and address instead, keeping its
 * location.
 */
public class FragmentOutletDetails extends Fragment {

    private View rootview;
    private EditText et_outlet_name, et_outlet_person, et_outlet_address;
    /** The dealer being edited, or null when adding one. */
    private OutletDetails outlet;
    /**
     * Kept as text because they go straight into the request. "0.0" remains when adding a dealer
     * with no location available.
     */
    private String latitude = "0.0", longitude = "0.0";

    public FragmentOutletDetails() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_outlet_details, container, false);
        // ll_appbar is a static view shared across screens. This screen makes it visible whatever
        // state the previous screen left it in.
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        TextView tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        et_outlet_name = rootview.findViewById(R.id.et_outlet_name);
        et_outlet_person = rootview.findViewById(R.id.et_outlet_person);
        et_outlet_address = rootview.findViewById(R.id.et_outlet_address);

        Bundle bundle = getArguments();
        // Edit mode needs both the flag and the parcel. A bundle without "is_update" = "yes" falls
        // back to adding.
        if (bundle != null && "yes".equals(bundle.getString("is_update"))) {
            outlet = bundle.getParcelable("list");
            tvHeaderText.setText("Edit Dealer");
            et_outlet_name.setText(outlet.getFldOutletName());
            et_outlet_person.setText(outlet.getFldOutletPerson());
            et_outlet_address.setText(outlet.getFldOutletAddress());
            latitude = outlet.getFldLatitude();
            longitude = outlet.getFldLongitude();
        } else {
            tvHeaderText.setText("Add Dealer");
            // The location helper on ActHome may be unset or may have no fix yet. Either case
            // leaves the "0.0" defaults in place.
            Location location = ActHome.getLocationUsingGoogleApi == null ? null : ActHome.getLocationUsingGoogleApi.getLocation();
            if (location != null) {
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }
        }
        ((TextView) rootview.findViewById(R.id.tv_location)).setText("Location: " + latitude + ", " + longitude);

        Button btn_save = rootview.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the dealer name is required; person and address may be left blank.
                if (et_outlet_name.getText().toString().trim().length() < 1) {
                    Toast.makeText(getActivity(), "Please Enter Dealer Name..!", Toast.LENGTH_LONG).show();
                    et_outlet_name.requestFocus();
                } else {
                    save_outlet();
                }
            }
        });
        return rootview;
    }

    private void save_outlet() {
        // Read here on the main thread; Volley asks for the params on its own thread.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", getActivity().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE).getString("user_id", ""));
        // outlet_id is sent only when editing, and the same null check below chooses which server
        // action to call.
        if (outlet != null) {
            params.put("outlet_id", outlet.getFldOutletId());
        }
        params.put("outlet_name", et_outlet_name.getText().toString().trim());
        params.put("outlet_person", et_outlet_person.getText().toString().trim());
        params.put("outlet_address", et_outlet_address.getText().toString().trim());
        params.put("latitude", latitude);
        params.put("longitude", longitude);

        VolleyPost.post(getActivity(), outlet == null ? "add_outlet" : "update_outlet", params, answer -> {
            Toast.makeText(getActivity(), "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();
            // Popping the back stack returns to whichever screen opened this form.
            getActivity().getSupportFragmentManager().popBackStack();
        });
    }
}
