/*
 * Runs the dealer step of placing an order. init reads the signed-in user's id, name, type and
 * state from the "WELROLIA" preferences, loads the dealer list into the autocomplete field, and
 * wires the date picker and the submit button. The chosen dealer sets strOutletId, strOutletName
 * and stateId together; for a dealer user, the user itself is the dealer. The submit check
 * compares these fields with the text in the field. Submit checks each input in turn, writes the
 * order header to preferences, then pushes FragmentPlaceOrderAddProducts carrying stateId.
 */
package com.welrolia.making.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;
import com.welrolia.R;
import com.welrolia.model.BaseRetroResponse;
import com.welrolia.model.DealerName;
import com.welrolia.utils.ClassConnectionDetector;
import com.welrolia.utils.MyRetrofit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment for the dealer part of an order. It collects dealer, date, place of delivery, payment
 * terms, transport mode, freight and remark, stores them in the "WELROLIA" preferences,
 * then opens the product step on top.
 */
public class FragmentPlaceOrderDealerDetails extends Fragment {

    View rootview;
    Context context;
    TextInputEditText etdate, etPlaceOfDelivery, etRemark, etFreightCharges;
    Button btnSubmit;
    Calendar calendar;
    String currentDateFormate;
    SimpleDateFormat sdf;
    /**
     * strOutletId and strOutletName stay null until a list pick or the dealer branch of init sets
     * them. strStateId holds the user's own state from preferences and defaults to "0".
     */
    String strUserType, strUserId, strUserName, strOutletId, strOutletName, strStateId = "", strReportingPersonId, strReportingPersonName;
    /**
     * Set at the same moments as strOutletId, so by submit time it holds the picked dealer's
     * state, or strStateId for a dealer user. The product step receives it through setStateId.
     */
    public String stateId = "";

