/*
 * Shows one employee's sales target against achieved sales, for a month picked from the last six,
 * as four figures and a pie chart. onCreateView calls init, which reads the employee id from
 * shared preferences, builds the month spinner and styles the chart. Picking a real month while
 * online calls getEmployeeAchievement. Its callback stores the result in the targetAchievement
 * field, which setPieChartData and the text views then read. The chosen month and year live in
 * fields that the request copies into its parameter map, so the spinner must set them before the
 * call.
 */
package com.welrolia.making.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.welrolia.ClassGlobal;
import com.welrolia.R;
import com.welrolia.model.BaseRetroResponse;
import com.welrolia.model.Months;
import com.welrolia.model.TargetAchievement;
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

public class FragmentTargetAchievement extends Fragment {
    View rootView;
    TextView tvHeaderText;
    TextView tvTarget, tvSales, tvBlance, tvSalesPercentage;
    Spinner spMonth;
    private PieChart pieChart;
    Typeface typeface;
    /**
     * Empty until a month is chosen; monthNo then holds "0" for the placeholder or "1" to "12",
     * and targetForYear holds the four-digit year from the list.
     */
    String empId = "", targetForMonth = "", monthNo = "", targetForYear = "";
    /**
     * Holds the result of the last answered request; setPieChartData and the text views read it,
     * so it must be set before either runs.
     */
    TargetAchievement targetAchievement;
    ClassConnectionDetector cd;
    /**
     * Index 0 is the placeholder once generatePreviousMonths has run, followed by six real months.
     */
    ArrayList<Months> monthsArrayList = new ArrayList<>();
    ArrayAdapter<Months> monthsArrayAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_target_achievement, container, false);

        tvHeaderText = rootView.findViewById(R.id.tvHeaderText);
        tvHeaderText.setText("Target Achievement");

        init();
        return rootView;
    }

    private void init() {
        tvTarget = rootView.findViewById(R.id.tvTarget);
        tvSales = rootView.findViewById(R.id.tvSales);
        tvBlance = rootView.findViewById(R.id.tvBlance);
        tvSalesPercentage = rootView.findViewById(R.id.tvSalesPercentage);
        spMonth = rootView.findViewById(R.id.spMonth);
        pieChart = rootView.findViewById(R.id.pieChart);
        // Checked on each spinner selection, so connectivity is read at the moment a month is
        // chosen.
        cd = new ClassConnectionDetector(getActivity());
        // A missing "user_id" leaves empId as "", which is still sent as the request's empId.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("WELROLIA", Context.MODE_PRIVATE);
        empId = sharedPreferences.getString("user_id", "");

        // ArrayAdapter labels each row with its item's toString() and shows this same list, which
        // is later filled in place.
        monthsArrayAdapter = new ArrayAdapter<Months>(getActivity(), R.layout.spinner_dropdown, monthsArrayList);
        monthsArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spMonth.setAdapter(monthsArrayAdapter);

        // Loaded from the app's assets and used for the chart's centre text, slice labels and
        // values.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf");

        // generatePreviousMonths needs the adapter from above, and initializePieChart needs the
        // typeface, so both calls come after them.
        generatePreviousMonths();
        initializePieChart();

        spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the spinner position, which equals the list index because the adapter wraps
                // this list.
                Months months = monthsArrayList.get(i);
                if (months != null) {
                    targetForMonth = months.getMonthName();
                    monthNo = String.valueOf(months.getMonthNo());
                    targetForYear = months.getYear();

                    // Position 0 is the placeholder with month number 0, so it never triggers a
                    // request. Being offline also lands here, and a month then says so.
                    if (!monthNo.equals("") && !monthNo.equals("0") && cd.isConnectingToInternet())
                        getEmployeeAchievement();
                    else
                        Toast.makeText(getActivity(), monthNo.equals("0") || cd.isConnectingToInternet() ? "Please Select Month.!" : "No Internet Connection ...!!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Fills the list anew with the placeholder followed by six months, newest first. The list is a
     * field, so a view made again on the same fragment would otherwise get them twice. Calendar.add
     * carries across the year boundary, so a current month of February yields February, January,
     * December and back to September of the prior year.
     */
    private void generatePreviousMonths() {
        Calendar calendar = Calendar.getInstance();  // today
        // Locale.US keeps month names in English, e.g. "September", whatever the device language.
        SimpleDateFormat monthName = new SimpleDateFormat("MMMM", Locale.US);
        SimpleDateFormat yearName = new SimpleDateFormat("yyyy", Locale.US);

        monthsArrayList.clear();
        Months months = new Months();
        months.setMonthName("SELECT MONTH");
        months.setYear("");
        months.setMonthNo(0);
        monthsArrayList.add(months);

        // With i = 0 the loop formats today's month before the first step back, so the current
        // month comes first.
        for (int i = 0; i < 6; i++) {
            String mName = monthName.format(calendar.getTime());
            String yName = yearName.format(calendar.getTime());
            // Calendar.MONTH counts from 0, so January is stored as 1 and December as 12, which
            // leaves 0 free for the placeholder.
            int mNo = calendar.get(Calendar.MONTH) + 1;

            Months months1 = new Months();
            months1.setMonthName(mName);
            months1.setYear(yName);
            months1.setMonthNo(mNo);

            monthsArrayList.add(months1);

            calendar.add(Calendar.MONTH, -1);
        }
        // The adapter holds this same list, so it only needs telling that the contents changed.
        monthsArrayAdapter.notifyDataSetChanged();
        // Preselects the newest month at position 1 instead of the placeholder.
        spMonth.setSelection(1);
    }

    private void initializePieChart() {
        // Slices are drawn as shares of their total; setPieChartData already supplies values that
        // add up to 100.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5, 10, 5, 5);

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setCenterTextTypeface(typeface);
        pieChart.setCenterText("Targets &\nAchievements");

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);

        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);

        // The hole takes 58% of the radius and the translucent ring reaches 65%, leaving a 7% band
        // between them.
        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(65f);

        pieChart.setDrawCenterText(true);

        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);

        pieChart.animateY(3500, Easing.EaseInOutQuad);

        // The legend stacks vertically at the top right, outside the chart area.
        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setEntryLabelTypeface(typeface);
        pieChart.setEntryLabelTextSize(12f);
    }

    /**
     * The dialog cannot be cancelled by the user, so both callbacks dismiss it first, unless the
     * activity went before the answer.
     */
    private void getEmployeeAchievement() {
        // Built on the current activity, so it belongs to that activity and goes with it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        try {

            // The three values go to the request as a map keyed "empId", "monthNo" and
            // "targetForYear".
            HashMap<String, String> parameterHasMap = new HashMap<String, String>();
            parameterHasMap.put("empId", empId);
            parameterHasMap.put("monthNo", monthNo);
            parameterHasMap.put("targetForYear", targetForYear);

            // enqueue returns at once; the callbacks run later on the main thread, which is why
            // they may touch views.
            Call<BaseRetroResponse<TargetAchievement>> call = MyRetrofit.getRetrofitAPI().getEmployeeAchievement(parameterHasMap);
            call.enqueue(new Callback<BaseRetroResponse<TargetAchievement>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<TargetAchievement>> call, Response<BaseRetroResponse<TargetAchievement>> response) {
                    // A fragment that has left its activity (e.g. on rotation) drops the answer:
                    // its dialog went with that activity, and the new fragment asks again.
                    if (getActivity() == null) return;
                    dialog.dismiss();
                    try {
                        // Retrofit gives a null body for an error HTTP status, and that case ends
                        // in the error toast.
                        if (response.body() != null) {
                            // If the body has no result, setPieChartData throws on the null and
                            // the outer catch shows the error toast, leaving the figures of the
                            // previous month.
                            targetAchievement = response.body().getResult();

                            setPieChartData();
                            // Errors while filling the four text views are only printed, so the
                            // chart may update while the figures do not.
                            try {
                                tvTarget.setText(ClassGlobal.round(targetAchievement.getTarget(), 2));
                                tvSales.setText(ClassGlobal.round(targetAchievement.getAchievedSale(), 2));
                                // Over-achievement is clamped to 100.00% with a balance of 0.00.
                                // Otherwise, a target of 1000 and sales of 250 give 25.00 and a
                                // balance of 750.00.
                                // A zero target counts as reached, as in the chart.
                                if (targetAchievement.getTarget() < targetAchievement.getAchievedSale() || targetAchievement.getTarget() == 0) {
                                    tvSalesPercentage.setText("100.00");
                                    tvBlance.setText("0.00");
                                } else {
                                    // A target equal to sales reaches this branch and gives 100.00
                                    // with a balance of 0.00.
                                    double per = targetAchievement.getAchievedSale() / targetAchievement.getTarget() * 100;
                                    tvSalesPercentage.setText(ClassGlobal.round(per, 2));
                                    tvBlance.setText(ClassGlobal.round(targetAchievement.getTarget() - targetAchievement.getAchievedSale(), 2));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<TargetAchievement>> call, Throwable t) {
                    if (getActivity() == null) return;
                    dialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Catches only failures while building or enqueuing the call; errors of the call
            // itself arrive in onFailure.
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    private void setPieChartData() {
        final ArrayList<PieEntry> entries = new ArrayList<>();
        float target = targetAchievement.getTarget();
        float sales = targetAchievement.getAchievedSale();
        float salesPer = 100, targetPer = 0;

        // Same rule as the text figures: over-achievement or a zero target gives a full Sales
        // share and an empty Target share.
        if (sales > target || target == 0) {
            salesPer = 100;
            targetPer = 0;
        } else {
            // E.g. a target of 400 and sales of 100 give 25 for Sales and 75 for Target.
            salesPer = sales / target * 100;
            targetPer = 100 - salesPer;
        }

        // With no sales, e.g. sales of 0 against a target of 400, only one Target slice of 100 is
        // added.
        if (salesPer > 0) {
            // Target is added first, so it takes the first colour below and Sales the second.
            entries.add(new PieEntry(targetPer, "Target"));
            entries.add(new PieEntry(salesPer, "Sales"));
        } else
            entries.add(new PieEntry(targetPer, "Target"));

        PieDataSet dataSet = new PieDataSet(entries, "Targets and Achievements");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setIconsOffset(new MPPointF(0, 40));

        final ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.rgb(236, 190, 53));
        colors.add(Color.rgb(141, 194, 80));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // With percent values on, the formatter adds a percent sign to each slice value, e.g. 25.0
        // %.
        data.setValueFormatter(new PercentFormatter(pieChart));
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(typeface);
        pieChart.setData(data);

        // Clears any slice highlight left from the previous month's data.
        pieChart.highlightValues(null);

        // Redraws the chart with the new data at once.
        pieChart.invalidate();
    }
}
