/*
 * Robolectric tests that drive ActHome's drawer screens (Farmer, Expense Master, Gallery, Enquiry
 * and Locations) against the stub held in server. Each test sets the login and the stub's data,
 * opens a screen through its drawer row, then fills views, taps buttons and checks the toast. It
 * also checks the parameters the stub received, read from server.calls, and the records it kept in
 * server.db. Screen contents are read only after waiting for the expected number of calls to an
 * endpoint, so the answer has reached the views. The small helpers read and write views by id and
 * join several values into one string, so one assertEquals checks them all.
 */
package com.welrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrolia.location.MyLocationService;
import com.welrolia.making.activity.ActHome;
import com.welrolia.making.fragment.FragmentFullScreenViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ScreensTest extends AppTestCase {

    /**
     * Formats the date as dd-MM-yyyy, the pattern the tests expect in the header dates and in the
     * stored route dates.
     */
    private static String day(Calendar calendar) {
        return new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime());
    }

    /** Taps the drawer row and lets the screen's first request be answered. */
    private ActHome open(int row, String endpoint) {
        ActHome home = startHome();
        click(home, row);
        drawFrames(home);
        // A count of 1 suits a fresh screen; tests that reopen a screen wait for higher counts
        // themselves.
        waitForCalls(endpoint, 1);
        return home;
    }

    private static String text(ActHome home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static void type(ActHome home, int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    private static List<String> items(Adapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is compared through its toString, so for the route list these are the row
            // texts the adapter was given.
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    private static List<String> items(ActHome home, int id) {
        return items(((AdapterView<?>) home.findViewById(id)).getAdapter());
    }

    private static void select(ActHome home, int spinner, int position) {
        ((Spinner) home.findViewById(spinner)).setSelection(position);
        // Idling runs what the selection posted to the main looper, such as the recalculated
        // totals, before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button and returns what the stub received from it. */
    private Map<String, String> submit(ActHome home, int button, String endpoint) {
        // The count is taken before the click so the new call's index is known: with one earlier
        // call, the new one is get(1).
        int sent = server.calls(endpoint).size();
        click(home, button);
        waitForCalls(endpoint, sent + 1);
        return server.calls(endpoint).get(sent);
    }

    /** The stored item's values of these keys, joined by spaces. */
    private String stored(String list, int index, String... keys) {
        // Reads screens.<list>[index] of the stub's data; a key missing from the item makes
        // item.get return null and getAsString fail.
        JsonObject item = server.db.getAsJsonObject("screens").getAsJsonArray(list).get(index).getAsJsonObject();
        List<String> values = new ArrayList<>();
        for (String key : keys) {
            values.add(item.get(key).getAsString());
        }
        return String.join(" ", values);
    }

    /** User 101, punched in today with location granted and a last fix, opens Farmer. */
    private ActHome openFarmer() {
        logIn("101");
        // commit writes synchronously, so the punch-in flag and today's date are in place before
        // ActHome starts.
        prefs().edit().putBoolean("isAttend", true).putString("attend_date", day(Calendar.getInstance())).commit();
        grantLocation();
        setLastLocation(21.0077, 75.5626);
        // ActHome binds the tracking service once punched in; Robolectric needs the binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(context(),
                MyLocationService.class), Robolectric.buildService(MyLocationService.class).create().get().onBind(new Intent()));
        return open(R.id.tr_farmer, "getFarmerDetails");
    }

    private static void pickFarmer(AutoCompleteTextView name) {
        // The prefix "Ram" matches the stored "Ramesh Pawar"; idling lets the filter publish its
        // results before row 0 is chosen and completed.
        name.setText("Ram");
        name.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        name.setListSelection(0);
        name.performCompletion();
    }

    @Test
    public void farmerNeedsANameAndAMobileAndIsUpdatedWhenPickedOrAddedWhenRenamed() {
        ActHome home = openFarmer();
        AutoCompleteTextView name = home.findViewById(R.id.actvFarmerName);
        assertEquals("Farmer", text(home, R.id.tvHeaderText));
        // Validation goes name first, then mobile, and neither refusal reaches the addFarmer
        // endpoint.
        click(home, R.id.btnSave);
        assertEquals("Please Enter Farmer Name..!", latestToast());
        name.setText("Ramesh");
        click(home, R.id.btnSave);
        assertEquals("Please Enter Mobile No..!", latestToast());
        assertTrue(server.calls("addFarmer").isEmpty());
        assertEquals(Arrays.asList("Banana", "Cotton", "Sugarcane"), items(home, R.id.spCrop));
        pickFarmer(name);
        assertEquals("Ramesh Pawar 9822000001 Jalgaon Cotton Drip", name.getText() + " " + text(home, R.id.etMobile) + " "
                + text(home, R.id.etDistrict) + " " + ((Spinner) home.findViewById(R.id.spCrop)).getSelectedItem() + " "
                + ((Spinner) home.findViewById(R.id.spIrrigation)).getSelectedItem());
        type(home, R.id.etAcre, "6");
        Map<String, String> sent = submit(home, R.id.btnSave, "addFarmer");
        // A farmer id of 1 shows that the picked farmer is sent as an update, with the fix set in
        // openFarmer as its position.
        assertEquals("1 21.0077 75.5626", sent.get("fld_farmer_id") + " " + sent.get("latitude") + " " + sent.get("longitude"));
        assertEquals("Farmer Updated Successfully", latestToast());
        assertEquals("Ramesh Pawar 6", stored("farmers", 0, "fld_farmer_name", "fld_acre"));
        // The form clears after a save, and the farmer list is requested again, so the count of
        // calls becomes 2.
        assertEquals("", text(home, R.id.etMobile));
        waitForCalls("getFarmerDetails", 2);

        // A name changed after the pick saves a new farmer, suggested from then on.
        pickFarmer(name);
        name.setText("Suresh More");
        type(home, R.id.etMobile, "9822000002");
        // Crop position 2 is Sugarcane, stored as fld_crop_id 3; the district stays Jalgaon from
        // the earlier pick.
        select(home, R.id.spCrop, 2);
        submit(home, R.id.btnSave, "addFarmer");
        assertEquals("Farmer Added Successfully", latestToast());
        assertEquals("2 Suresh More 9822000002 3 Jalgaon 101", stored("farmers", 1, "fld_farmer_id", "fld_farmer_name",
                "fld_farmer_mobile", "fld_crop_id", "fld_dist_name", "user_id"));
        waitForCalls("getFarmerDetails", 3);
        // The reloaded suggestions now hold the new name after the picked one.
        assertEquals(Arrays.asList("Ramesh Pawar", "Suresh More"), items(name.getAdapter()));
    }

    private static TextView head(ActHome home, int child) {
        // Heads are the children of llExpenseHeads in order; child 2 is Lodging and child 5 is the
        // one whose detail is Postage.
        return (TextView) ((ViewGroup) home.findViewById(R.id.llExpenseHeads)).getChildAt(child);
    }

    @Test
    public void expenseNeedsKmNotDecreasingAndAPlaceAndTotalsTravellingAtTheVehicleRateAndTheHeads() {
        logIn("101");
        ActHome home = open(R.id.tr_expenses_master, "getExpenseMaster");
        assertEquals("Expense Master " + day(Calendar.getInstance()), text(home, R.id.tvHeaderText) + " " + text(home, R.id.tvDate));
        assertEquals("Lodging", head(home, 2).getText().toString());
        click(home, R.id.btnSubmit);
        assertEquals("Please Enter Opening KM..!", latestToast());
        type(home, R.id.etOpeningKm, "100");
        click(home, R.id.btnSubmit);
        assertEquals("Please Enter Closing KM..!", latestToast());
        type(home, R.id.etClosingKm, "90");
        click(home, R.id.btnSubmit);
        // 90 below 100 is refused, and no travelling amount is worked out yet.
        assertEquals("Closing KM should not be less than Opening KM..!", latestToast());
        assertEquals("0.00", text(home, R.id.tvTravellingAmount));
        type(home, R.id.etClosingKm, "150.5");
        click(home, R.id.btnSubmit);
        assertEquals("Please Enter Visited Place..!", latestToast());
        assertTrue(server.calls("addExpense").isEmpty());

        select(home, R.id.spVehicle, 1);
        head(home, 1).setText("200");
        head(home, 5).setText("15.5");
        // 150.5 − 100 = 50.5 km, and at 404.00 it implies 8 a km for the vehicle at position 1;
        // the total adds the heads: 404 + 200 + 15.5 = 619.50.
        assertEquals("404.00 619.50", text(home, R.id.tvTravellingAmount) + " " + text(home, R.id.tvTotal));
        type(home, R.id.etVisitedPlace, "Jamner");
        submit(home, R.id.btnSubmit, "addExpense");

        assertEquals("Expense Submitted Successfully", latestToast());
        assertEquals("pending Car 404.00 619.50 Jamner 101", stored("expenses", 0, "fld_status", "fld_travelling_mode",
                "fld_travelling_expenses", "fld_daily_tot", "fld_visited_place", "user_id"));
        JsonArray heads = JsonParser.parseString(server.calls("addExpense").get(0).get("expenseDetails")).getAsJsonArray();
        // Each head is sent as JSON with its id and name as strings and Amount as a number; index
        // 2 is the third head with a value, Postage.
        assertEquals("{\"fld_exp_id\":\"3\",\"fld_exp_name\":\"Postage\",\"Amount\":15.5}", heads.get(2).toString());
        // After the submit, no fragment is left in content_frame.
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    /** Waits for the 36 px wide gallery/drip-demo.png; Picasso hands images over after a delay. */
    private static void waitForImage(ImageView image) {
        waitFor("gallery/drip-demo.png", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Each poll advances the main looper by 50 ms; a width of 36 tells the downloaded
            // image apart from any placeholder.
            return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 36;
        });
    }

    @Test
    public void galleryShowsItemsOpensAnImageFullScreenAndSaysWhenEmpty() {
        ActHome home = open(R.id.tr_gallery, "getGallery");
        RecyclerView list = home.findViewById(R.id.recyclerView);
        assertEquals("Gallery 2 Drip demo plot", text(home, R.id.tvHeaderText) + " " + list.getAdapter().getItemCount()
                + " " + ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText());
        ImageView image = list.getChildAt(0).findViewById(R.id.imgGallery);
        waitForImage(image);
        ImageView none = list.getChildAt(1).findViewById(R.id.imgGallery);
        // The second item has no image and shows the noimage mipmap.
        assertEquals(R.mipmap.noimage, shadowOf(none.getDrawable()).getCreatedFromResId());

        image.performClick();
        settle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentFullScreenViewActivity);
        waitForImage(home.findViewById(R.id.imgFullScreen));

        home.onBackPressed();
        // Emptying the stored gallery makes the next load, the second getGallery call, answer with
        // no items.
        server.db.getAsJsonObject("screens").add("gallery", new JsonArray());
        click(home, R.id.tr_gallery);
        waitForCalls("getGallery", 2);
        assertEquals("No Match Record Found", latestToast());
    }

    @Test
    public void enquiryWhileLoggedOutNeedsNameMobileAndMessageIsStoredAndTheFormClears() {
        ActHome home = open(R.id.trEnquiry, "getServiceCallProducts");
        assertEquals("Enquiry", text(home, R.id.tvHeaderText));
        assertEquals(Arrays.asList("Drip System", "Sprinkler System", "Mulching Paper"), items(home, R.id.spProduct));
        click(home, R.id.btnSubmit);
        assertEquals("Please Enter Name..!", latestToast());
        type(home, R.id.etName, "Vinod Patil");
        click(home, R.id.btnSubmit);
        assertEquals("Please Enter Mobile No..!", latestToast());
        type(home, R.id.etMobile, "9822000003");
        click(home, R.id.btnSubmit);
        assertEquals("Please Enter Message..!", latestToast());
        assertTrue(server.calls("addEnquiry").isEmpty());

        type(home, R.id.etMessage, "Drip for 3 acres");
        select(home, R.id.spProduct, 1);
        submit(home, R.id.btnSubmit, "addEnquiry");
        assertEquals("Thank you for your enquiry, we will contact you soon.", latestToast());
        // The leading space is the empty user_id of a logged-out user; product position 1 is
        // stored as id 2.
        assertEquals(" Vinod Patil 9822000003 2 Drip for 3 acres", stored("enquiries", 0, "user_id", "name", "mobile", "fld_product_id", "message"));
        assertEquals("", text(home, R.id.etName) + text(home, R.id.etMobile) + text(home, R.id.etMessage));
    }

    @Test
    public void enquirySendsTheUserIdAndKeepsTheFormWhenTheServerFails() {
        logIn("101");
        // A throwing handler makes the stub fail the call; the request is still recorded, so its
        // user_id can be checked.
        server.on("addEnquiry", params -> {
            throw new IllegalStateException("server down");
        });
        ActHome home = open(R.id.trEnquiry, "getServiceCallProducts");
        type(home, R.id.etName, "Vinod Patil");
        type(home, R.id.etMobile, "9822000003");
        type(home, R.id.etMessage, "Drip for 3 acres");
        assertEquals("101", submit(home, R.id.btnSubmit, "addEnquiry").get("user_id"));
        assertEquals("Internal Server Error, \n Please Try Again..!", latestToast());
        assertEquals("Vinod Patil", text(home, R.id.etName));
    }

    /** A route point of user 101 as the attendance endpoints store it. */
    private void addPoint(Calendar day, int hour, int minute, String address, String distance) {
        // Cloning keeps the caller's day unchanged, so the same day can be passed to several
        // calls.
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        // The JSON uses single quotes and unquoted names, which JsonParser.parseString accepts;
        // time is in epoch milliseconds and distance in metres, as a string.
        server.db.getAsJsonArray("routes").add(JsonParser.parseString(String.format("{userId: '101', date: '%s', latitude: 21.0,"
                + " longitude: 75.5, time: %d, accuracy: '8.0', provider: 'fused', address: '%s', distance: '%s'}",
                day(time), time.getTimeInMillis(), address, distance)));
    }

    @Test
    public void locationsListAnEmployeesRouteOfThePickedDayWithTheTotalDistance() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        // The 11:05 point is stored before the 9:30 one, yet the route below lists 09:30 first.
        addPoint(day, 11, 5, "Main Road, Jamner", "1250.5");
        addPoint(day, 9, 30, "Station Road, Jalgaon", "0");
        logIn("1");
        ActHome home = open(R.id.trLocations, "getEmployeeList");
        assertEquals("Locations " + day(Calendar.getInstance()), text(home, R.id.tvHeaderText) + " " + text(home, R.id.etDate));
        assertEquals(Arrays.asList("Ravi Patil", "Sunil Joshi", "Amit Kale"), items(home, R.id.spEmployee));

        click(home, R.id.etDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so the month passes through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> sent = submit(home, R.id.btnShow, "getEmployeeRoute");
        // The first employee, Ravi Patil, is sent as empId 101 with the picked day.
        assertEquals("101 " + day(day), sent.get("empId") + " " + sent.get("date"));
        assertEquals(Arrays.asList("09:30 AM  Station Road, Jalgaon  0 m", "11:05 AM  Main Road, Jamner  1250.5 m"), items(home, R.id.lvRoute));
        // 0 m + 1250.5 m = 1250.5 m, shown as 1.25 Km.
        assertEquals("Total Distance : 1.25 Km", text(home, R.id.tvTotalDistance));

        select(home, R.id.spEmployee, 1);
        submit(home, R.id.btnShow, "getEmployeeRoute");
        assertEquals("No Match Record Found", latestToast());
        // An employee with no points empties the list and blanks the distance text.
        assertEquals("0 ", items(home, R.id.lvRoute).size() + " " + text(home, R.id.tvTotalDistance));
    }


    @Test
    public void locationsWithoutTheEmployeesAskForOne() {
        // With the employee list failing, the spinner stays empty and Show is refused before any
        // route request.
        server.on("getEmployeeList", params -> {
            throw new IllegalStateException("server down");
        });
        logIn("1");
        ActHome home = open(R.id.trLocations, "getEmployeeList");
        assertEquals("Internal Server Error, \n Please Try Again..!", latestToast());
        click(home, R.id.btnShow);
        assertEquals("Please Select Employee..!", latestToast());
        assertTrue(server.calls("getEmployeeRoute").isEmpty());
    }
}
