/*
 * Builds the farmer form, then loads the user's farmers, the crop list and the irrigation list in
 * one "getFarmerDetails" request; these feed the name suggestions and the two spinners. Picking a
 * suggestion copies that farmer into the text fields and spinners and remembers it. Save checks
 * the name and first mobile, then posts "addFarmer", sending the farmer id only while the name
 * still matches the picked farmer. After the save reply the form clears and all three lists are
 * requested again.
 */
package com.welrolia.making.fragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welrolia.R;
import com.welrolia.making.activity.ActHome;
import com.welrolia.model.CropDetails;
import com.welrolia.model.FarmerDetails;
import com.welrolia.model.IrrigationDetails;
import com.welrolia.utils.VolleyPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adds or edits one of the user's farmers. The name field suggests the farmers stored for the
 * user; picking one fills the form and Save updates that farmer, while any other name saves a new
 * one. Opened from the drawer only after today's IN punch.
 */
public class FragmentEditFarmer extends Fragment {

    View rootview;
    AutoCompleteTextView actvFarmerName;
    Spinner spCrop, spIrrigation;
    String userId;
    /** The farmer picked from the suggestions, null for a new one. */
    FarmerDetails selectedFarmer;
    /**
     * Kept so fill can find the spinner index whose id matches the picked farmer; the list is
     * empty until the load reply arrives.
     */
    List<CropDetails> crops = new ArrayList<>();
    List<IrrigationDetails> irrigations = new ArrayList<>();

    /** The text fields after the name, and the FarmerDetails keys they are sent under. */
    static final int[] FIELD_IDS = {R.id.etMobile, R.id.etMobile2, R.id.etEmail, R.id.etAddress, R.id.etState,
            R.id.etDistrict, R.id.etTaluka, R.id.etCity, R.id.etAcre, R.id.etProductUsed};
    /**
     * Must keep the same order and length as FIELD_IDS, because field i is sent under key i; for
     * example, the third field, etEmail, goes as fld_farmer_email.
     */
    static final String[] FIELD_KEYS = {"fld_farmer_mobile", "fld_farmer_mobile2", "fld_farmer_email", "fld_farmer_address",
            "stateName", "fld_dist_name", "talukaName", "fld_farmer_city", "fld_acre", "fld_product_used"};
    /**
     * Filled in onCreateView from FIELD_IDS; fields[0] is the first mobile, which Save requires.
     */
    EditText[] fields = new EditText[FIELD_IDS.length];

