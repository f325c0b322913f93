/*
 * Shows a list of schemes for a chosen month and year, fetched from the server. init reads the
 * user from shared preferences and fills the month and year spinners, preselecting the current
 * month and year. The spinner listeners keep monthPosition and strSelectedYear up to date.
 * getSchemes runs once at start when online and again on each search tap, sending those two
 * values. Its callback replaces schemeArrayList, attaches a new SchemeAdapter when rows come back,
 * and shows a toast when none do.
 */
package com.welrolia.making.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolia.ClassGlobal;
import com.welrolia.R;
import com.welrolia.model.BaseRetroResponse;
import com.welrolia.model.Scheme;
import com.welrolia.utils.ClassConnectionDetector;
import com.welrolia.utils.MyRetrofit;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSchemes extends Fragment {

    View mRootview;
    TextView tvHeaderText;

    /**
     * defaultSelectedYearPos is the index of the current year in yearsArraylist. monthPosition is
     * the zero-based month (0 = January), which getSchemes sends plus one.
     */
    int defaultSelectedYearPos, monthPosition;
    Spinner spYear, spMonth;
    /**
     * Year text sent to the server. It is set directly in yearCalculations as well as by the
     * spinner listener, so it already holds a value when the first request goes out.
     */
    String strSelectedYear;
    ImageView imgSearch;
    RecyclerView recyclerView;
    SchemeAdapter schemeAdapter;
    /**
     * Rows shown by the adapter. getSchemes may replace this reference with the server's list, and
     * a non-empty result then gets a new adapter built over it.
     */
    ArrayList<Scheme> schemeArrayList = new ArrayList<>();
    ArrayAdapter<String> monthsArrayAdapter, yearsArrayAdapter;
    ArrayList<String> yearsArraylist = new ArrayList<>(), monthsArray = new ArrayList<>();

    ClassConnectionDetector cd;

    String strOutletId = "";
    String stateId = "";
    String strUserId, strUserType, strOutletName;
    String strUserName = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootview = inflater.inflate(R.layout.xml_schemes, container, false);

        cd = new ClassConnectionDetector(getActivity());
        tvHeaderText = mRootview.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Scheme");
        /*----------------Initialize UI Components-------------------- */
        init();

        return mRootview;
    }

    private void init() {

        // Missing keys fall back to "0" for the id and type and to an empty name.
        SharedPreferences shpf = getActivity().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
        strUserId = shpf.getString("user_id", "0");
        strUserType = shpf.getString("user_type","0");
        strUserName = shpf.getString("user_name", "");

        // tv_logo is looked up in the host activity's layout, not in this fragment's view.
        TextView tv_custom_logo = getActivity().findViewById(R.id.tv_logo);
        tv_custom_logo.setVisibility(View.VISIBLE);
        tv_custom_logo.setText("SCHEMES");


        // Built here so that getSchemes' empty branches have an adapter to notify even before the
        // first non-empty result attaches one to recyclerView.
        schemeAdapter = new SchemeAdapter(schemeArrayList, getActivity());

        recyclerView = mRootview.findViewById(R.id.recyclerView);
        spYear = mRootview.findViewById(R.id.spYear);
        spMonth = mRootview.findViewById(R.id.spMonth);
        imgSearch = mRootview.findViewById(R.id.imgSearch);

        // Both spinners are filled and preselected before the listeners are attached and before
        // the first request, so that request uses the current month and year.
        monthCalculations();

        yearCalculations();

        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                strSelectedYear = spYear.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position equals a Calendar.MONTH value because monthsArray is built in month
                // order starting at 0.
                monthPosition = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each tap reloads with whatever the spinners currently hold. With no connection the tap
        // does nothing.
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (cd.isConnectingToInternet()) {
                    getSchemes();

                }
            }
        });


        // First load for the current month and year. When offline it is skipped without a message,
        // and the list stays empty until search is tapped.
        if (cd.isConnectingToInternet()) {

            getSchemes();
        }
    }

    /**
     * Builds twelve names with the pattern "MMMM", which formats full month names in the device's
     * default locale. The spinner text is therefore localized, while monthPosition stays a plain
     * index. The current month is preselected.
     */
    private void monthCalculations() {

        int[] monthIndexes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

        monthPosition = Calendar.getInstance().get(Calendar.MONTH);

        // The list is a field, so a view made again on the same fragment starts it anew.
        monthsArray.clear();
        for (int i = 0; i < monthIndexes.length; i++) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
            cal.set(Calendar.DAY_OF_MONTH, 1); // every month has a 1st, so no day rolls into the next month
            cal.set(Calendar.MONTH, monthIndexes[i]);

            String month_name = month_date.format(cal.getTime());
            monthsArray.add(month_name);
        }


        monthsArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown, monthsArray);
        monthsArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);

        spMonth.setAdapter(monthsArrayAdapter);
        spMonth.setSelection(monthPosition);

    }

    /**
     * Lists the years from 2018 up to the current year as strings and preselects the current one.
     * If the current year is 2018 + n, there are n + 1 entries and defaultSelectedYearPos ends as
     * n. The scan always finds a match because the fill loop ends on the current year.
     */
    private void yearCalculations() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);


        yearsArraylist.clear();
        for (int i = 2018; i <= currentYear; i++) {
            yearsArraylist.add(Integer.toString(i));
        }

        for (int i = 0; i < yearsArraylist.size(); i++) {

            if (yearsArraylist.get(i).equals(String.valueOf(currentYear))) {

                defaultSelectedYearPos = i;
            }

        }

        yearsArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown, yearsArraylist);
        yearsArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spYear.setAdapter(yearsArrayAdapter);

        spYear.setSelection(defaultSelectedYearPos);
        // The selection listener fires later, after layout, so the year is read here for the
        // request that init sends straight away.
        strSelectedYear = spYear.getSelectedItem().toString();

    }

    /**
     * Sends the year and the 1-based month as a map; for example, with March selected
     * monthPosition is 2 and "month" goes out as "3". The result fills the recycler, or a toast
     * reports that nothing was found.
     */
    private void getSchemes() {

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        // The dialog cannot be cancelled, so every path below has to dismiss it: onResponse,
        // onFailure and the synchronous catch, unless the activity went first.
        dialog.setCancelable(false);
        dialog.show();

        try {

            Map<String, String> map = new HashMap<>();
            map.put("year", strSelectedYear);
            map.put("month", String.valueOf((monthPosition + 1)));

            MyRetrofit.getRetrofitAPI().getSchemes(map).enqueue(new Callback<BaseRetroResponse<ArrayList<Scheme>>>() {
                @Override
                public void onResponse(@NonNull Call<BaseRetroResponse<ArrayList<Scheme>>> call,
                                       @NonNull Response<BaseRetroResponse<ArrayList<Scheme>>> response) {

                    // A fragment that has left its activity (e.g. on rotation) drops the answer:
                    // its dialog went with that activity, and the new fragment asks again.
                    if (getActivity() == null) return;
                    dialog.dismiss();
                    try {

                        // Every adapter is built over the list held in this field at that moment,
                        // so clearing here empties the rows the current adapter shows. The notify
                        // calls in the empty branches then remove the old rows.
                        schemeArrayList.clear();

                        // A null body or a false status is handled the same way as an empty
                        // result.
                        if (response.body() != null && response.body().getStatus()) {

                            schemeArrayList = response.body().getResult();

                            if (schemeArrayList.size() > 0) {

                                // A new adapter and layout manager are attached each time, binding
                                // the recycler to the new list object.
                                schemeAdapter = new SchemeAdapter(schemeArrayList, getActivity());
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setAdapter(schemeAdapter);
                                schemeAdapter.notifyDataSetChanged();
                            }       else {

                                schemeAdapter.notifyDataSetChanged();
                                Toast.makeText(getActivity(), "No schemes found.!", Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            schemeAdapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), "No schemes found.!", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // Reached when handling the response throws; the user sees the generic
                        // error toast instead of a list.
                        dialog.dismiss();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<BaseRetroResponse<ArrayList<Scheme>>> call, @NonNull Throwable t) {

                    if (getActivity() == null) return;
                    dialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds each Scheme's remark and image into a list_item_schemes row. It reads the list
     * reference passed to its constructor, so later changes to that list object show up after a
     * notify.
     */
    public class SchemeAdapter extends RecyclerView.Adapter<SchemeAdapter.SchemeClass> {

        Context context;
        ArrayList<Scheme> schemeArrayList;

        private SchemeAdapter(ArrayList<Scheme> schemeArrayList, Context context) {
            this.schemeArrayList = schemeArrayList;
            this.context = context;
        }

        @NonNull
        @Override
        public SchemeClass onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.list_item_schemes, parent, false);
            return new SchemeClass(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final SchemeClass holder, int position) {

            final Scheme model = schemeArrayList.get(position);

            final String fld_image = model.getFld_image();
            holder.tvRemark.setText(model.getFld_remark());

            // For a non-blank image name the address is IMAGE_URL + "Scheme/" + name. The progress
            // bar stays visible until Picasso reports success or error, and on error the noimage
            // placeholder is shown.
            if (fld_image.trim().length() > 0) {
                final String imageUrl = ClassGlobal.IMAGE_URL + "Scheme/" + fld_image;

                try {

                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.imgScheme.setVisibility(View.VISIBLE);

                    Picasso.get()
                            .load(imageUrl)
                            .into(holder.imgScheme, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    holder.progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.imgScheme.setImageResource(R.mipmap.noimage);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // A load still pending from the row's previous item must not replace the placeholder.
                Picasso.get().cancelRequest(holder.imgScheme);
                holder.imgScheme.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.imgScheme.setImageResource(R.mipmap.noimage);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return schemeArrayList != null ? schemeArrayList.size() : 0;
        }

        private class SchemeClass extends RecyclerView.ViewHolder {

            ImageView imgScheme;
            TextView tvRemark;
            ProgressBar progressBar;

            private SchemeClass(View itemView) {
                super(itemView);
                imgScheme = itemView.findViewById(R.id.imgSchemes);
                tvRemark = itemView.findViewById(R.id.tvRemark);
                progressBar = itemView.findViewById(R.id.progressView);
            }
        }
    }
}
