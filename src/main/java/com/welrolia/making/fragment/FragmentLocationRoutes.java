/*
 * Lets the admin pick an employee from a spinner filled by the server and a date from a picker.
 * Pressing Show posts both to fetch that day's route points, which are shown as text lines with a
 * summed distance. The employee list loads once, when the view is created. Each Show press sends a
 * new route request with whatever date the field holds at that moment.
 */
package com.welrolia.making.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welrolia.ClassGlobal;
import com.welrolia.R;
import com.welrolia.model.Employee;
import com.welrolia.utils.VolleyPost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * For the admin: an employee's route on a day (dd-MM-yyyy, today by default), one line per point
 * with its time, address and distance in metres from the point before, and the day's total.
 */
public class FragmentLocationRoutes extends Fragment {

    View rootview;
    Spinner spEmployee;
    EditText etDate;
    TextView tvTotalDistance;
    ListView lvRoute;
    /**
     * Holds the picked date between dialogs so the picker reopens on it; it starts at the current
     * day.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Sets both what the date field shows and the exact text sent as "date": day, month and
     * four-digit year, joined by dashes.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

    public FragmentLocationRoutes() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_location_routes, container, false);
        TextView tvHeaderText = rootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Locations");
        spEmployee = rootview.findViewById(R.id.spEmployee);
        etDate = rootview.findViewById(R.id.etDate);
        tvTotalDistance = rootview.findViewById(R.id.tvTotalDistance);
        lvRoute = rootview.findViewById(R.id.lvRoute);
        etDate.setText(dateFormat.format(calendar.getTime()));
        etDate.setOnClickListener(v -> new DatePickerDialog(getActivity(), (picker, year, month, day) -> {
            // Only year, month and day change here. The picker's month is zero-based, the same as
            // Calendar's own.
            calendar.set(year, month, day);
            etDate.setText(dateFormat.format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show());
        rootview.findViewById(R.id.btnShow).setOnClickListener(v -> {
            // getSelectedItem is null until the employee list arrives, or when the list came back
            // empty.
            Employee employee = (Employee) spEmployee.getSelectedItem();
            if (employee == null) {
                Toast.makeText(getActivity(), "Please Select Employee..!", Toast.LENGTH_LONG).show();
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("empId", employee.getEmpId());
            params.put("date", etDate.getText().toString());
            VolleyPost.post(getActivity(), "getEmployeeRoute", params, answer -> showRoute(answer.getJSONArray("result")));
        });
        VolleyPost.post(getActivity(), "getEmployeeList", new HashMap<String, String>(), answer -> {
            // The spinner displays each Employee through its toString, because ArrayAdapter
            // renders its items that way.
            spEmployee.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, VolleyPost.list(answer.getJSONArray("result"), Employee.class)));
        });
        return rootview;
    }

    /** Lists the points and sums their distances (metres) into the total in km. */
    private void showRoute(JSONArray points) throws Exception {
        List<String> lines = new ArrayList<>();
        double metres = 0;
        // Each point's "time" is read as milliseconds since the epoch and shown on a 12-hour clock
        // with AM/PM. A missing "distance" counts as 0 in the sum and shows as "0".
        for (int i = 0; i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i);
            metres += point.optDouble("distance", 0);
            lines.add(new SimpleDateFormat("hh:mm a").format(new Date(point.getLong("time")))
                    + "  " + point.optString("address") + "  " + point.optString("distance", "0") + " m");
        }
        lvRoute.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lines));
        // Example: points with distances 120 and 380 add up to 500 metres, which is passed to
        // ClassGlobal.round as 0.5 with 2 places.
        tvTotalDistance.setText(lines.isEmpty() ? "" : "Total Distance : " + ClassGlobal.round(metres / 1000, 2) + " Km");
        if (lines.isEmpty()) {
            Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
        }
    }
}
