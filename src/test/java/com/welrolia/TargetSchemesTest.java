/*
 * Moves the seeded targets, orders and schemes into the current month before each test. It then
 * drives the Target Achievement and Schemes screens through the home drawer and checks what they
 * send to the test server and what they show. The achievement tests read the request parameters,
 * the four figures, the pie chart's slices and centre text, and the month spinner. The scheme
 * tests read the year and month spinners, the search requests and the list rows with their images.
 * Both screens are also checked for toasts on a failed load across a screen turn, a placeholder
 * month or an empty month.
 */
package com.welrolia;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.welrolia.making.activity.ActHome;


import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TargetSchemesTest extends AppTestCase {

    // The seed's December 2026 targets, orders and schemes are moved to the month the test runs in.
    private final Calendar now = Calendar.getInstance();
    /**
     * Calendar months are zero-based, so the + 1 gives 1 for January through 12 for December, the
     * form the seed's fld_month strings and the request parameters use.
     */
    private final int thisMonth = now.get(Calendar.MONTH) + 1;
    private final String thisYear = String.valueOf(now.get(Calendar.YEAR));
    /** A month of this year other than this one, for the seeded November schemes. */
    private final int otherMonth = thisMonth == 1 ? 2 : thisMonth - 1;

    @Before
    public void moveSeedToThisMonth() {
        // This is a clone, so shifting it back leaves now untouched. Calendar.add carries across
        // the year, so a February run gives December of the previous year.
        Calendar twoMonthsAgo = (Calendar) now.clone();
        twoMonthsAgo.add(Calendar.MONTH, -2);
        for (JsonElement element : server.db.getAsJsonArray("targets")) {
            JsonObject target = element.getAsJsonObject();
            // December targets become this month's, and every other target goes two months back,
            // so none lands on last month.
            boolean december = target.get("fld_month").getAsString().equals("12");
            target.addProperty("fld_month", String.valueOf(december ? thisMonth : twoMonthsAgo.get(Calendar.MONTH) + 1));
            // The year comes from the same shifted calendar, so a January run puts the
            // non-December targets in November of the previous year.
            target.addProperty("fld_year", december ? thisYear : String.valueOf(twoMonthsAgo.get(Calendar.YEAR)));
        }
        for (JsonElement element : server.db.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            // Keeps the first three characters of each order date and replaces the rest with the
            // zero-padded month, a dash and the year. A July run ends each date in 07, a dash and
            // the year. A date shorter than three characters would throw here.
            order.addProperty("fld_order_date", order.get("fld_order_date").getAsString().substring(0, 3)
                    + String.format(Locale.US, "%02d-%s", thisMonth, thisYear));
        }
        for (JsonElement element : server.db.getAsJsonArray("schemes")) {
            JsonObject scheme = element.getAsJsonObject();
            // December schemes move to this month and all others to otherMonth, both in this year.
            // otherMonth is never this month, so the two months' lists differ.
            scheme.addProperty("fld_month", String.valueOf(scheme.get("fld_month").getAsString().equals("12") ? thisMonth : otherMonth));
            scheme.addProperty("fld_year", thisYear);
        }
    }

    /**
     * MMMM gives the full month name in the given locale, which the tests compare with the
     * spinners' items.
     */
    private static String monthName(Calendar calendar, Locale locale) {
        return new SimpleDateFormat("MMMM", locale).format(calendar.getTime());
    }

    /** Logs in, opens the drawer and taps the row, as a user does. */
    private ActHome open(String userId, int row) {
        logIn(userId);
        ActHome home = startHome();
        click(home, R.id.ll_menu);
        drawFrames(home);
        click(home, row);
        drawFrames(home);
        return home;
    }

    private static String text(ActHome home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // Reads every adapter item, placeholder included, through toString; an empty adapter gives
        // an empty list.
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    /** The figures as the screen shows them: target, sales, percentage, balance. */
    private static List<String> figures(ActHome home) {
        // The order is fixed, because the tests compare it with lists written as target, sales,
        // percentage, balance.
        return Arrays.asList(text(home, R.id.tvTarget), text(home, R.id.tvSales),
                text(home, R.id.tvSalesPercentage), text(home, R.id.tvBlance));
    }

    /** The chart's slices as "label value", with the value label the chart draws. */
    private static List<String> slices(ActHome home) {
        PieData data = ((PieChart) home.findViewById(R.id.pieChart)).getData();
        List<String> slices = new ArrayList<>();
        for (PieEntry entry : data.getDataSet().getEntries()) {
            // The formatter is applied to the raw entry value, without the percent conversion the
            // chart does when percent values are on. The expected numbers are therefore whatever
            // the entries hold.
            slices.add(entry.getLabel() + " " + data.getValueFormatter().getFormattedValue(entry.getValue()));
        }
        return slices;
    }

    /**
     * In the achievement month spinner, position 0 is the placeholder, 1 is this month and 2 is
     * last month, as the list built in the first achievement test shows.
     */
    private void selectMonth(ActHome home, int position) {
        ((Spinner) home.findViewById(R.id.spMonth)).setSelection(position);
        drawFrames(home);
        settle();
    }

    @Test
    public void targetAchievementLoadsTheCurrentMonthsTargetAndSales() {
        ActHome home = open("101", R.id.trTargetAchievement);
        waitForCalls("getEmployeeAchievement", 1);
        assertEquals("Target Achievement", text(home, R.id.tvHeaderText));
        List<String> months = new ArrayList<>(Arrays.asList("SELECT MONTH"));
        Calendar month = (Calendar) now.clone();
        // Starts at this month and steps one month back per pass for six passes. A March run
        // expects March, February, January, December, November and October after the placeholder;
        // the US locale keeps the names in English.
        for (int i = 0; i < 6; i++, month.add(Calendar.MONTH, -1)) {
            months.add(monthName(month, Locale.US));
        }
        assertEquals(months, items((Spinner) home.findViewById(R.id.spMonth)));
        Map<String, String> sent = server.calls("getEmployeeAchievement").get(0);
        // The first request carries the employee, the month as 1 to 12 and the year as text.
        assertEquals(Arrays.asList("101", String.valueOf(thisMonth), thisYear),
                Arrays.asList(sent.get("empId"), sent.get("monthNo"), sent.get("targetForYear")));
        // Orders 1 and 3 of user 101 this month: 14740 + 3360 against the target 25000.
        assertEquals(Arrays.asList("25000.00", "18100.00", "72.40", "6900.00"), figures(home));
        // The percentage is 18100 / 25000 = 72.40 and the balance is 25000 − 18100 = 6900. The
        // target slice is the rest, 100 − 72.4 = 27.6.
        assertEquals(Arrays.asList("Target 27.6 %", "Sales 72.4 %"), slices(home));
        assertEquals("Targets &\nAchievements",
                ((PieChart) home.findViewById(R.id.pieChart)).getCenterText().toString());
    }

    @Test
    public void aMonthWithoutTargetShowsTheSameAsTheChartInsteadOfTheLastMonth() {
        ActHome home = open("101", R.id.trTargetAchievement);
        waitForCalls("getEmployeeAchievement", 1);
        // Position 2 is last month, which the seed left with no target and no orders, since every
        // order moved to this month.
        selectMonth(home, 2);
        waitForCalls("getEmployeeAchievement", 2);
        Calendar lastMonth = (Calendar) now.clone();
        lastMonth.add(Calendar.MONTH, -1);
        // Calendar.add wraps January back to December, so a January run expects monthNo 12.
        assertEquals(String.valueOf(lastMonth.get(Calendar.MONTH) + 1), server.calls("getEmployeeAchievement").get(1).get("monthNo"));
        // Zero target with zero sales shows as 100.00 percent, matching the chart's full sales
        // slice, rather than keeping the previous month's figures.
        assertEquals(Arrays.asList("0.00", "0.00", "100.00", "0.00"), figures(home));
        assertEquals(Arrays.asList("Target 0.0 %", "Sales 100.0 %"), slices(home));
    }

    @Test
    public void salesAboveTargetAreCappedAndThePlaceholderAsksForAMonth() {
        ActHome home = open("102", R.id.trTargetAchievement);
        waitForCalls("getEmployeeAchievement", 1);
        // User 102's sales of 5600 exceed the target of 5000. The 112 percent shows as 100.00, and
        // the balance of −600 shows as 0.00.
        assertEquals(Arrays.asList("5000.00", "5600.00", "100.00", "0.00"), figures(home));
        // Position 0 is the placeholder: it only toasts, and the call count stays at the first
        // load's single call.
        selectMonth(home, 0);
        assertEquals("Please Select Month.!", latestToast());
        assertEquals(1, server.calls("getEmployeeAchievement").size());
    }

    @Test
    public void targetsThatFailAfterTheScreenTurnedAreToldByTheNewScreen() {
        logIn("101");
        // The lambda returns "down" for each getEmployeeAchievement call's parameters. The error
        // toast is expected from the screen that exists after the turn.
        turnWhileLoading(R.id.trTargetAchievement, "getEmployeeAchievement", params -> "down");
        assertEquals(context().getString(R.string.error_message), latestToast());
    }

    private static List<String> schemeRows(ActHome home) {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        // Only rows attached to the RecyclerView are read, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ImageView image = row.findViewById(R.id.imgSchemes);
            // The image is checked only once the row's progress view is GONE, because the width
            // check needs the loaded bitmap. A drawable that is not a BitmapDrawable fails the
            // cast.
            waitFor("scheme image", () -> row.findViewById(R.id.progressView).getVisibility() == View.GONE);
            // The stub's 32x16 scheme image, not the noimage placeholder of a failed load.
            assertEquals(32, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            rows.add(((TextView) row.findViewById(R.id.tvRemark)).getText().toString());
        }
        return rows;
    }

    /**
     * Here month is a spinner position where 0 is January. calls is the total getSchemes count to
     * wait for, including the first load.
     */
    private void search(ActHome home, int month, int calls) {
        ((Spinner) home.findViewById(R.id.spMonth)).setSelection(month);
        drawFrames(home);
        click(home, R.id.imgSearch);
        waitForCalls("getSchemes", calls);
        drawFrames(home);
    }

    @Test
    public void schemesLoadThisMonthAtOnceAndAnotherMonthOnSearch() {
        ActHome home = open("101", R.id.trSchemes);
        waitForCalls("getSchemes", 1);
        drawFrames(home);
        assertEquals("SCHEMES", text(home, R.id.tv_logo));
        Spinner years = home.findViewById(R.id.spYear);
        List<String> yearList = new ArrayList<>();
        // The year spinner runs from 2018 up to and including the current year, and the current
        // year is selected.
        for (int year = 2018; year <= now.get(Calendar.YEAR); year++) {
            yearList.add(String.valueOf(year));
        }
        assertEquals(yearList, items(years));
        assertEquals(thisYear, years.getSelectedItem());
        assertEquals(monthName(now, Locale.getDefault()), ((Spinner) home.findViewById(R.id.spMonth)).getSelectedItem());
        assertEquals(String.valueOf(thisMonth), server.calls("getSchemes").get(0).get("month"));
        // These are the seed's December schemes, now moved to this month.
        assertEquals(Arrays.asList("Winter drip offer: 5% off inline drip laterals on orders above 10,000.",
                "A free nozzle kit with every ten sprinkler sets."), schemeRows(home));

        // Position otherMonth − 1 selects otherMonth in the January-first list, for example
        // position 5 for June.
        search(home, otherMonth - 1, 2);
        Map<String, String> sent = server.calls("getSchemes").get(1);
        assertEquals(Arrays.asList(thisYear, String.valueOf(otherMonth)), Arrays.asList(sent.get("year"), sent.get("month")));
        assertEquals(Arrays.asList("Diwali scheme: one mulching roll free with every ten."), schemeRows(home));
    }

    @Test
    public void aMonthWithoutSchemesEmptiesTheListAndSaysSo() {
        ActHome home = open("101", R.id.trSchemes);
        waitForCalls("getSchemes", 1);
        // Neither this month nor otherMonth has schemes in any case.
        search(home, thisMonth <= 2 ? 2 : 0, 2);
        assertEquals("No schemes found.!", latestToast());
        // No rows remain, so the previous search's schemes are cleared rather than left on screen.
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildCount());
    }

    @Test
    public void schemesThatFailAfterTheScreenTurnedAreToldByTheNewScreen() {
        logIn("101");
        turnWhileLoading(R.id.trSchemes, "getSchemes", params -> "down");
        assertEquals(context().getString(R.string.error_message), latestToast());
    }

    @Test
    public void schemesMonthNamesAreEachMonthOnceInOrder() {
        // The list holds twelve names, January first, with no placeholder, which is why the scheme
        // tests pass a month number minus one as the position.
        ActHome home = open("101", R.id.trSchemes);
        assertEquals(Arrays.asList("January", "February", "March", "April", "May", "June", "July", "August",
                "September", "October", "November", "December"), items((Spinner) home.findViewById(R.id.spMonth)));
    }
}
