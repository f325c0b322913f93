/*
 * Walks the sales order flow on the home activity against the server: the dealer and delivery
 * form, the product step with category rows and pack dialogs, the submit step that prices each
 * row, and placing the order with its success dialog and PDF. The order lines sit in a static list
 * shared with the app, which is emptied before each test. Helpers reach each step in turn (open,
 * fillForm, reachProducts, reachSubmit, placeAndConfirm) so a test starts where its checks begin.
 * Expected totals follow from 1120 per pack: 10 and 2 packs give 11200 and 2240, 13440 in all.
 */
package com.welrolia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welrolia.making.activity.ActHome;
import com.welrolia.making.fragment.FragmentPlaceOrderAddProducts;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public class SalesOrderTest extends AppTestCase {

    /**
     * The very list object the app fills, so clearing or reading it here acts on the app's order.
     */
    private static final List<?> ORDER = FragmentPlaceOrderAddProducts.productDetailsGridDataArrayList;
    private static final String BHUSAWAL = "Bhusawal Krishi Kendra (Main Road, Bhusawal)";
    /**
     * Set by open and used by every later helper, so each of them needs open to have run first.
     */
    private ActHome home;

    @Before
    public void emptyTheOrder() {
        // The app keeps the order in a static list, which outlives each test's activity.
        ORDER.clear();
    }

    private void open(String userId) {
        // Logs in before starting home so the form sees this user. In these tests, 101 orders as
        // an employee for a dealer and 201 is a dealer ordering for itself.
        logIn(userId);
        home = startHome();
        click(home, R.id.trSalesOrder);
        // The form asks for the dealers twice, except for a dealer.
        waitForCalls("getDealerDetails", userId.equals("201") ? 1 : 2);
    }

    /** Types part of a dealer's name and picks the one suggestion, as a tap on the list does. */
    private void pickDealer(String typed) {
        AutoCompleteTextView dealer = home.findViewById(R.id.atvDealerName);
        // Focus comes first, since the suggestions are filtered from typing into the focused
        // field. The wait needs exactly one match, so the typed text must be unique.
        // setListSelection and performCompletion then pick that row the way a tap would, which is
        // what ties the dealer's id to the form.
        dealer.requestFocus();
        dealer.setText(typed);
        waitFor("the suggestions", () -> dealer.getAdapter().getCount() == 1);
        dealer.showDropDown();
        settle();
        dealer.setListSelection(0);
        dealer.performCompletion();
    }

    private void fillDelivery(String place, int payment, int transport) {
        // Spinner position 0 is the prompt, which the form refuses, so callers pass 1 or more for
        // a complete form.
        type(root(), R.id.etPlaceOfDelivery, place);
        ((Spinner) home.findViewById(R.id.spPaymentTerms)).setSelection(payment);
        ((Spinner) home.findViewById(R.id.spModeOfTransportation)).setSelection(transport);
    }

    /** Picks Bhusawal Krishi Kendra and fills the form, freight 250 and a remark included. */
    private void fillForm(int payment, int transport) {
        pickDealer("Bhus");
        fillDelivery("Bhusawal depot", payment, transport);
        type(root(), R.id.etFreightCharges, "250");
        type(root(), R.id.etRemark, "Before monsoon");
    }

    /** Field employee 101 orders for Bhusawal Krishi Kendra and reaches the product step. */
    private void reachProducts() {
        open("101");
        fillForm(1, 1);
        // Submitting leads to the categories request. Frames are drawn afterwards so the category
        // and product rows exist before tickPack or row reads them.
        click(home, R.id.btnSubmit);
        waitForCalls("getCategorySubCategory", 1);
        drawFrames(home);
    }

    /** Opens the pack dialog of a product of the shown category and ticks one of its packs. */
    private Dialog tickPack(int product, int pack) {
        // The latest dialog is the pack dialog that the button just opened. Idling 100 ms lets its
        // pack list lay out before the row at pack is ticked. Ticking adds that pack to ORDER, and
        // ticking it again removes it.
        row(R.id.recyclerViewProducts, product).findViewById(R.id.btnAddToCart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((RecyclerView) dialog.findViewById(R.id.rvProducts)).getChildAt(pack).findViewById(R.id.checkProduct).performClick();
        return dialog;
    }

    /** Adds the 500 m lateral and the sprinkler set, goes on to the submit step and types the quantities. */
    private void reachSubmit(String lateralQty, String sprinklerQty) {
        reachProducts();
        // The first dialog is closed by its close icon and the second is dismissed; either way the
        // ticked pack stays in ORDER. The second category holds the sprinkler set at position 0.
        // The order rows 0 and 1 then follow the order of ticking: lateral, then sprinkler.
        tickPack(0, 0).findViewById(R.id.imgClose).performClick();
        row(R.id.recyclerViewCategories, 1).performClick();
        drawFrames(home);
        tickPack(0, 0).dismiss();
        click(home, R.id.btnConfirmOrder);
        drawFrames(home);
        type(row(R.id.recyclerViewOrderDetails, 0), R.id.etQty, lateralQty);
        type(row(R.id.recyclerViewOrderDetails, 1), R.id.etQty, sprinklerQty);
    }

    private void placeAndConfirm() {
        // The confirmation dialog is an AppCompat dialog, not the framework's, hence the cast; its
        // positive button sends the order. The wait then looks for the success title on the
        // framework AlertDialog shown afterwards.
        click(home, R.id.btnPlaceOrder);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stub writes the PDF before it answers, which takes a while the first time.
        waitFor("the answer", () -> "Order Placed Successfully..!".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    /** Orders 10 laterals and 2 sprinkler sets and presses a button of the success dialog. */
    private void placeOrder(int button) {
        reachSubmit("10", "2");
        // Waiting for 13440.00 makes sure both rows are priced before placing: 10 × 1120 + 2 ×
        // 1120, with the freight of 250 not part of the grand total.
        waitFor("the grand total", () -> text(root(), R.id.tvGrandTotal).equals("13440.00"));
        placeAndConfirm();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs whatever the button starts, such as restarting home or fetching the PDF.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View root() {
        // The decor view spans the whole window, so ids are found whichever fragment holds them.
        return home.getWindow().getDecorView();
    }

    private View row(int recycler, int position) {
        // getChildAt counts laid-out children, not adapter positions, so it matches a position
        // only while every row is on screen and the list is unscrolled.
        return ((RecyclerView) home.findViewById(recycler)).getChildAt(position);
    }

    private static void type(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Asserts pairs of key and expected value, read through values. */
    private static void assertValues(Function<String, String> values, String... pairs) {
        // Each pair is a key, then its expected value. An odd count throws
        // ArrayIndexOutOfBoundsException. The key doubles as the assertion message, so a failure
        // names the field.
        for (int i = 0; i < pairs.length; i += 2) {
            assertEquals(pairs[i], pairs[i + 1], values.apply(pairs[i]));
        }
    }

    private static String today() {
        // The device clock's current date in dd-MM-yyyy, the form the date field and the stored
        // order show.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    }

    @Test
    public void employeePicksADealerAndNextStoresTheEntries() {
        open("101");
        assertEquals("Place Order", text(root(), R.id.tvHeaderText));
        assertEquals(today(), text(root(), R.id.etdate));
        // The dealer list is requested with userType dealer on behalf of employee 101.
        assertValues(server.calls("getDealerDetails").get(0)::get, "user_id", "101", "userType", "dealer");
        fillForm(3, 4);
        assertEquals(BHUSAWAL, text(root(), R.id.atvDealerName));
        click(home, R.id.btnSubmit);
        // Spinner positions 3 and 4 store as Credit 30 Days and Self Pickup. Dealer id 202 comes
        // from the picked suggestion, not from the typed text.
        assertValues(key -> prefs().getString(key, null), "date", today(), "dealerId", "202", "dealerName", BHUSAWAL,
                "placeOfDelivery", "Bhusawal depot", "paymentTerms", "Credit 30 Days", "modeTransport", "Self Pickup",
                "freightCharges", "250", "remark", "Before monsoon");
        waitForCalls("getCategorySubCategory", 1);
        assertEquals("27", server.calls("getCategorySubCategory").get(0).get("stateId"));
    }

    @Test
    public void dealerOrdersForThemself() {
        // A dealer's own name is filled in and the field cannot take focus, so no pick is needed.
        // The stored id is the user's own, 201.
        open("201");
        AutoCompleteTextView dealer = home.findViewById(R.id.atvDealerName);
        assertEquals("Krishna Agro Agencies", dealer.getText().toString());
        assertFalse(dealer.isFocusable());
        fillDelivery("Jalgaon shop", 1, 2);
        click(home, R.id.btnSubmit);
        assertValues(key -> prefs().getString(key, null), "dealerId", "201", "dealerName", "Krishna Agro Agencies");
        waitForCalls("getCategorySubCategory", 1);
        assertEquals("27", server.calls("getCategorySubCategory").get(0).get("stateId"));
    }

    @Test
    public void dealerFormRefusesMissingEntriesOneByOne() {
        // Each submit fixes one entry and expects the next message, in the order the form checks
        // them: dealer, place, payment, transport. Nothing reaches getCategorySubCategory at any
        // point.
        open("101");
        type(root(), R.id.atvDealerName, "Bhusawal Krishi Kendra");
        click(home, R.id.btnSubmit);
        assertEquals("Please Select Dealer", latestToast());
        pickDealer("Bhus");
        click(home, R.id.btnSubmit);
        assertEquals("Please Enter Place Of Delivery", latestToast());
        fillDelivery("Bhusawal depot", 0, 0);
        click(home, R.id.btnSubmit);
        assertEquals("Please Select payment type", latestToast());
        fillDelivery("Bhusawal depot", 1, 0);
        click(home, R.id.btnSubmit);
        assertEquals("Please Enter Mode of Transport", latestToast());
        // Another name typed over the picked one, without a pick, would go with the picked id.
        fillDelivery("Bhusawal depot", 1, 1);
        type(root(), R.id.atvDealerName, "Krishna Agro Agencies");
        click(home, R.id.btnSubmit);
        assertEquals("Please Select Dealer", latestToast());
        settle();
        assertTrue(server.calls("getCategorySubCategory").isEmpty());
    }

    @Test
    public void productStepShowsTheCategoriesAndTicksAndUnticksPacks() {
        // Three categories appear, and the second product's packing shows with a leading colon.
        // Confirming with nothing ticked is refused.
        reachProducts();
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.recyclerViewCategories)).getChildCount());
        assertEquals("DRIP", text(row(R.id.recyclerViewCategories, 0), R.id.tvLanguageName));
        assertEquals("Screen Filter", text(row(R.id.recyclerViewProducts, 1), R.id.tvProductName));
        assertEquals(": 2 inch", text(row(R.id.recyclerViewProducts, 1), R.id.tvPacking));
        click(home, R.id.btnConfirmOrder);
        assertEquals("Please add atleast one product..!", latestToast());

        // Ticking pack 1 of the first product adds one line; unticking it empties the order again.
        Dialog dialog = tickPack(0, 1);
        View pack = ((RecyclerView) dialog.findViewById(R.id.rvProducts)).getChildAt(1);
        assertEquals("Inline Drip Lateral 16mm", text(dialog.getWindow().getDecorView(), R.id.tvProductName));
        assertEquals("1000", text(pack, R.id.tvPacking));
        assertEquals("₹ 2200.0", text(pack, R.id.tvRate));
        assertEquals(1, ORDER.size());
        // Read by the submit step's grand total before the pack's row is drawn.
        assertEquals("", FragmentPlaceOrderAddProducts.productDetailsGridDataArrayList.get(0).getProductAmount());
        pack.findViewById(R.id.checkProduct).performClick();
        assertTrue(ORDER.isEmpty());
        dialog.dismiss();

        row(R.id.recyclerViewCategories, 1).performClick();
        drawFrames(home);
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.recyclerViewProducts)).getChildCount());
        assertEquals("Sprinkler Set", text(row(R.id.recyclerViewProducts, 0), R.id.tvProductName));
        // The sprinkler pack ticked here stays in the order when its dialog is dismissed, so
        // confirming shows exactly one order row.
        assertTrue(((CheckBox) tickPack(0, 0).findViewById(R.id.checkProduct)).isChecked());
        click(home, R.id.btnConfirmOrder);
        drawFrames(home);
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.recyclerViewOrderDetails)).getChildCount());
    }

    @Test
    public void aSearchWithoutMatchesEmptiesTheProductsOfTheSearchBefore() {
        // Typing filters the products. A search with no match shows the toast and leaves no rows,
        // not the earlier match.
        reachProducts();
        AutoCompleteTextView search = home.findViewById(R.id.productAutocomplete);
        RecyclerView products = home.findViewById(R.id.recyclerViewProducts);
        search.setText("screen");
        waitFor("the match", () -> products.getAdapter().getItemCount() == 1);
        drawFrames(home);
        assertEquals("Screen Filter", text(row(R.id.recyclerViewProducts, 0), R.id.tvProductName));
        search.setText("zzz");
        waitFor("no match", () -> "No Products Found.!".equals(latestToast()));
        drawFrames(home);
        assertEquals(0, products.getChildCount());
    }

    @Test
    public void leavingTheProductStepBeforeItsCategoriesArriveIsHarmless() {
        // The server holds the categories answer until the latch opens, so the back stack is
        // popped while the loading dialog shows. After the answer, the dialog closes and the
        // dealer form is back with its picked dealer.
        CountDownLatch answer = new CountDownLatch(1);
        server.on("getCategorySubCategory", params -> {
            // Waits at most 10 s, so the server answers even if the latch is never counted down.
            answer.await(10, TimeUnit.SECONDS);
            return "{\"status\": true, \"message\": \"3 categories\", \"result\": "
                    + server.db.getAsJsonArray("orderCategories") + "}";
        });
        open("101");
        fillForm(1, 1);
        click(home, R.id.btnSubmit);
        Dialog loading = ShadowDialog.getLatestDialog();
        home.getSupportFragmentManager().popBackStackImmediate();
        answer.countDown();
        waitFor("the categories", () -> !loading.isShowing());
        settle();
        assertEquals(BHUSAWAL, text(root(), R.id.atvDealerName));
    }

    @Test
    public void submitPricesThePacksAndPlacesTheOrder() {
        // The lateral's GST of 12.0 is shown but not added: its total, 11200.00, is just 10 ×
        // 1120. A 5 % discount takes off 560.
        reachSubmit("10", "2");
        assertEquals(BHUSAWAL, text(root(), R.id.tvDealerNameAddress));
        assertEquals("Bhusawal depot", text(root(), R.id.tvPlaceOfDelivery));
        View lateral = row(R.id.recyclerViewOrderDetails, 0);
        assertEquals("Inline Drip Lateral 16mm", text(lateral, R.id.tvProductName));
        assertEquals("500 m roll", text(lateral, R.id.tvProductPacking));
        assertEquals("\u20b9 1120.0", text(lateral, R.id.tvProductMrp));
        assertEquals("12.0", text(lateral, R.id.tvGst));
        waitFor("the grand total", () -> text(root(), R.id.tvGrandTotal).equals("13440.00"));
        assertEquals("11200.00", text(lateral, R.id.tvTotal));
        // The rate includes GST, so a 5 % discount only comes off 10 x 1120: no GST is added again.
        type(lateral, R.id.etExtraDiscount, "5");
        waitFor("the discounted total", () -> !text(lateral, R.id.tvTotal).equals("11200.00"));
        assertEquals("10640.00", text(lateral, R.id.tvTotal));
        assertEquals("12880.00", text(root(), R.id.tvGrandTotal));

        placeAndConfirm();
        // The order sent carries the discount, the quantity 10 + 2 = 12 and the discounted grand
        // total 10640 + 2240 = 12880. Payment and transport are positions 1 and 1 from
        // reachProducts.
        assertValues(server.calls("placeOrder").get(0)::get, "empId", "101", "dealerId", "202", "grandTotal", "12880.00",
                "totalQuantity", "12", "discount", "5", "deliveryPlace", "Bhusawal depot", "paymentMode", "Cash",
                "transportMode", "By Road", "freightCharges", "250", "remark", "Before monsoon");
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Order WEL-0004 placed successfully", shadowOf(done).getMessage().toString());
        // Placing the order empties the static order list.
        assertTrue(ORDER.isEmpty());
        // The negative button restarts home and finishes the current activity.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActHome.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachRowIsPricedWithItsOwnDiscount() {
        // Both discounts are typed before either row is repriced, to check that each stays with
        // its own row. 10 % off 2 × 1120 = 2240 gives 2016, and 5 % off 11200 gives 10640.
        reachSubmit("10", "2");
        waitFor("the grand total", () -> text(root(), R.id.tvGrandTotal).equals("13440.00"));
        View lateral = row(R.id.recyclerViewOrderDetails, 0);
        View sprinkler = row(R.id.recyclerViewOrderDetails, 1);
        // Typed one after the other, before either row is priced again.
        type(sprinkler, R.id.etExtraDiscount, "10");
        type(lateral, R.id.etExtraDiscount, "5");
        waitFor("both totals", () -> !text(lateral, R.id.tvTotal).equals("11200.00")
                && !text(sprinkler, R.id.tvTotal).equals("2240.00"));
        assertEquals("2016.00", text(sprinkler, R.id.tvTotal));
        assertEquals("10640.00", text(lateral, R.id.tvTotal));
        // A new quantity reprices the row with its discount kept: 3 × 1120 = 3360, less 336, is
        // 3024.
        type(sprinkler, R.id.etQty, "3");
        waitFor("the sprinkler total", () -> !text(sprinkler, R.id.tvTotal).equals("2016.00"));
        assertEquals("3024.00", text(sprinkler, R.id.tvTotal));
    }

    @Test
    public void aPackWithoutQuantityIsRefused() {
        // A quantity of 0 leaves the grand total at 3 × 1120 = 3360. Placing is refused with the
        // product's name in the message, and no order is sent.
        reachSubmit("3", "0");
        waitFor("the grand total", () -> text(root(), R.id.tvGrandTotal).equals("3360.00"));
        click(home, R.id.btnPlaceOrder);
        assertEquals("Please Enter Quantity for Sprinkler Set", latestToast());
        settle();
        assertTrue(server.calls("placeOrder").isEmpty());
    }

    @Test
    public void downloadPdfFetchesTheMissingFileAndOpensIt() throws Exception {
        // The positive button saves the server's PDF under the app's directory and restarts home
        // with the file name. The new activity built from that intent opens a chooser around a
        // view intent for the file's content URI, with read permission granted.
        placeOrder(DialogInterface.BUTTON_POSITIVE);
        // The restart comes only after the download, so the wait is for the started activity to
        // appear.
        waitFor("ActHome restarted", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals("/WEL-0004.pdf", restart.getStringExtra("fileName"));
        File saved = new File(Environment.getExternalStorageDirectory(), ClassGlobal.DIRECTORY_NAME + "/WEL-0004.pdf");
        assertArrayEquals(server.files.get("files/WEL-0004.pdf"), Files.readAllBytes(saved.toPath()));

        ActHome again = Robolectric.buildActivity(ActHome.class, restart).setup().get();
        Intent chooser = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://com.welrolia.provider/external_files/Welrolia/WEL-0004.pdf", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void downloadPdfOpensTheFileAlreadyKept() throws Exception {
        // A file already kept at the same path is not fetched again; its three bytes are unchanged
        // after the restart.
        File kept = new File(Environment.getExternalStorageDirectory(), ClassGlobal.DIRECTORY_NAME + "/WEL-0004.pdf");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), new byte[]{1, 2, 3});
        placeOrder(DialogInterface.BUTTON_POSITIVE);
        assertEquals("/WEL-0004.pdf", shadowOf(home).getNextStartedActivity().getStringExtra("fileName"));
        assertTrue(home.isFinishing());
        settle();
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(kept.toPath()));
    }

    @Test
    public void thePlacedOrderIsStoredWithItsLines() {
        // The negative button still leaves the order stored. Its last entry holds the header
        // fields, the undiscounted total 13440.00 and two lines. The second line is 2 sets at
        // 1120.00 each, 2240.00.
        placeOrder(DialogInterface.BUTTON_NEGATIVE);
        JsonArray orders = server.db.getAsJsonArray("orders");
        JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
        assertValues(key -> order.get(key).getAsString(), "fld_order_no", "WEL-0004", "fld_order_date", today(),
                "fld_emp_id", "101", "fld_order_by_emp", "Ravi Patil", "fld_order_receive_by_emp", "Sunil Joshi",
                "fld_outlet_name", "Bhusawal Krishi Kendra", "fld_total_qty", "12", "fld_grand_total", "13440.00",
                "fld_drip_gst", "0.00", "fld_fright", "250", "fld_manager_status", "0");
        assertEquals(2, order.getAsJsonArray("orderDetails").size());
        JsonObject line = order.getAsJsonArray("orderDetails").get(1).getAsJsonObject();
        assertValues(key -> line.get(key).getAsString(), "fld_product_name", "Sprinkler Set", "fld_packing", "1 set",
                "fld_qty", "2", "fld_rate", "1120.00", "fld_product_amt", "2240.00");
    }
}