    public FragmentEditFarmer() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_edit_farmer, container, false);
        TextView tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Farmer");
        // Read once per view creation; it is "" when no user id is saved.
        userId = getActivity().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE).getString("user_id", "");
        actvFarmerName = rootview.findViewById(R.id.actvFarmerName);
        spCrop = rootview.findViewById(R.id.spCrop);
        spIrrigation = rootview.findViewById(R.id.spIrrigation);
        for (int i = 0; i < FIELD_IDS.length; i++) {
            fields[i] = rootview.findViewById(FIELD_IDS[i]);
        }
        // The suggestion adapter holds FarmerDetails objects, so the picked item can be cast and
        // copied into the form.
        actvFarmerName.setOnItemClickListener((parent, view, position, id) -> fill((FarmerDetails) parent.getItemAtPosition(position)));
        rootview.findViewById(R.id.btnSave).setOnClickListener(v -> {
            // The checks stop at the first empty required field and focus it; only the name and
            // the first mobile are required.
            if (actvFarmerName.getText().toString().trim().length() < 1) {
                Toast.makeText(getActivity(), "Please Enter Farmer Name..!", Toast.LENGTH_LONG).show();
                actvFarmerName.requestFocus();
            } else if (fields[0].getText().toString().trim().length() < 1) {
                Toast.makeText(getActivity(), "Please Enter Mobile No..!", Toast.LENGTH_LONG).show();
                fields[0].requestFocus();
            } else {
                save();
            }
        });
        // Requested after the listeners are set; the suggestions and spinners stay empty until the
        // reply comes.
        load();
        return rootview;
    }

    /** Loads the user's farmers for the suggestions and the crops and irrigations for the spinners. */
    private void load() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        VolleyPost.post(getActivity(), "getFarmerDetails", params, answer -> {
            // The reply's "result" carries crops, irrigations and farmers arrays. crops and
            // irrigations replace the fields, so fill searches the same lists the spinners show.
            JSONObject result = answer.getJSONObject("result");
            crops = VolleyPost.list(result.getJSONArray("crops"), CropDetails.class);
            irrigations = VolleyPost.list(result.getJSONArray("irrigations"), IrrigationDetails.class);
            actvFarmerName.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown,
                    VolleyPost.list(result.getJSONArray("farmers"), FarmerDetails.class)));
            spCrop.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, crops));
            spIrrigation.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, irrigations));
        });
    }

    private void fill(FarmerDetails farmer) {
        selectedFarmer = farmer;
        // Built in the same order as FIELD_IDS, so values[i] lands in fields[i].
        String[] values = {farmer.getFld_farmer_mobile(), farmer.getFld_farmer_mobile2(), farmer.getFld_farmer_email(),
                farmer.getFld_farmer_address(), farmer.getState_name(), farmer.getDist_name(), farmer.getTaluka_name(),
                farmer.getFld_farmer_city(), farmer.getFld_acre(), farmer.getFld_product_used()};
        for (int i = 0; i < fields.length; i++) {
            fields[i].setText(values[i]);
        }
        // Every matching index is selected in turn, so with duplicate ids the last one wins; when
        // nothing matches, the spinner keeps its current item.
        for (int i = 0; i < crops.size(); i++) {
            if (crops.get(i).getFld_crop_id().equals(farmer.getFld_crop_id())) {
                spCrop.setSelection(i);
            }
        }
        for (int i = 0; i < irrigations.size(); i++) {
            if (irrigations.get(i).getFld_id().equals(farmer.getFld_irrigation_id())) {
                spIrrigation.setSelection(i);
            }
        }
    }

    private void save() {
        String name = actvFarmerName.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        // A name changed after the pick starts a new farmer.
        boolean edit = selectedFarmer != null && name.equals(selectedFarmer.getFld_farmer_name());
        // For example, picking a farmer named Ram and saving unchanged sends Ram's id, while
        // editing the name to Ram K sends "".
        params.put("fld_farmer_id", edit ? selectedFarmer.getFld_farmer_id() : "");
        params.put("fld_farmer_name", name);
        // Each field is sent trimmed under its FIELD_KEYS name, so an empty optional field goes as
        // "".
        for (int i = 0; i < fields.length; i++) {
            params.put(FIELD_KEYS[i], fields[i].getText().toString().trim());
        }
        CropDetails crop = (CropDetails) spCrop.getSelectedItem();
        IrrigationDetails irrigation = (IrrigationDetails) spIrrigation.getSelectedItem();
        // An empty spinner, such as one shown before the load reply, sends "" instead of failing.
        params.put("fld_crop_id", crop == null ? "" : crop.getFld_crop_id());
        params.put("fld_irrigation_id", irrigation == null ? "" : irrigation.getFld_id());
        // ActHome's latest fix, 0 when there has been none.
        Location location = ActHome.getLocationUsingGoogleApi.getLocation();
        // With no fix, the conditional's 0 is promoted to double, so "0.0" is sent.
        params.put("latitude", String.valueOf(location == null ? 0 : location.getLatitude()));
        params.put("longitude", String.valueOf(location == null ? 0 : location.getLongitude()));
        VolleyPost.post(getActivity(), "addFarmer", params, answer -> {
            Toast.makeText(getActivity(), answer.getString("message"), Toast.LENGTH_SHORT).show();
            // The picked farmer is forgotten, so saving the same name again creates a farmer
            // unless it is picked again.
            selectedFarmer = null;
            actvFarmerName.setText("");
            for (EditText field : fields) {
                field.setText("");
            }
            // Setting fresh adapters on the spinners returns them to their first item.
            load();
        });
    }
}
