/*
 * Shows the enquiry form and at once asks "getServiceCallProducts" for the products that fill the
 * spinner. Submit checks that name, mobile and message are not blank, in that order, then posts
 * "addEnquiry" with the chosen product's id. The reply's message is shown as a toast and the form
 * resets.
 */
package com.welrolia.making.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welrolia.R;
import com.welrolia.model.ServiceCallProduct;
import com.welrolia.utils.VolleyPost;

import java.util.HashMap;
import java.util.Map;

/**
 * A product enquiry: name, mobile, product and message. Open to everyone; the logged-in user's id
 * goes with it ("" when logged out).
 */
public class FragmentEnquiry extends Fragment {

    View rootview;
    EditText etName, etMobile, etMessage;
    Spinner spProduct;

    public FragmentEnquiry() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_enquiry, container, false);
        TextView tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Enquiry");
        etName = rootview.findViewById(R.id.etName);
        etMobile = rootview.findViewById(R.id.etMobile);
        etMessage = rootview.findViewById(R.id.etMessage);
        spProduct = rootview.findViewById(R.id.spProduct);
        rootview.findViewById(R.id.btnSubmit).setOnClickListener(v -> {
            // The first blank field stops the checks and gets focus, so one tap shows at most one
            // toast; text made only of spaces counts as blank.
            if (etName.getText().toString().trim().length() < 1) {
                Toast.makeText(getActivity(), "Please Enter Name..!", Toast.LENGTH_LONG).show();
                etName.requestFocus();
            } else if (etMobile.getText().toString().trim().length() < 1) {
                Toast.makeText(getActivity(), "Please Enter Mobile No..!", Toast.LENGTH_LONG).show();
                etMobile.requestFocus();
            } else if (etMessage.getText().toString().trim().length() < 1) {
                Toast.makeText(getActivity(), "Please Enter Message..!", Toast.LENGTH_LONG).show();
                etMessage.requestFocus();
            } else {
                submit();
            }
        });
        // The spinner holds ServiceCallProduct objects, which submit casts back; it stays empty
        // until this reply arrives.
        VolleyPost.post(getActivity(), "getServiceCallProducts", new HashMap<String, String>(), answer -> spProduct.setAdapter(
                new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, VolleyPost.list(answer.getJSONArray("result"), ServiceCallProduct.class))));
        return rootview;
    }

    /** Sends the enquiry; the server's answer is shown and the form clears. */
    private void submit() {
        // Null when the list is empty or not yet loaded; the product id is then sent as "".
        ServiceCallProduct product = (ServiceCallProduct) spProduct.getSelectedItem();
        Map<String, String> params = new HashMap<>();
        // Read at each send, not when the screen opens.
        params.put("user_id", getActivity().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE).getString("user_id", ""));
        params.put("name", etName.getText().toString().trim());
        params.put("mobile", etMobile.getText().toString().trim());
        params.put("fld_product_id", product == null ? "" : product.getFld_product_id());
        params.put("message", etMessage.getText().toString().trim());
        VolleyPost.post(getActivity(), "addEnquiry", params, answer -> {
            Toast.makeText(getActivity(), answer.getString("message"), Toast.LENGTH_SHORT).show();
            etName.setText("");
            etMobile.setText("");
            etMessage.setText("");
            // Returns the spinner to the first product; name, mobile and message are cleared just
            // above.
            spProduct.setSelection(0);
        });
    }
}
