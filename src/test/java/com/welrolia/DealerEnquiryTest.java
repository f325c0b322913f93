/*
 * Exercises the dealer-enquiry screens reached from ActHome's drawer: the nearby outlet list with
 * paging, search and refresh, the add and edit dealer form, remarks, and the IN punch offered when
 * the user is not punched in. dealerList logs in user 101 at a fixed last location, sets today's
 * punch flag, opens the list and waits for its first getNearByOutlets call. Tests then lay out the
 * RecyclerView, tap views inside rows, and check the stub's recorded calls, its outlets and
 * remarks store, toasts and alerts. DOWN makes an endpoint throw, and the @Before step registers a
 * real MyLocationService for punched-in starts.
 */
package com.welrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welrolia.location.MyLocationService;
import com.welrolia.making.activity.ActHome;
import com.welrolia.making.fragment.FragmentAddRemark;
import com.welrolia.making.fragment.FragmentOutletDetails;
import com.welrolia.making.fragment.FragmentPinLocation;
import com.welrolia.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class DealerEnquiryTest extends AppTestCase {

    /**
     * Installed with server.on to make that endpoint fail, so tests can check the error toast and
     * that the app's state is unchanged.
     */
    private static final StubServer.Endpoint DOWN = params -> {
        throw new IllegalStateException("server down");
    };

    @Before
    public void locationServiceBinds() {
        // Lets ActHome's bindService (when punched in) connect to a real MyLocationService.
        MyLocationService service = Robolectric.buildService(MyLocationService.class).create().get();
        // Registered before each test, so ActHome's bind succeeds whenever it is started punched
        // in.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), MyLocationService.class), service.onBind(new Intent()));
    }

    /** User 101 at outlet 201, punched in today or not, on the dealer list. */
    private ActHome dealerList(boolean punchedIn) {
        logIn("101");
        grantLocation();
        setLastLocation(21.0077, 75.5626);
        // The date is always today, so the punchedIn argument alone decides whether the user
        // counts as punched in.
        prefs().edit().putBoolean("isAttend", punchedIn)
                .putString("attend_date", new SimpleDateFormat("dd-MM-yyyy").format(new Date())).commit();
        ActHome home = startHome();
        click(home, R.id.tr_dealer_enquiry);
        // Waits for the first page, so the list is filled before the test reads it.
        waitForCalls("getNearByOutlets", 1);
        return home;
    }

    /** The list, laid out: Robolectric does not lay out between frames. */
    private static RecyclerView list(ActHome home, int id) {
        RecyclerView list = home.findViewById(id);
        int exactly = View.MeasureSpec.EXACTLY;
        // An exact 720 by 1000 measure and layout creates the row views; without it,
        // findViewHolderForAdapterPosition finds nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, exactly), View.MeasureSpec.makeMeasureSpec(1000, exactly));
        list.layout(0, 0, 720, 1000);
        return list;
    }

    private static RecyclerView list(ActHome home) {
        return list(home, R.id.rv_pin_location);
    }

    private static View row(ActHome home, int position) {
        RecyclerView list = list(home);
        list.scrollToPosition(position);
        // Lays the list out again after scrolling, so the holder for the target position exists
        // when it is looked up.
        return list(home).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tap(View row, int id) {
        // Idling runs whatever the click posts, such as a fragment change or an alert.
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(ActHome home) {
        // The content frame holds the screen currently shown, so tests check its class to see
        // where navigation went.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void simulateFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix carries no accuracy; it supplies the position for punches and remarks.
        shadowOf((LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Setting the text fires the search box's watchers, so typing here can start a
     * getNearByOutlets search.
     */
    private static void type(ActHome home, int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    private JsonObject outlet(int index) {
        // Index is the position in the stub's outlet store, so a newly added outlet lands at the
        // end.
        return server.db.getAsJsonArray("outlets").get(index).getAsJsonObject();
    }

    @Test
    public void nearbyOutletsComeNearestFirstWithThePinOnlyWithinTheRadiusAndPageByPage() {
        ActHome home = dealerList(true);
        Map<String, String> sent = server.calls("getNearByOutlets").get(0);
        assertEquals("21.0077", sent.get("latitude"));
        assertEquals("0", sent.get("startLimit"));
        // The first request starts at 0 and returns a page of 25 rows, nearest first.
        assertEquals(25, list(home).getAdapter().getItemCount());

        View first = row(home, 0);
        assertEquals("Krishna Agro Agencies", text(first, R.id.tv_name));
        assertEquals("Krishna Patil", text(first, R.id.tv_owner));
        // The two nearest outlets show the pin; the third, outside the radius, hides it and its
        // remark row cannot be clicked.
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgPinLocation).getVisibility());
        assertEquals(View.VISIBLE, row(home, 1).findViewById(R.id.imgPinLocation).getVisibility());
        View outside = row(home, 2);
        assertEquals(View.GONE, outside.findViewById(R.id.imgPinLocation).getVisibility());
        assertFalse(outside.findViewById(R.id.ll_add_remark).isClickable());

        // Scrolling to the last row of the page asks for the next page.
        row(home, 24);
        // A second scroll callback before the page arrives asks for nothing more.
        list(home).scrollBy(0, -10);
        waitForCalls("getNearByOutlets", 2);
        assertEquals(2, server.calls("getNearByOutlets").size());
        // The second page starts at offset 25, one full page on.
        assertEquals("25", server.calls("getNearByOutlets").get(1).get("startLimit"));
        // Row 30 is the last of the 31 outlets, so the second page holds 6.
        assertEquals("Shivam Krishi Seva", text(row(home, 30), R.id.tv_name));
        waitForCalls("getNearByOutlets", 3);
        // Reaching the end asks once more at 50, finds nothing, shows the no-match toast and keeps
        // the 31 rows.
        assertEquals("50", server.calls("getNearByOutlets").get(2).get("startLimit"));
        assertEquals("No Match Record Found", latestToast());
        assertEquals(31, list(home).getAdapter().getItemCount());

        click(home, R.id.imgRefresh);
        waitForCalls("getNearByOutlets", 4);
        // Refresh starts over at 0 and replaces the list with the first page of 25.
        assertEquals("0", server.calls("getNearByOutlets").get(3).get("startLimit"));
        assertEquals(25, list(home).getAdapter().getItemCount());

        // A refresh without a fix leaves no rows of the emptied list on screen.
        LocationManager manager = (LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off there is no fix, so refresh shows the location alert.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        click(home, R.id.imgRefresh);
        assertEquals("Unable to get Current Location.!", shadowOf(alert()).getTitle().toString());
        assertEquals(0, list(home).getChildCount());
    }

    @Test
    public void searchAsksForMatchingOutletsOnlyFromThreeLetters() {
        ActHome home = dealerList(true);
        type(home, R.id.atv_dealer_name, "Kr");
        settle();
        // Two letters are too few: no request beyond the first page.
        assertEquals(1, server.calls("getNearByOutlets").size());

        type(home, R.id.atv_dealer_name, " KRISHI ");
        waitForCalls("getNearByOutlets", 2);
        // The text is trimmed and lower-cased before it is sent, so " KRISHI " goes as "krishi".
        assertEquals("krishi", server.calls("getNearByOutlets").get(1).get("searchText"));
        assertEquals(7, list(home).getAdapter().getItemCount());
        assertEquals("Bhusawal Krishi Kendra", text(row(home, 0), R.id.tv_name));

        type(home, R.id.atv_dealer_name, "xyz");
        waitForCalls("getNearByOutlets", 3);
        assertEquals("No Match Record Found", latestToast());
        // A search with no match shows the toast and empties the list.
        assertEquals(0, list(home).getAdapter().getItemCount());

        // After no match another search still asks, and clearing the box brings the full list back.
        type(home, R.id.atv_dealer_name, "agro");
        waitForCalls("getNearByOutlets", 4);
        assertEquals("agro", server.calls("getNearByOutlets").get(3).get("searchText"));
        assertEquals(6, list(home).getAdapter().getItemCount());
        type(home, R.id.atv_dealer_name, "");
        waitForCalls("getNearByOutlets", 5);
        // Clearing the box searches with empty text and brings back the full first page of 25.
        assertEquals("", server.calls("getNearByOutlets").get(4).get("searchText"));
        assertEquals(25, list(home).getAdapter().getItemCount());
    }

    @Test
    public void searchResultsLoadTheirNextPageWithTheSearch() {
        ActHome home = dealerList(true);
        for (int i = 1; i <= 30; i++) {
            JsonObject copy = outlet(0).deepCopy();
            // Copies of outlet 201 get ids 301 to 330 and names "Kisan Seva 1" to 30, so the
            // search matches 30 outlets.
            copy.addProperty("fld_outlet_id", String.valueOf(300 + i));
            copy.addProperty("fld_outlet_name", "Kisan Seva " + i);
            server.db.getAsJsonArray("outlets").add(copy);
        }
        type(home, R.id.atv_dealer_name, "kisan");
        waitForCalls("getNearByOutlets", 2);
        // The first search page holds 25; reaching row 24 loads the next page with the same search
        // text, adding 5 for 30 rows.
        row(home, 24);
        waitForCalls("getNearByOutlets", 3);
        assertEquals("kisan", server.calls("getNearByOutlets").get(2).get("searchText"));
        assertEquals(30, list(home).getAdapter().getItemCount());
        assertTrue(text(row(home, 29), R.id.tv_name).startsWith("Kisan Seva"));
    }

    @Test
    public void withoutAFixTheListAlertsAndAsksNothing() {
        // No last location is set here, so the list has no fix to search from.
        logIn("101");
        grantLocation();
        ActHome home = startHome();
        click(home, R.id.tr_dealer_enquiry);
        settle();
        assertEquals("Unable to get Current Location.!", shadowOf(alert()).getTitle().toString());
        assertTrue(server.calls("getNearByOutlets").isEmpty());
    }

    @Test
    public void addDealerWhenNotPunchedInOffersTheInPunch() {
        // Not punched in, so Add Dealer first asks for the IN punch.
        ActHome home = dealerList(false);
        click(home, R.id.tv_pin_location);
        assertEquals("Currently you don't have done IN Punch, Do it Now?", shadowOf(alert()).getMessage().toString());
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        // The punch waits for this fix and sends its latitude.
        simulateFix(21.0078, 75.5627);
        waitForCalls("add_in_out_details", 1);

        Map<String, String> sent = server.calls("add_in_out_details").get(0);
        assertEquals("21.0078", sent.get("latitude"));
        assertEquals("You are punched in successfully...!", latestToast());
        assertTrue(prefs().getBoolean("isAttend", false));
        // The drawer label switches to OUT PUNCH after the punch succeeds.
        assertEquals("OUT PUNCH", text(home.findViewById(R.id.nav_view), R.id.tv_in_out));
        // After punching in, the dealer list stays in the content frame.
        assertTrue(shown(home) instanceof FragmentPinLocation);
    }

    @Test
    public void aPunchRefusedWithoutAnIdChangesNothing() {
        ActHome home = dealerList(false);
        // A refusal carrying "0" as its message gets the error toast, and both the flag and the
        // label stay as they were.
        server.on("add_in_out_details", params -> "{\"status\": false, \"message\": \"0\", \"result\": \"failed\"}");
        click(home, R.id.tv_pin_location);
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        simulateFix(21.0078, 75.5627);
        waitForCalls("add_in_out_details", 1);
        assertEquals("Internal Server Error, \n Please Try Again..!", latestToast());
        assertFalse(prefs().getBoolean("isAttend", true));
        assertEquals("IN PUNCH", text(home.findViewById(R.id.nav_view), R.id.tv_in_out));
    }

    @Test
    public void editRowInDialogStartsThePunchToo() {
        ActHome home = dealerList(false);
        tap(row(home, 0), R.id.ll_edit);
        // This alert says "You" with a capital Y, unlike the Add Dealer one, so the exact text is
        // checked.
        assertEquals("Currently You don't have done IN Punch, Do it Now?", shadowOf(alert()).getMessage().toString());
        press(alert(), AlertDialog.BUTTON_POSITIVE);
        simulateFix(21.0078, 75.5627);
        waitForCalls("add_in_out_details", 1);
        assertEquals("You are punched in successfully...!", latestToast());
    }

    @Test
    public void addedDealerIsStoredAtTheCurrentLocationAndListedNearest() {
        ActHome home = dealerList(true);
        click(home, R.id.tv_pin_location);
        assertEquals("Add Dealer", text(shown(home).getView(), R.id.tvHeaderText));
        // The form shows the last known location from dealerList.
        assertEquals("Location: 21.0077, 75.5626", text(shown(home).getView(), R.id.tv_location));

        // A name of only spaces is refused before any request is made.
        type(home, R.id.et_outlet_name, "  ");
        click(home, R.id.btn_save);
        assertEquals("Please Enter Dealer Name..!", latestToast());
        assertTrue(server.calls("add_outlet").isEmpty());

        type(home, R.id.et_outlet_name, "Om Sai Agro");
        type(home, R.id.et_outlet_person, "Sai Pawar");
        type(home, R.id.et_outlet_address, "Market Yard, Jalgaon");
        click(home, R.id.btn_save);
        waitForCalls("add_outlet", 1);
        assertEquals("Record Submitted Successfully.!", latestToast());
        // The new outlet is stored after the 31 already in the stub, with id 232 and its latitude
        // written to eight decimals.
        JsonObject stored = outlet(31);
        assertEquals("232", stored.get("fld_outlet_id").getAsString());
        assertEquals("Om Sai Agro", stored.get("fld_outlet_name").getAsString());
        assertEquals("Market Yard, Jalgaon", stored.get("fld_outlet_address").getAsString());
        assertEquals("21.00770000", stored.get("fld_latitude").getAsString());
        assertEquals("100", stored.get("definedRadius").getAsString());
        assertEquals("27", stored.get("fld_outlet_state").getAsString());

        waitForCalls("getNearByOutlets", 2);
        assertTrue(shown(home) instanceof FragmentPinLocation);
        // At the same point as outlet 201, so second.
        assertEquals("Om Sai Agro", text(row(home, 1), R.id.tv_name));
    }

    @Test
    public void userWithoutTypeGetsTheFormStraightFromTheDrawerAndAFailedSaveKeepsIt() {
        // Logging in as 103 makes the drawer row open the dealer form directly.
        logIn("103");
        grantLocation();
        setLastLocation(21.0077, 75.5626);
        ActHome home = startHome();
        click(home, R.id.tr_dealer_enquiry);
        assertTrue(shown(home) instanceof FragmentOutletDetails);

        server.on("add_outlet", DOWN);
        type(home, R.id.et_outlet_name, "Om Sai Agro");
        click(home, R.id.btn_save);
        waitForCalls("add_outlet", 1);
        assertEquals("103", server.calls("add_outlet").get(0).get("user_id"));
        assertEquals("Internal Server Error, \n Please Try Again..!", latestToast());
        // A failed save keeps the form on screen and the stub still holds 31 outlets.
        assertTrue(shown(home) instanceof FragmentOutletDetails);
        assertEquals(31, server.db.getAsJsonArray("outlets").size());
    }

    @Test
    public void editShowsTheDealerAndSaveUpdatesIt() {
        ActHome home = dealerList(true);
        tap(row(home, 0), R.id.ll_edit);
        View form = shown(home).getView();
        assertEquals("Edit Dealer", text(form, R.id.tvHeaderText));
        // Edit fills the form from the tapped outlet.
        assertEquals("Krishna Agro Agencies", text(form, R.id.et_outlet_name));
        assertEquals("Krishna Patil", text(form, R.id.et_outlet_person));
        assertEquals("Main Road, Jalgaon", text(form, R.id.et_outlet_address));

        type(home, R.id.et_outlet_person, "Gopal Patil");
        click(home, R.id.btn_save);
        waitForCalls("update_outlet", 1);
        // The update names outlet 201, changes the person and keeps the stored latitude.
        assertEquals("201", server.calls("update_outlet").get(0).get("outlet_id"));
        assertEquals("Gopal Patil", outlet(0).get("fld_outlet_person").getAsString());
        assertEquals("21.00770000", outlet(0).get("fld_latitude").getAsString());
        waitForCalls("getNearByOutlets", 2);
        // After saving, the list is fetched again and shows the new owner.
        assertEquals("Gopal Patil", text(row(home, 0), R.id.tv_owner));
    }

    @Test
    public void dealerWithoutLocationCannotBeEdited() {
        ActHome home = dealerList(true);
        type(home, R.id.atv_dealer_name, "shivam");
        waitForCalls("getNearByOutlets", 2);
        // The first search result has no location, so Edit shows the SET LOCATION alert and stays
        // on the list.
        tap(row(home, 0), R.id.ll_edit);
        assertEquals("SET LOCATION", shadowOf(alert()).getTitle().toString());
        assertTrue(shown(home) instanceof FragmentPinLocation);
    }

    @Test
    public void remarkWithinTheRadiusIsSentAndListedNextTime() {
        ActHome home = dealerList(true);
        tap(row(home, 0), R.id.ll_add_remark);
        waitForCalls("remark_list", 1);
        // Opening remarks for the first row loads the list for outlet 201.
        assertEquals("201", server.calls("remark_list").get(0).get("outlet_id"));
        RecyclerView remarks = list(home, R.id.rv_remark);
        // Child 0 is the newest remark.
        View newest = remarks.getChildAt(0);
        assertEquals("Ravi Patil", text(newest, R.id.tv_emp_name));
        assertEquals("12-01-2026\n11:30:00", text(newest, R.id.tv_date));
        // A remark with no date shows a dash followed by a newline.
        assertEquals("-\n", text(remarks.getChildAt(1), R.id.tv_date));

        // A remark of only spaces is refused with a toast.
        type(home, R.id.et_remark, " ");
        click(home, R.id.btn_submit);
        assertEquals("Please Enter Remark..!", latestToast());
        type(home, R.id.et_remark, " Wants 20 rolls ");
        click(home, R.id.btn_submit);
        simulateFix(21.0078, 75.5627);
        waitForCalls("add_remark", 1);
        Map<String, String> sent = server.calls("add_remark").get(0);
        // The remark is sent trimmed, with the latitude of the fix taken after submit.
        assertEquals("Wants 20 rolls", sent.get("remark"));
        assertEquals("21.0078", sent.get("latitude"));
        assertEquals("Record Submitted Successfully.!", latestToast());
        // After the remark is saved, the app returns to the list and fetches it again.
        waitForCalls("getNearByOutlets", 2);
        assertTrue(shown(home) instanceof FragmentPinLocation);

        tap(row(home, 0), R.id.ll_add_remark);
        waitForCalls("remark_list", 2);
        // Opened again, the remarks list shows the new remark first.
        assertEquals("Wants 20 rolls", text(list(home, R.id.rv_remark).getChildAt(0), R.id.tv_remark));
    }

    @Test
    public void listErrorsShowTheirToasts() {
        ActHome home = dealerList(true);
        assertTrue(list(home).getChildCount() > 0);
        // A false status with a message shows that message as a toast.
        server.on("getNearByOutlets", params -> "{\"status\": false, \"message\": \"Outlets are closed\", \"result\": []}");
        // The answer to a search empties the list, and no row of it stays on screen.
        type(home, R.id.atv_dealer_name, "krishi");
        waitForCalls("getNearByOutlets", 2);
        assertEquals("Outlets are closed", latestToast());
        assertEquals(0, list(home).getChildCount());
        // Refresh hits the same answer and shows the same toast.
        click(home, R.id.imgRefresh);
        waitForCalls("getNearByOutlets", 3);
        assertEquals("Outlets are closed", latestToast());

        server.on("getNearByOutlets", DOWN);
        click(home, R.id.imgRefresh);
        waitForCalls("getNearByOutlets", 4);
        // A call that throws shows a generic toast.
        assertEquals("Something went wrong", latestToast());

        server.on("getNearByOutlets", params -> "not json");
        click(home, R.id.imgRefresh);
        waitForCalls("getNearByOutlets", 5);
        // A reply that is not JSON gets its own server-error toast.
        assertEquals("Internal Server Error.!Please Try Later.!", latestToast());
    }

    @Test
    public void remarksOfAnOutletWithoutAnyAndAFailedSubmit() {
        ActHome home = dealerList(true);
        tap(row(home, 1), R.id.ll_add_remark);
        waitForCalls("remark_list", 1);
        // The second outlet has no remarks, so only a toast appears.
        assertEquals("No record found..!", latestToast());

        server.on("add_remark", DOWN);
        type(home, R.id.et_remark, "Closed today");
        click(home, R.id.btn_submit);
        simulateFix(21.0078, 75.5627);
        waitForCalls("add_remark", 1);
        assertEquals("Internal Server Error, \n Please Try Again..!", latestToast());
        // A failed submit keeps the remark form open, and the stub's remarks store stays at two.
        assertTrue(shown(home) instanceof FragmentAddRemark);
        assertEquals(2, server.db.getAsJsonArray("remarks").size());
    }
}
