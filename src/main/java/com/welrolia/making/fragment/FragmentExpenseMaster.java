/*
 * Builds the expense form with today's date, then loads vehicles and expense heads in one
 * "getExpenseMaster" request; each head gets a number field created at run time. One watcher on
 * the km fields and on every head field, together with the vehicle spinner, calls calculate.
 * calculate recomputes the travelling amount and the total, and writes each head's amount back
 * into its ExpenseParameters. Submit validates the km figures and the place, posts the figures
 * with the heads serialized by Gson, and pops the screen off the back stack once the reply
 * arrives.
 */
package com.welrolia.making.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.welrolia.ClassGlobal;
import com.welrolia.R;
import com.welrolia.model.ExpenseParameters;
import com.welrolia.model.Vehicle;
import com.welrolia.utils.VolleyPost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The day's expense: travelling by the chosen vehicle at its rate per km from the opening to the
 * closing km, an amount for each expense head, the visited place and the total.
 */
public class FragmentExpenseMaster extends Fragment {

    View rootview;
    Spinner spVehicle;
    EditText etOpeningKm, etClosingKm, etVisitedPlace;
    TextView tvTravellingAmount, tvTotal;
    String date;
    /**
     * Kept from the last calculate, so submit sends the same figures the screen shows.
     */
    double travellingAmount, total;
    /**
     * heads and headAmounts share indexes: headAmounts.get(i) is the field for heads.get(i),
     * because loaded adds both in the same loop.
     */
    List<ExpenseParameters> heads = new ArrayList<>();
    List<EditText> headAmounts = new ArrayList<>();