    ClassConnectionDetector cd;
    AutoCompleteTextView atvDealerName;
    /**
     * Created only when a dealer list response arrives, so no list pick can set a dealer before
     * that.
     */
    ArrayAdapter<DealerName> dealerNameArrayAdapter;
    Spinner spModeOfTransportation, spPaymentTerms;
    TextView tvHeaderText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_place_order_dealer_details, container, false);
        cd = new ClassConnectionDetector(getActivity());
        // init finds every view through rootview, so it must run after the inflate above.
        init();
        return rootview;

    }

    private void init() {

        calendar = Calendar.getInstance();

        tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Place Order");

        atvDealerName = rootview.findViewById(R.id.atvDealerName);

        // A missing "user_type" gives "0", which never equals "Dealer", so such a user takes the
        // dealer-list path in init.
        SharedPreferences prefs = getActivity().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
        strUserId = prefs.getString("user_id", "");
        strUserName = prefs.getString("user_name", "");
        strUserType = prefs.getString("user_type", "0");
        strStateId = prefs.getString("userState", "0");
        strReportingPersonId = prefs.getString("reportingPersonId", "");
        strReportingPersonName = prefs.getString("reportingPersonName", "");

        currentDateFormate = "dd-MM-yyyy";
        //current date
        sdf = new SimpleDateFormat(currentDateFormate, Locale.US);
        etdate = rootview.findViewById(R.id.etdate);
        etPlaceOfDelivery = rootview.findViewById(R.id.etPlaceOfDelivery);

        etRemark = rootview.findViewById(R.id.etRemark);

        spPaymentTerms = rootview.findViewById(R.id.spPaymentTerms);
        spModeOfTransportation = rootview.findViewById(R.id.spModeOfTransportation);
        etFreightCharges = rootview.findViewById(R.id.etFreightCharges);

        // TYPE_NULL keeps the soft keyboard from opening, so the date changes only through the
        // picker opened by the click listener below.
        etdate.setInputType(InputType.TYPE_NULL);
        btnSubmit = rootview.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A typed dealer name is not enough. strOutletId is set only by picking a list
                // item or by the dealer branch in init, and a blank or "0" id counts as no dealer.
                // The field must still show the name that came with that id.
                if (atvDealerName.length() == 0 || !atvDealerName.getText().toString().equals(strOutletName) || strOutletId == null || strOutletId.trim().equals("") || strOutletId.trim().equals("0")) {
                    Toast.makeText(getActivity(), "Please Select Dealer", Toast.LENGTH_LONG).show();
                    atvDealerName.requestFocus();
                } else if (etPlaceOfDelivery.length() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Place Of Delivery", Toast.LENGTH_LONG).show();
                    etPlaceOfDelivery.requestFocus();
                } else if (spPaymentTerms.getSelectedItemPosition() == 0) {
                    Toast.makeText(getActivity(), "Please Select payment type", Toast.LENGTH_LONG).show();
                } else if (spModeOfTransportation.getSelectedItemPosition() == 0) {
                    Toast.makeText(getActivity(), "Please Enter Mode of Transport", Toast.LENGTH_LONG).show();
                } else {

                    // commit writes synchronously, so these values are saved before the product
                    // step is created.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE).edit();
                    editor.putString("date", etdate.getText().toString());
                    editor.putString("dealerName", atvDealerName.getText().toString());
                    editor.putString("dealerId", strOutletId);
                    editor.putString("placeOfDelivery", etPlaceOfDelivery.getText().toString());
                    // The spinner's item text is stored, not its position.
                    editor.putString("paymentTerms", spPaymentTerms.getSelectedItem().toString());
                    editor.putString("modeTransport", spModeOfTransportation.getSelectedItem().toString());
                    editor.putString("freightCharges", etFreightCharges.getText().toString());
                    editor.putString("remark", etRemark.getText().toString());
                    editor.commit();

                    FragmentPlaceOrderAddProducts fragment = new FragmentPlaceOrderAddProducts();
                    // The state must be handed over before the transaction, since the new fragment
                    // is built from it.
                    fragment.setStateId(stateId);
                    FragmentTransaction ftransaction = getFragmentManager().beginTransaction();
                    // add keeps this form alive under the product step, and addToBackStack lets
                    // Back return to it with its inputs intact.
                    ftransaction.add(R.id.content_frame, fragment);
                    ftransaction.addToBackStack(null);
                    ftransaction.commit();
                }
            }
        });

        // The field starts on today's date. calendar keeps any later pick, so the dialog reopens
        // on the last chosen day.
        etdate.setText(sdf.format(calendar.getTime()));
        etdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), DatePickerDialogUpdate(calendar, etdate), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }

        });

        atvDealerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position refers to the dropdown, which lists the adapter's filtered
                    // items, so getItem returns the dealer that was tapped.
                    DealerName dealerName = dealerNameArrayAdapter.getItem(position);
                    if (dealerName != null) {
                        strOutletId = dealerName.getOutlet_id();
                        // The field shows this same toString text after a pick, so the submit
                        // equality check passes until the user edits the text.
                        strOutletName = dealerName.toString();
                        stateId = dealerName.getFld_outlet_state();
                    }
                } catch (Exception e) {
                    // On an exception the earlier outlet id, name and state are left as they were.
                    e.printStackTrace();
                }
            }
        });

        if (cd.isConnectingToInternet()) {
            getDealerDetails();
        }

        // if user is dealer than set dealer name and outlet id
        if (strUserType.equals("Dealer")) {
            strOutletId = strUserId;
            strOutletName = strUserName;
            stateId = strStateId;
            atvDealerName.setText(strUserName);
            atvDealerName.setFocusable(false);
            atvDealerName.setClickable(false);

            // orderTypeId and orderType are written only here, for dealer users.
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE).edit();
            editor.putString("orderTypeId", strOutletId);
            editor.putString("orderType", strUserType);
            editor.commit();
        } else {
            if (cd.isConnectingToInternet()) {
                getDealerDetails();
            }
        }
    }

    /**
     * Returns a listener that writes the picked day into the given calendar and shows it in the
     * dd-MM-yyyy pattern. The picker's monthOfYear is zero-based like Calendar.MONTH, so it is
     * stored unchanged: monthOfYear 2 is March and prints as 03.
     */
    public DatePickerDialog.OnDateSetListener DatePickerDialogUpdate(final Calendar calendar, final TextView editdDate) {
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                editdDate.setText(sdf.format(calendar.getTime()));
            }
        };
        return date;
    }

    /**
     * Shows a blocking progress dialog and posts user_id with userType "dealer". It fills the
     * autocomplete adapter through parseResponseFormData.
     */
    public void getDealerDetails() {

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        // The dialog cannot be cancelled, so the form stays blocked until one of the callbacks
        // dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", strUserId);
            map.put("userType", "dealer");

            MyRetrofit.getRetrofitAPI().getDealerDetails(map).enqueue(new Callback<BaseRetroResponse<ArrayList<DealerName>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Response<BaseRetroResponse<ArrayList<DealerName>>> response) {
                    dialog.dismiss();
                    // A null body or an empty message counts as a failed load; the dealer field
                    // then has no suggestions.
                    if (response.body() != null && !response.body().getMessage().isEmpty())
                        parseResponseFormData(response.body());
                    else
                        Toast.makeText(getActivity(), "Something Went Wrong.!", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Throwable t) {
                    dialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each call builds a fresh adapter, so a repeated load replaces the list instead of adding
     * duplicates.
     */
    private void parseResponseFormData(BaseRetroResponse<ArrayList<DealerName>> responseBody) {
        if (responseBody != null && !responseBody.getMessage().isEmpty()) {
            try {
                dealerNameArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown);
                // The same layout serves both the closed view and the dropdown rows.
                dealerNameArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                dealerNameArrayAdapter.addAll(responseBody.getResult());
                atvDealerName.setAdapter(dealerNameArrayAdapter);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
