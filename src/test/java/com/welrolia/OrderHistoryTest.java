/*
 * Robolectric tests of the order history screen in ActHome against the test server: the list
 * request and its filters, picking a dealer, the order summary and its line details, and approving
 * or declining an order. openOrderHistory logs in, taps the row and waits for the first
 * getOrderList call. searchDecember then sets a range and a status through the date dialogs and
 * the spinner, taps Search and returns the parameters the server recorded for that request. Rows
 * are read from the RecyclerView after drawFrames lays it out, and order(id) reads the server's
 * stored order, so tests can check what a status update wrote.
 */
package com.welrolia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welrolia.making.activity.ActHome;
import com.welrolia.making.fragment.FragmentOrderHistoryOrderList;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class OrderHistoryTest extends AppTestCase {

    /** Logs in, taps the drawer row "Order History" and lets the first list load. */
    private ActHome openOrderHistory(String userId) {
        logIn(userId);
        ActHome home = startHome();
        // Counting the calls before the tap lets the wait target exactly one new request, even
        // when an earlier open in the same test has already sent some.
        int sent = server.calls("getOrderList").size();
        click(home, R.id.trOrderHistory);
        // The frames are drawn first so that the fragment is created and starts its load before
        // the wait.
        drawFrames(home);
        waitForCalls("getOrderList", sent + 1);
        return home;
    }

    /**
     * Opens the field's date dialog, sets the given day in a fixed month and confirms; idling runs
     * the dialog's listener, which writes the date into the field.
     */
    private static void pickDate(ActHome home, int field, int day) {
        click(home, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.DECEMBER, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Picks 01-12-2026 to 31-12-2026 and the status, taps Search; returns the request sent. */
    private Map<String, String> searchDecember(ActHome home, int status) {
        pickDate(home, R.id.etFromDate, 1);
        pickDate(home, R.id.etToDate, 31);
        ((Spinner) home.findViewById(R.id.spinnerOrderStatus)).setSelection(status);
        // Calls are appended in order, so the count taken here is the index of the new request:
        // with two earlier calls, the search is get(2).
        int sent = server.calls("getOrderList").size();
        click(home, R.id.btnSearch);
        waitForCalls("getOrderList", sent + 1);
        drawFrames(home);
        return server.calls("getOrderList").get(sent);
    }

    private static RecyclerView list(ActHome home) {
        return home.findViewById(R.id.recyclerView);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> orderNumbers(ActHome home) {
        List<String> numbers = new ArrayList<>();
        RecyclerView list = list(home);
        // With no adapter set the result is empty, and only laid-out children are counted, so
        // drawFrames has to run before this is used.
        for (int i = 0; list.getAdapter() != null && i < list.getChildCount(); i++) {
            numbers.add(text(list.getChildAt(i), R.id.tvOrderNo));
        }
        return numbers;
    }

    /** Searches December with the status and taps the order's row. */
    private void openSummary(ActHome home, int status, String orderNo) {
        searchDecember(home, status);
        RecyclerView list = list(home);
        // Looks through the laid-out rows for the one whose number matches; if none matches, the
        // test fails with the number it was looking for.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tvOrderNo).equals(orderNo)) {
                list.getChildAt(i).performClick();
                drawFrames(home);
                return;
            }
        }
        throw new AssertionError("no row " + orderNo);
    }

    private JsonObject order(String id) {
        // Order ids map to positions in the stored array, id "1" at index 0, which holds only
        // while the orders are stored in id order.
        return server.db.getAsJsonArray("orders").get(Integer.parseInt(id) - 1).getAsJsonObject();
    }

    @Test
    public void listShowsTheUsersAndTheirReportsOrdersInTheRangeWithTheStatus() {
        ActHome home = openOrderHistory("102");
        assertEquals("Order History", text(home.getWindow().getDecorView(), R.id.tvHeaderText));
        // The first request's default range runs from seven days back to today in dd-MM-yyyy, so
        // the expected dates are computed the same way.
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_YEAR, -7);
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        Map<String, String> first = server.calls("getOrderList").get(0);
        assertEquals(format.format(weekAgo.getTime()), first.get("fromDate"));
        assertEquals(format.format(Calendar.getInstance().getTime()), first.get("toDate"));
        assertEquals("102", first.get("empId"));
        assertEquals("0", first.get("orderStatus"));
        // With no dealer picked, dealerId is sent as an empty string.
        assertEquals("", first.get("dealerId"));
        Spinner status = home.findViewById(R.id.spinnerOrderStatus);
        // The spinner position is the status that is sent: position 0 is Pending and is sent as
        // "0", and position 1 is sent as "1" below.
        assertEquals("Pending Approved Declined", status.getAdapter().getItem(0) + " "
                + status.getAdapter().getItem(1) + " " + status.getAdapter().getItem(2));

        Map<String, String> sent = searchDecember(home, 0);
        assertEquals("01-12-2026 31-12-2026", sent.get("fromDate") + " " + sent.get("toDate"));
        assertEquals(Arrays.asList("WEL-0001"), orderNumbers(home));
        View row = list(home).getChildAt(0);
        assertEquals("02-12-2026", text(row, R.id.tvOrderDate));
        // The row shows the total with a "/-" suffix and no decimals.
        assertEquals("14740/-", text(row, R.id.tvTotalAmount));
        assertEquals("Krishna Agro Agencies", text(row, R.id.tvOrderFor));

        searchDecember(home, 1);
        assertEquals(Arrays.asList("WEL-0002"), orderNumbers(home));
    }

    @Test
    public void anEmployeeDoesNotSeeTheManagersOrdersAndNoneFoundIsToasted() {
        ActHome home = openOrderHistory("101");
        assertEquals("1", searchDecember(home, 1).get("orderStatus"));
        // Employee 101 gets nothing in the approved search, so the list is empty and the
        // none-found toast is shown.
        assertEquals("No Orders found.!", latestToast());
        assertEquals(Arrays.asList(), orderNumbers(home));

        // An answer without a result list, then another search: that search is still sent.
        server.on("getOrderList", params -> "{\"status\": true, \"message\": \"No orders\"}");
        searchDecember(home, 0);
        // Each search is awaited separately, so both requests after the bare answer must reach the
        // server.
        assertEquals("0", searchDecember(home, 0).get("orderStatus"));
    }

    @Test
    public void pickingADealerListsOnlyThatDealersOrders() {
        ActHome home = openOrderHistory("102");
        waitForCalls("getDealerDetails", 1);
        AutoCompleteTextView dealer = home.findViewById(R.id.atvDealerName);
        dealer.requestFocus();
        dealer.setText("Bhusawal");
        // Suggestions are filtered asynchronously, so the test waits until exactly one dealer
        // matches the typed text.
        waitFor("the suggestions", () -> dealer.getAdapter().getCount() == 1);
        dealer.showDropDown();
        drawFrames(home);
        // A tap on the first suggestion (the popup's item click, as a keyboard's completion makes it).
        dealer.onCommitCompletion(new CompletionInfo(0, 0, null));
        // The picked suggestion fills the field with the name and the address in brackets.
        assertEquals("Bhusawal Krishi Kendra (Main Road, Bhusawal)", dealer.getText().toString());

        // The picked dealer's id is sent as dealerId and narrows the list to that dealer's order.
        assertEquals("202", searchDecember(home, 1).get("dealerId"));
        assertEquals(Arrays.asList("WEL-0002"), orderNumbers(home));

        // Another name typed without a pick no longer filters by the dealer picked before.
        dealer.setText("Krishna Agro Agencies");
        // Editing the text after a pick drops the stored id, so the search is sent unfiltered.
        assertEquals("", searchDecember(home, 1).get("dealerId"));
    }

    @Test
    public void aDealerSeesTheOrdersPlacedForThemWithTheDealerFieldLocked() {
        ActHome home = openOrderHistory("201");
        AutoCompleteTextView dealer = home.findViewById(R.id.atvDealerName);
        // A dealer login pre-fills the dealer's own name and makes the field neither focusable nor
        // clickable.
        assertEquals("Krishna Agro Agencies", dealer.getText().toString());
        assertFalse(dealer.isFocusable() || dealer.isClickable());
        // The dealer id is sent from the very first request, and no dealer list is fetched for
        // this user.
        assertEquals("201", server.calls("getOrderList").get(0).get("dealerId"));
        assertEquals(0, server.calls("getDealerDetails").size());

        assertEquals("201", searchDecember(home, 0).get("dealerId"));
        assertEquals(Arrays.asList("WEL-0001"), orderNumbers(home));
    }

    @Test
    public void tappingAnOrderShowsItsSummaryAndAmounts() {
        ActHome home = openOrderHistory("102");
        openSummary(home, 0, "WEL-0001");
        // Values are paired by position with the ids below. The amounts add up as follows: drip
        // 10000.00 + 1200.00 GST = 11200.00, other at 18% 1000.00 + 180.00 = 1180.00, and PVC
        // other 2000.00 + 360.00 = 2360.00; 11200 + 1180 + 2360 = 14740.00, the total shown in the
        // list row.
        String[][] expected = {{"Ravi Patil", "02-12-2026", "Main Road, Jalgaon", "12", "Cash", "By Road",
                "Deliver before sowing", "Krishna Agro Agencies", "Sunil Joshi", "500"},
                {"10000.00", "1200.00 (12%)", "11200.00", "0.00", "0.00 (12%)", "0.00", "1000.00", "180.00 (18%)",
                        "1180.00", "0.00", "0.00 (12%)", "0.00", "2000.00", "360.00 (18%)", "2360.00", "14740.00"}};
        int[][] ids = {{R.id.tvOrderBy, R.id.tvOrderDate, R.id.tvAddress, R.id.tvProductQty, R.id.tvPaymentMode,
                R.id.tvTransportMode, R.id.tvRemark, R.id.tvOrderFor, R.id.tvOrderReceiveBy, R.id.tvFreightCharges},
                {R.id.tvDripTotal, R.id.tvGSTDrip, R.id.tvDripGrandTotal, R.id.tvOtherTotal12gst, R.id.tvOther12gst,
                        R.id.tvOtherGrandTotal12gst, R.id.tvOtherTotal18gst, R.id.tvOther18gst,
                        R.id.tvOtherGrandTotal18gst, R.id.tvPVCDripTotal, R.id.tvGSTPVCDrip, R.id.tvPVCDripGrandTotal,
                        R.id.tvPVCOtherTotal, R.id.tvGSTPVCOther, R.id.tvPVCOtherGrandTotal, R.id.tvGrandTotal}};
        for (int group = 0; group < ids.length; group++) {
            for (int i = 0; i < ids[group].length; i++) {
                assertEquals(expected[group][i], text(home.getWindow().getDecorView(), ids[group][i]));
            }
        }
    }

    @Test
    public void orderDetailsListsTheLinesWithTheirImageOrThePlaceholder() {
        // Puts image bytes at that path on the test server, so the first line's image can load.
        server.files.put("images/products/inline-drip.png", Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        // A copy of the second line with a path the server lacks adds a third line whose image
        // load fails.
        JsonObject missing = order("1").getAsJsonArray("orderDetails").get(1).getAsJsonObject().deepCopy();
        missing.addProperty("fld_product_path", "missing.png");
        order("1").getAsJsonArray("orderDetails").add(missing);
        ActHome home = openOrderHistory("102");
        openSummary(home, 0, "WEL-0001");
        click(home, R.id.btnOrderDetails);
        drawFrames(home);
        RecyclerView lines = list(home);
        assertEquals(3, lines.getChildCount());
        View drip = lines.getChildAt(0);
        // The line's name, packing, quantity, rate, discount and total are joined with spaces, and
        // the total carries the rupee sign and a "/-" suffix.
        assertEquals("Inline Drip Lateral 16mm 500 m roll 10 1000.00 0 \u20b9 11200.00/-", text(drip, R.id.tvProductName)
                + " " + text(drip, R.id.tvProductPacking) + " " + text(drip, R.id.tvProductQty) + " "
                + text(drip, R.id.tvRate) + " " + text(drip, R.id.tvDiscount) + " " + text(drip, R.id.tvTotalAmt));
        View failing = lines.getChildAt(2);
        // Picasso batches its answers with a delay on the (paused) clock, so the clock moves on here.
        waitFor("the images", () -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            // Each progress view is hidden once its load has ended, whether the image loaded or
            // failed, so both lines are awaited together.
            return drip.findViewById(R.id.progressView).getVisibility() == View.GONE
                    && failing.findViewById(R.id.progressView).getVisibility() == View.GONE;
        });
        // Loaded from IMAGE_URL + "products/" + path; an empty path or a failed load shows the placeholder.
        assertTrue(imageResource(drip) != R.mipmap.noimage);
        assertEquals("PVC Pipe 63mm", text(lines.getChildAt(1), R.id.tvProductName));
        assertEquals(R.mipmap.noimage, imageResource(lines.getChildAt(1)));
        assertEquals(R.mipmap.noimage, imageResource(failing));
    }

    private static int imageResource(View line) {
        // Reads the resource id the drawable was created from; the placeholder comes from a
        // resource, while a loaded image does not.
        return shadowOf(((ImageView) line.findViewById(R.id.productImg)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theManagerApprovesAPendingOrderOfSomeoneReportingToThem() {
        ActHome home = openOrderHistory("102");
        openSummary(home, 0, "WEL-0001");
        // For a pending order of someone reporting to the logged-in manager, the approve and
        // decline row is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.trOrderStatus).getVisibility());
        click(home, R.id.btnApproveOrder);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to approve order?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForCalls("updateOrderStatus", 1);
        Map<String, String> sent = server.calls("updateOrderStatus").get(0);
        // Approval sends the manager's id, order id 1, status 1 and an empty reason.
        assertEquals("102 1 1 ", sent.get("empId") + " " + sent.get("orderId") + " " + sent.get("orderStatus") + " "
                + sent.get("cancelledReason"));
        assertEquals("Order approved successfully", latestToast());
        drawFrames(home);
        // After the approval the screen returns to the order list fragment.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentOrderHistoryOrderList);

        searchDecember(home, 1);
        assertEquals(Arrays.asList("WEL-0001", "WEL-0002"), orderNumbers(home));
        // Once approved, the order lists under the approved status and the server has recorded the
        // approving manager's id.
        assertEquals("102", order("1").get("fld_manager_id").getAsString());
    }

    @Test
    public void declineNeedsAReasonAndSendsIt() {
        ActHome home = openOrderHistory("102");
        openSummary(home, 0, "WEL-0001");
        click(home, R.id.btnDeclinedOrder);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) popup.findViewById(R.id.et_cancel_reason)).setText("  ");
        popup.findViewById(R.id.btnCancelOrder).performClick();
        assertEquals("Enter Cancellation Reason !", latestToast());
        // A reason made only of spaces is refused: the popup stays open and no request is sent.
        assertTrue(popup.isShowing());
        assertEquals(0, server.calls("updateOrderStatus").size());

        ((EditText) popup.findViewById(R.id.et_cancel_reason)).setText(" Rate not agreed ");
        popup.findViewById(R.id.btnCancelOrder).performClick();
        waitForCalls("updateOrderStatus", 1);
        Map<String, String> sent = server.calls("updateOrderStatus").get(0);
        // The reason is trimmed before it is sent, and status 2 marks the order as declined.
        assertEquals("2 Rate not agreed", sent.get("orderStatus") + " " + sent.get("cancelledReason"));
        assertEquals("2", order("1").get("fld_manager_status").getAsString());
        assertEquals("Rate not agreed", order("1").get("fld_cancelled_reason").getAsString());
        assertEquals("Order declined", latestToast());
    }

    @Test
    public void theApprovalRowStaysHiddenForOwnOrdersAndDecidedOrders() {
        ActHome home = openOrderHistory("101");
        openSummary(home, 0, "WEL-0001");
        // On the employee's own order the approval row is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.trOrderStatus).getVisibility());

        home = openOrderHistory("102");
        // An order found with the declined status, spinner position 2, also keeps the row hidden.
        openSummary(home, 2, "WEL-0003");
        assertEquals(View.GONE, home.findViewById(R.id.trOrderStatus).getVisibility());
    }
}