    /** Recalculates the amounts whenever a figure changes. */
    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            calculate();
        }
    };

    public FragmentExpenseMaster() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_expense_master, container, false);
        TextView tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Expense Master");
        // Captured once, when the view is created, as a two-digit day and month and a four-digit
        // year joined by hyphens; the same string is shown and sent.
        date = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        ((TextView) rootview.findViewById(R.id.tvDate)).setText(date);
        spVehicle = rootview.findViewById(R.id.spVehicle);
        etOpeningKm = rootview.findViewById(R.id.etOpeningKm);
        etClosingKm = rootview.findViewById(R.id.etClosingKm);
        etVisitedPlace = rootview.findViewById(R.id.etVisitedPlace);
        tvTravellingAmount = rootview.findViewById(R.id.tvTravellingAmount);
        tvTotal = rootview.findViewById(R.id.tvTotal);
        etOpeningKm.addTextChangedListener(amountWatcher);
        etClosingKm.addTextChangedListener(amountWatcher);
        // Choosing another vehicle changes the rate, so the amounts are recalculated.
        spVehicle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                calculate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        rootview.findViewById(R.id.btnSubmit).setOnClickListener(v -> {
            if (etOpeningKm.getText().toString().trim().length() < 1) {
                Toast.makeText(getActivity(), "Please Enter Opening KM..!", Toast.LENGTH_LONG).show();
                etOpeningKm.requestFocus();
            } else if (etClosingKm.getText().toString().trim().length() < 1) {
                Toast.makeText(getActivity(), "Please Enter Closing KM..!", Toast.LENGTH_LONG).show();
                etClosingKm.requestFocus();
            } else if (number(etClosingKm) < number(etOpeningKm)) {
                Toast.makeText(getActivity(), "Closing KM should not be less than Opening KM..!", Toast.LENGTH_LONG).show();
                etClosingKm.requestFocus();
            } else if (etVisitedPlace.getText().toString().trim().length() < 1) {
                Toast.makeText(getActivity(), "Please Enter Visited Place..!", Toast.LENGTH_LONG).show();
                etVisitedPlace.requestFocus();
            } else {
                submit();
            }
        });
        // The reply's "result" holds "vehicles" and "expenseHeads" arrays, and loaded builds the
        // rest of the form from them.
        VolleyPost.post(getActivity(), "getExpenseMaster", new HashMap<String, String>(), answer -> loaded(answer.getJSONObject("result")));
        return rootview;
    }

    /** Fills the vehicle spinner and adds an amount field under each expense head's name. */
    private void loaded(JSONObject result) throws Exception {
        heads = VolleyPost.list(result.getJSONArray("expenseHeads"), ExpenseParameters.class);
        spVehicle.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, VolleyPost.list(result.getJSONArray("vehicles"), Vehicle.class)));
        LinearLayout llExpenseHeads = rootview.findViewById(R.id.llExpenseHeads);
        for (ExpenseParameters head : heads) {
            TextView label = new TextView(getActivity());
            label.setText(head.getFldExpName());
            EditText amount = new EditText(getActivity());
            // Accepts digits with a decimal point; number() still guards against text that does
            // not parse, such as a lone ".".
            amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            amount.addTextChangedListener(amountWatcher);
            llExpenseHeads.addView(label);
            llExpenseHeads.addView(amount);
            headAmounts.add(amount);
        }
        // Shows the starting figures now that the spinner and head fields exist.
        calculate();
    }

    /** The field's number, 0 when it is empty or not a number. */
    private static double number(EditText field) {
        // Double.parseDouble throws NumberFormatException on "", so an empty field falls into the
        // catch and counts as 0.
        try {
            return Double.parseDouble(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void calculate() {
        Vehicle vehicle = (Vehicle) spVehicle.getSelectedItem();
        double km = number(etClosingKm) - number(etOpeningKm);
        // For example, an opening of 120 and a closing of 150 at rate "4.5" gives 30 × 4.5 = 135.
        // A closing below the opening, or no vehicle, gives 0.
        travellingAmount = vehicle == null || km < 0 ? 0 : km * Double.parseDouble(vehicle.getFld_vehicle_rate_admin());
        total = travellingAmount;
        // Loops over headAmounts rather than heads, so a call made before loaded has built the
        // fields adds nothing. Each head's amount is stored on its object for the later JSON.
        for (int i = 0; i < headAmounts.size(); i++) {
            heads.get(i).setAmount(number(headAmounts.get(i)));
            total += heads.get(i).getAmount();
        }
        // For example, travelling 135 plus heads of 50 and 20.5 gives a total of 205.5, shown as
        // "205.50".
        tvTravellingAmount.setText(ClassGlobal.round(travellingAmount, 2));
        tvTotal.setText(ClassGlobal.round(total, 2));
    }

    /** Sends the day's expense; once stored the screen goes back to the home page. */
    private void submit() {
        Vehicle vehicle = (Vehicle) spVehicle.getSelectedItem();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", getActivity().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE).getString("user_id", ""));
        params.put("fld_expense_date", date);
        // With no vehicle selected, the type id and the mode are sent as "".
        params.put("fld_vehicle_type_id", vehicle == null ? "" : vehicle.getFld_vehicle_type_id());
        params.put("fld_travelling_mode", vehicle == null ? "" : vehicle.getFld_vehicle_type());
        params.put("opening_km", etOpeningKm.getText().toString().trim());
        params.put("closing_km", etClosingKm.getText().toString().trim());
        // Sent rounded to two decimals as last shown, not recomputed from the km fields.
        params.put("fld_travelling_expenses", ClassGlobal.round(travellingAmount, 2));
        params.put("fld_visited_place", etVisitedPlace.getText().toString().trim());
        params.put("fld_daily_tot", ClassGlobal.round(total, 2));
        // The heads with their amounts, as a JSON array of ExpenseParameters.
        params.put("expenseDetails", new Gson().toJson(heads));
        VolleyPost.post(getActivity(), "addExpense", params, answer -> {
            Toast.makeText(getActivity(), answer.getString("message"), Toast.LENGTH_SHORT).show();
            // Done inside the reply handler, after the message toast, so the form stays until the
            // server answers.
            getActivity().getSupportFragmentManager().popBackStack();
        });
    }
}
